/*
 * Builds the fixed schedule of six reactivation notifications that the local-notification library
 * asks for through getNotifications. Each entry is made with LocalNotification.Builder from a
 * string id, a numeric notification id, the caller's AppInfo, a delay in milliseconds passed with
 * type 2, and the shared icon and its own title and text resources. Each entry also gets an
 * anonymous ActionIntentProvider, so the PendingIntent that opens the app is built only when the
 * library asks for it, not when the list is made. The delays grow from 10 to 172 days, and the
 * list is returned in that order.
 */
package com.renvoza.edjingexpert.localnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.belberio.android.sdk.localnotifications.library.AppInfo;
import com.belberio.android.sdk.localnotifications.library.LocalNotification;
import com.belberio.android.sdk.localnotifications.library.NotificationSource;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.activities.PlatineActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ReactivationNotificationProvider extends NotificationSource {

    /**
     * Builds a new list and new notification objects on every call, so nothing is cached between
     * calls and the result depends only on the AppInfo passed in.
     */
    @Override
    public List<LocalNotification> getNotifications(Context context, AppInfo appInfo) {
        // Entries are added in order of increasing delay, so index 0 is the 10-day notification
        // and index 5 is the 172-day one.
        List<LocalNotification> localNotifications = new ArrayList<>();

        // DAY_IN_MILLIS is a long, so the product is computed in long arithmetic: 10 days is 10 ×
        // 86,400,000 = 864,000,000 ms.
        final LocalNotification notification1 = new LocalNotification.Builder()
                .setId("notif_reactivation_1.0")
                .setNotificationId(6855)
                .setAppInfo(appInfo)
                .setAction(new LocalNotification.ActionIntentProvider() {
                    // Runs only when the library builds the tap action, with whatever Context it
                    // supplies at that time.
                    @Override
                    public PendingIntent createPendingIntent(Context context) {
                        Intent intent = new Intent();
                        // The extra carries the same string given to setId above, so the tapped
                        // intent names the entry it came from.
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ID", "notif_reactivation_1.0");
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ACTION", 1);
                        // The extras-filled intent is handed to PlatineActivity's helper, and the
                        // intent it returns is the one wrapped below.
                        intent = PlatineActivity.getIntentToStartFromLocalNotification(context, intent);
                        // PendingIntents that differ only in extras and share a request code match
                        // each other, and FLAG_UPDATE_CURRENT would then overwrite the extras. A
                        // random request code makes such a match between these entries unlikely.
                        return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                })
                .setTypeAndDuration(2, 10 * DateUtils.DAY_IN_MILLIS)
                .setIconId(R.drawable.ic_stat_icon_notifications)
                .setTextId(R.string.local_notification_2_text)
                .setTitleId(R.string.local_notification_2_title)
                .build();
        // First entry, due 10 days out, with the resources numbered 2.
        localNotifications.add(notification1);

        // Same build steps as the first entry, using id "notif_reactivation_2.0", notification id
        // 6856, a 24-day delay (2,073,600,000 ms) and the resources numbered 3.
        final LocalNotification notification2 = new LocalNotification.Builder()
                .setId("notif_reactivation_2.0")
                .setNotificationId(6856)
                .setAppInfo(appInfo)
                .setAction(new LocalNotification.ActionIntentProvider() {
                    // Identical to the first action provider except for the id extra, which again
                    // matches setId.
                    @Override
                    public PendingIntent createPendingIntent(Context context) {
                        Intent intent = new Intent();
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ID", "notif_reactivation_2.0");
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ACTION", 1);
                        intent = PlatineActivity.getIntentToStartFromLocalNotification(context, intent);
                        return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                })
                .setTypeAndDuration(2, 24 * DateUtils.DAY_IN_MILLIS)
                .setIconId(R.drawable.ic_stat_icon_notifications)
                .setTextId(R.string.local_notification_3_text)
                .setTitleId(R.string.local_notification_3_title)
                .build();
        localNotifications.add(notification2);

        // Third entry, due at 34 days (2,937,600,000 ms), with the resources numbered 4 and
        // notification id 6857.
        final LocalNotification notification3 = new LocalNotification.Builder()
                .setId("notif_reactivation_3.0")
                .setNotificationId(6857)
                .setAppInfo(appInfo)
                .setAction(new LocalNotification.ActionIntentProvider() {
                    @Override
                    public PendingIntent createPendingIntent(Context context) {
                        Intent intent = new Intent();
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ID", "notif_reactivation_3.0");
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ACTION", 1);
                        intent = PlatineActivity.getIntentToStartFromLocalNotification(context, intent);
                        return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                })
                .setTypeAndDuration(2, 34 * DateUtils.DAY_IN_MILLIS)
                .setIconId(R.drawable.ic_stat_icon_notifications)
                .setTextId(R.string.local_notification_4_text)
                .setTitleId(R.string.local_notification_4_title)
                .build();
        localNotifications.add(notification3);

        // Fourth entry, due at 64 days (5,529,600,000 ms), with the resources numbered 5; its
        // numeric notification id is the same 6857 given to the third entry.
        final LocalNotification notification4 = new LocalNotification.Builder()
                .setId("notif_reactivation_4.0")
                .setNotificationId(6857)
                .setAppInfo(appInfo)
                .setAction(new LocalNotification.ActionIntentProvider() {
                    @Override
                    public PendingIntent createPendingIntent(Context context) {
                        Intent intent = new Intent();
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ID", "notif_reactivation_4.0");
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ACTION", 1);
                        intent = PlatineActivity.getIntentToStartFromLocalNotification(context, intent);
                        return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                })
                .setTypeAndDuration(2, 64 * DateUtils.DAY_IN_MILLIS)
                .setIconId(R.drawable.ic_stat_icon_notifications)
                .setTextId(R.string.local_notification_5_text)
                .setTitleId(R.string.local_notification_5_title)
                .build();
        localNotifications.add(notification4);

        // Fifth entry, due at 128 days, with notification id 6858 and the resources numbered 6.
        final LocalNotification notification5 = new LocalNotification.Builder()
                .setId("notif_reactivation_5.0")
                .setNotificationId(6858)
                .setAppInfo(appInfo)
                .setAction(new LocalNotification.ActionIntentProvider() {
                    @Override
                    public PendingIntent createPendingIntent(Context context) {
                        Intent intent = new Intent();
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ID", "notif_reactivation_5.0");
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ACTION", 1);
                        intent = PlatineActivity.getIntentToStartFromLocalNotification(context, intent);
                        return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                })
                .setTypeAndDuration(2, 128 * DateUtils.DAY_IN_MILLIS)
                .setIconId(R.drawable.ic_stat_icon_notifications)
                .setTextId(R.string.local_notification_6_text)
                .setTitleId(R.string.local_notification_6_title)
                .build();
        localNotifications.add(notification5);

        // Last entry, due at 172 days: 172 × 86,400,000 = 14,860,800,000 ms, which is past the int
        // range and fits only because the arithmetic is done in long.
        final LocalNotification notification6 = new LocalNotification.Builder()
                .setId("notif_reactivation_6.0")
                .setNotificationId(6859)
                .setAppInfo(appInfo)
                .setAction(new LocalNotification.ActionIntentProvider() {
                    @Override
                    public PendingIntent createPendingIntent(Context context) {
                        Intent intent = new Intent();
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ID", "notif_reactivation_6.0");
                        intent.putExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ACTION", 1);
                        intent = PlatineActivity.getIntentToStartFromLocalNotification(context, intent);
                        return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                })
                .setTypeAndDuration(2, 172 * DateUtils.DAY_IN_MILLIS)
                .setIconId(R.drawable.ic_stat_icon_notifications)
                .setTextId(R.string.local_notification_7_text)
                .setTitleId(R.string.local_notification_7_title)
                .build();
        localNotifications.add(notification6);

        return localNotifications;
    }

}
