/*
 * Subclasses the shared playback service to supply this app's launch screen. It also offers static
 * helpers that send an action string to the service through startService, so callers need only a
 * Context, not a bound service.
 */
package com.renvoza.edjingexpert.services;

import android.content.Context;
import android.content.Intent;

import com.renvoza.core.services.PlaybackService;
import com.renvoza.edjingexpert.activities.LoadingActivity;

public class PlaybackServiceApp extends PlaybackService {

    /**
     * Sends the dismiss action to this service; startService creates the service first if it is
     * not running.
     */
    public static void dismissNotification(Context context) {
        Intent intent = new Intent(context, PlaybackServiceApp.class);
        intent.setAction("PlaybackService.Actions.ACTION_DISMISS_NOTIFICATION");
        context.startService(intent);
    }

    /**
     * Same pattern as dismissNotification, but with the update action string.
     */
    public static void updateNotification(Context context) {
        Intent intent = new Intent(context, PlaybackServiceApp.class);
        intent.setAction("PlaybackService.Actions.ACTION_UPDATE_NOTIFICATION");
        context.startService(intent);
    }

    @Override
    protected Intent createLaunchIntent() {
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        // An activity started from a non-activity context, such as this application context, needs
        // FLAG_ACTIVITY_NEW_TASK; setFlags also replaces any flags set before.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
