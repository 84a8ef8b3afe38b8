/*
 * Takes the next notification from a NotificationQueue and posts it through the system
 * NotificationManager. postNotification asks the queue for one LocalNotification and builds a
 * platform notification from its icon, title and text resources and from its action's
 * PendingIntent. It then clears every notification the app is showing before posting the new one
 * under its notificationId.
 */
package com.belberio.android.sdk.localnotifications.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationPoster {

    public static void postNotification(Context context, NotificationQueue queue) {

        LocalNotification notification = queue.getNextNotification(context);

        // A null result from the queue means there is nothing to post, so the method returns
        // without touching the NotificationManager.
        if(notification != null) {

            Notification systemNotification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The channel id comes from this package's R$string resource, not from a literal.
                String channelId = context.getResources().getString(R$string.notificationChannelId);

                // If the device is running Android Oreo or more,
                // the Notification builder requires to pass a channelId.
                // This build method is not available on devices with API < 26
                systemNotification = new Notification.Builder(context, channelId)
                        .setSmallIcon(notification.getIconId())
                        .setContentTitle(context.getString(notification.getTitleId()))
                        .setContentText(context.getString(notification.getTextId()))
                        .setContentIntent(notification.getAction().createPendingIntent(context))
                        .setAutoCancel(true)
                        .build();

            } else {
                // Below API 26 no channel is passed, the defaults add sound and vibration, and the
                // light blinks red for 500 ms on and 2000 ms off.
                systemNotification = new NotificationCompat.Builder(context)
                        .setSmallIcon(notification.getIconId())
                        .setContentTitle(context.getString(notification.getTitleId()))
                        .setContentText(context.getString(notification.getTextId()))
                        .setContentIntent(notification.getAction().createPendingIntent(context))
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setLights(Color.RED, 500, 2000)
                        .build();
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll runs before notify, so the app is left showing only this notification.
            notificationManager.cancelAll();
            notificationManager.notify(notification.getNotificationId(), systemNotification);

        }

    }

}
