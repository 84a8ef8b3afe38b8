package com.belberio.android.sdk.localnotifications.library;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.format.DateUtils;

import com.belberio.android.sdk.localnotifications.library.jobscheduler.LocalNotifJobService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the notifications from a NotificationSource, minus those whose IDs are stored as hidden,
 * and hands out at most one due notification per call.
 */
public class NotificationQueue {

    private static final int JOB_ID = 6854;

    /**
     * Set only by Builder.build(). It is sorted and shrunk in place, so the source must return a
     * modifiable list.
     */
    private List<LocalNotification> mNotifications;

    /**
     * Private constructor. Use the {@link NotificationQueue.Builder} to create new instances of {@link NotificationQueue}.
     */
    private NotificationQueue() {
    }

    /**
     * Removes LocalNotifications with IDs listed already displayed or never displays again to app.
     */
    private void removeHiddenNotifications(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LocalNotifications.PREFERENCES_LOCAL_NOTIFICATIONS",
                Context.MODE_PRIVATE);
        String alreadyDisplayedIds = preferences.getString("LocalNotifications.PREFERENCES_KEY_ID_NOTIFICATIONS_ALREADY_DISPLAYED",
                "");
        String neverAgainNotificationIds = preferences.getString("LocalNotifications.PREFERENCES_KEY_ID_NOTIFICATIONS_NEVER_DISPLAY_AGAIN",
                "");

