/*
 * Posts one notification at a time on a single channel whose id comes from a string resource. It
 * comes in two forms: an ongoing one with an indeterminate progress bar, and a plain one the user
 * can dismiss. On API 26 and up, each show call first creates the low-importance channel and then
 * builds with the platform Notification.Builder bound to that channel id. Below 26 it uses
 * NotificationCompat.Builder with no channel. Both forms are tinted with the blue color resource
 * and passed to NotificationManager.notify under the caller's id, so a later call with the same id
 * replaces the earlier notification.
 */
package com.renvoza.core.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.renvoza.core.R;

public final class NotificationHelper {

    /**
     * Registers the channel under the id from normal_notification_channel_id, with badges turned
     * off. The platform accepts a repeat registration of an existing id, which is why both show
     * methods can call this before every post. It must only run on API 26 or later, as the
     * annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String channelName, String channelDescription) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String id = context.getString(R.string.normal_notification_channel_id);
        // Low importance lets the notification appear without making a sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(id, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * A null context throws IllegalArgumentException before any resource is read; title and
     * content are not checked here.
     */
    public static void showOngoingNotification(Context context, @NonNull String title, @NonNull String content, @DrawableRes int smallIcon, int notificationId) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        // On API 26 and up a notification posted to a channel that does not exist is not shown, so
        // the channel is created before building.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getResources().getString(R.string.normal_notification_channel_name);
            String channelDescription = context.getResources().getString(R.string.normal_notification_channel_description);
            createChannel(context, channelName, channelDescription);
        }

        final Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = context.getResources().getString(R.string.normal_notification_channel_id);
            // setOngoing(true) keeps the user from swiping the notification away, and
            // setProgress(0, 0, true) shows an indeterminate bar; in indeterminate mode the zero
            // max and progress values are ignored.
            Notification.Builder notificationBuilder = new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(smallIcon)
                    .setColor(context.getResources().getColor(R.color.blue))
                    .setOngoing(true)
                    .setProgress(0, 0, true);
            notification = notificationBuilder.build();
        } else {
            // The compat constructor without a channel id is enough here, because this branch runs
            // only below API 26, where channels do not exist.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(smallIcon)
                    .setColor(context.getResources().getColor(R.color.blue))
                    .setOngoing(true)
                    .setProgress(0, 0, true);
            notification = notificationBuilder.build();
        }

        // A later notify with the same notificationId replaces this notification, for example
        // swapping it for the plain one from showNotification.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Takes the same steps as showOngoingNotification, but the notification can be dismissed and
     * has no progress bar.
     */
    public static void showNotification(Context context, @NonNull String title, @NonNull String content, @DrawableRes int smallIcon, int notificationId) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getResources().getString(R.string.normal_notification_channel_name);
            String channelDescription = context.getResources().getString(R.string.normal_notification_channel_description);
            createChannel(context, channelName, channelDescription);
        }

        final Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = context.getResources().getString(R.string.normal_notification_channel_id);
            Notification.Builder notificationBuilder = new Notification.Builder(context, channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(smallIcon)
                    .setColor(context.getResources().getColor(R.color.blue))
                    .setOngoing(false);
            notification = notificationBuilder.build();
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(smallIcon)
                    .setColor(context.getResources().getColor(R.color.blue))
                    .setOngoing(false);
            notification = notificationBuilder.build();
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }
}
