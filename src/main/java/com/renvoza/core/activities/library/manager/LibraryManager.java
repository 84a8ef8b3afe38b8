/*
 * Declares a registry for navigation consumers and an optional activity abstraction, with one
 * lazily created LibraryManagerImpl reachable through Instance.getInstance.
 */
package com.renvoza.core.activities.library.manager;

import androidx.annotation.Nullable;

public interface LibraryManager {

  void removeNavigationConsumer(NavigationConsumer navigationConsumer);

  void setActivityAbstraction(@Nullable ActivityAbstraction activityAbstraction);

  void addNavigationConsumer(NavigationConsumer navigationConsumer);

  /**
   * Navigation steps passed to consumers; onNavigate also accepts null.
   */
  enum Navigate {
    SELECT,
    NAVIGATE_DOWN,
    NAVIGATE_UP
  }

  interface NavigationConsumer {

    /**
     * @return true when the consumer handled the navigation.
     */
    boolean onNavigate(@Nullable Navigate navigate);
  }

  interface ActivityAbstraction {

  }

  class Instance {

    private static LibraryManager instance;

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call.
     */
    public static LibraryManager getInstance() {
      if(instance == null) {
        instance = new LibraryManagerImpl();
      }
      return instance;
    }
  }

}