        // Walks from the end so that removing index i does not shift entries still to be checked.
        for (int i = mNotifications.size() - 1; i >= 0; i--) {
            // An entry is dropped when its ID occurs in either stored comma-separated list. Both
            // lists read as empty when nothing has been saved.
            if ((("," + alreadyDisplayedIds + ",").contains("," + mNotifications.get(i).getId() + ","))
                    || (("," + neverAgainNotificationIds + ",").contains("," + mNotifications.get(i).getId() + ","))) {
                mNotifications.remove(i);
            }
        }
    }

    /**
     * Reset the list of displayed local notifications.
     */
    public static void resetDisplayedNotifications(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LocalNotifications.PREFERENCES_LOCAL_NOTIFICATIONS",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // Only the already-displayed list is cleared. IDs stored as never-display-again stay
        // hidden.
        editor.remove("LocalNotifications.PREFERENCES_KEY_ID_NOTIFICATIONS_ALREADY_DISPLAYED");
        // commit() writes synchronously, so a queue built right after this call sees the cleared
        // list.
        editor.commit();
    }

    /**
     * Called on each activation of the app: the notifications already displayed may show again
     * after the next inactivity, and the app's {@link LocalNotifJobService} (the service of the
     * manifest that extends it) is scheduled to post the due ones, once a day.
     */
    public static void update(Context context) {
        resetDisplayedNotifications(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (int i = 0; services != null && i < services.length; i++) {
                Class<?> service = Class.forName(services[i].name, false, context.getClassLoader());
                if (LocalNotifJobService.class.isAssignableFrom(service)) {
                    JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, service))
                            .setPeriodic(DateUtils.DAY_IN_MILLIS)
                            .build();
                    ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // No job service: nothing is posted.
        }
    }

    /**
     * Appends the ID to the already-displayed list, e.g. stored "a" plus "b" becomes "a,b". With
     * nothing stored, the ID alone is written. Repeated IDs are appended again.
     */
    private void addDisplayedNotification(Context context, String notificationId) {
        SharedPreferences preferences = context.getSharedPreferences("LocalNotifications.PREFERENCES_LOCAL_NOTIFICATIONS",
                Context.MODE_PRIVATE);
        String currentHiddenIds = preferences.getString("LocalNotifications.PREFERENCES_KEY_ID_NOTIFICATIONS_ALREADY_DISPLAYED", null);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LocalNotifications.PREFERENCES_KEY_ID_NOTIFICATIONS_ALREADY_DISPLAYED",
                currentHiddenIds != null ? currentHiddenIds + "," + notificationId : notificationId);
        editor.commit();
    }

    /**
     * Same format as the already-displayed list, under its own key. resetDisplayedNotifications
     * never clears this list.
     */
    private void addNeverDisplayAgain(Context context, String notificationId) {
        SharedPreferences preferences = context.getSharedPreferences("LocalNotifications.PREFERENCES_LOCAL_NOTIFICATIONS",
                Context.MODE_PRIVATE);
        String currentHiddenIds = preferences.getString("LocalNotifications.PREFERENCES_KEY_ID_NOTIFICATIONS_NEVER_DISPLAY_AGAIN", null);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LocalNotifications.PREFERENCES_KEY_ID_NOTIFICATIONS_NEVER_DISPLAY_AGAIN",
                currentHiddenIds != null ? currentHiddenIds + "," + notificationId : notificationId);
        editor.commit();
    }

    /**
     * Gets a new notification from queue if one is expired.
     *
     * @return A {@link LocalNotification} whose date has expired.
     */
    public LocalNotification getNextNotification(Context context) {
        // An empty queue returns null without sorting or touching preferences.
        if (mNotifications.size() == 0) {
            return null;
        }

        // Read once so the due check uses one instant.
        final long now = System.currentTimeMillis();

        // Orders by earliest expiration, so only index 0 has to be checked. Collections.sort is
        // stable, so ties keep the source order.
        Collections.sort(mNotifications, new Comparator<LocalNotification>() {
            @Override
            public int compare(LocalNotification lhs, LocalNotification rhs) {
                return lhs.getExpirationTimestamp() < rhs.getExpirationTimestamp() ? -1
                        : lhs.getExpirationTimestamp() == rhs.getExpirationTimestamp() ? 0
                        : 1;
            }
        });

        LocalNotification notification = mNotifications.get(0);
        // Due only when strictly before now. The entry stays in mNotifications, so later calls on
        // this same queue can return it again. Its stored ID hides it only from queues built
        // afterwards.
        if (notification.getExpirationTimestamp() < now) {
            if (notification.getType() == LocalNotification.SINCE_LAST_ACTIVATION) {
                addDisplayedNotification(context, notification.getId());
            } else if (notification.getType() == LocalNotification.SINCE_INSTALLATION) {
                addNeverDisplayAgain(context, notification.getId());
            }
            return notification;
        } else {
            // Null also when even the earliest notification is not yet due.
            return null;
        }
    }

    /**
     * Builder class for {@link NotificationQueue}.
     * <p/>
     * You need to provide a {@link NotificationSource} object that will generate all the
     * {@link LocalNotification} objects inside this queue. To do that you can use the method
     * {@link #setProvider(NotificationSource)}.
     * <p/>
     * You also need to provide a {@link Context}. To do that you can use the method
     * {@link #setContext(Context)}.
     */
    public static class Builder {

        private NotificationQueue queue = new NotificationQueue();
        private NotificationSource provider;
        private Context context;

        /**
         * Creates a new instance of {@link NotificationQueue}.
         *
         * @return An instance of a {@link NotificationQueue} built based on the current
         * {@link Builder} instance parameters.
         */
        public NotificationQueue build() {
            // Both checks run before the source is asked for anything.
            if (this.provider == null) {
                throw new IllegalArgumentException("you need to set a LocalNotificationBuilder");
            }

            if (this.context == null) {
                throw new IllegalArgumentException("you need to call with(Context) method");
            }

            AppInfo appInfo = new AppInfo(this.context);
            queue.mNotifications = this.provider.getNotifications(this.context, appInfo);
            // Hidden IDs are filtered once, here. IDs stored later do not shrink a queue that is
            // already built.
            queue.removeHiddenNotifications(this.context);
            return this.queue;
        }

        /**
         * Set the {@link NotificationSource} object that will generate all the
         * {@link LocalNotification} objects inside this queue to be built as part of
         * {@link #build()}.
         *
         * @param provider The {@link NotificationSource} object that will generate all the
         *                 {@link LocalNotification} objects inside the queue built as part of
         *                 {@link #build()}.
         * @return This {@link Builder} so that we can chain {@link #setProvider(NotificationSource)}
         * and {@link #setContext(Context)} calls.
         */
        public Builder setProvider(NotificationSource provider) {
            this.provider = provider;
            return this;
        }

        /**
         * Set the {@link Context}.
         *
         * @param context The {@link Context}.
         * @return This {@link Builder} so that we can chain {@link #setProvider(NotificationSource)}
         * and {@link #setContext(Context)} calls.
         */
        public Builder setContext(Context context) {
            // Keeps the application context rather than the one passed in. A null context fails
            // here, not in build().
            this.context = context.getApplicationContext();
            return this;
        }
    }
}
