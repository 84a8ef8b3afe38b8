/*
 * Keeps navigation consumers in insertion order in a list that never holds the same consumer
 * twice, plus a nullable activity abstraction.
 */
package com.renvoza.core.activities.library.manager;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

class LibraryManagerImpl implements LibraryManager {

  /**
   * Equality through equals decides both duplicate detection and removal.
   */
  private final List<NavigationConsumer> navigationConsumers = new ArrayList<>();
  @Nullable private ActivityAbstraction activityAbstraction;

  @Override
  public void removeNavigationConsumer(NavigationConsumer navigationConsumer) {
    // Removes one matching entry; since add skips duplicates, this detaches the consumer fully,
    // and an unknown consumer is a no-op.
    navigationConsumers.remove(navigationConsumer);
  }

  @Override
  public void setActivityAbstraction(@Nullable ActivityAbstraction activityAbstraction) {
    this.activityAbstraction = activityAbstraction;
  }

  @Override
  public void addNavigationConsumer(NavigationConsumer navigationConsumer) {
    // Re-adding a consumer that is already registered is ignored, so it keeps its original
    // position.
    if (navigationConsumers.contains(navigationConsumer)) {
      return;
    }

    navigationConsumers.add(navigationConsumer);
  }

}
