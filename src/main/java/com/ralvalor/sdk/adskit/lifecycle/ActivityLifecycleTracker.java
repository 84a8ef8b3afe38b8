/*
 * Registers itself once with the application's activity lifecycle callbacks and relays only the
 * created and destroyed callbacks to its listeners, ignoring the rest. getInstance builds the
 * single instance on its first call and registers it with that application; later calls return the
 * same instance whatever application they pass. Listeners sit in a copy-on-write set, so each is
 * held once and every notification loop walks a snapshot.
 */
package com.ralvalor.sdk.adskit.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Class used to notify listeners when activities are created and destroyed.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Interface used to notify developers that an Activity is created or destroyed.
     */
    public interface ActivityListener {
        void onActivityCreated(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    /**
     * Stays null until the first getInstance call.
     */
    @Nullable
    private static ActivityLifecycleTracker instance;

    /**
     * The copy-on-write snapshot means a listener added during a notification is not called until
     * the next lifecycle event.
     */
    private final Set<ActivityListener> activityListeners = new CopyOnWriteArraySet<>();

    private ActivityLifecycleTracker() {
    }

    public static ActivityLifecycleTracker getInstance(Application application) {
        Precondition.checkNotNull(application);
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }

        return instance;
    }

    private void notifyActivityCreated(Activity activity) {
        // Locking on the set serialises deliveries with additions, and a listener may still add
        // another from inside its callback because the lock is reentrant on the same thread.
        synchronized (activityListeners) {
            for (ActivityListener activityListener : activityListeners) {
                activityListener.onActivityCreated(activity);
            }
        }
    }

    private void notifyActivityDestroyed(Activity activity) {
        synchronized (activityListeners) {
            for (ActivityListener activityListener : activityListeners) {
                activityListener.onActivityDestroyed(activity);
            }
        }
    }

    public void addActivityListener(ActivityListener listener) {
        synchronized (activityListeners) {
            // A null listener is ignored rather than rejected.
            if (listener == null) {
                return;
            }
            activityListeners.add(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The saved-state bundle is not passed on to listeners.
        notifyActivityCreated(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        notifyActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Not implemented
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Not implemented
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Not implemented
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Not implemented
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Not implemented
    }
}
