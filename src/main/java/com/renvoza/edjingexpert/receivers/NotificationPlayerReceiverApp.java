/*
 * Adapts the shared notification-player receiver to this app. It supplies the activity classes
 * that the base class opens for the main and automix screens, and it forwards playback start and
 * pause events to the AutoPauseManager singleton.
 */
package com.renvoza.edjingexpert.receivers;

import android.content.Context;
import android.content.Intent;

import com.renvoza.core.receivers.NotificationPlayerReceiver;
import com.renvoza.edjingexpert.activities.AutomixActivityApp;
import com.renvoza.edjingexpert.activities.PlatineActivity;
import com.renvoza.edjingexpert.config.AutoPauseManager;

/**
 * Custom broadcast receiver which is able to receive notification's action.
 */
public class NotificationPlayerReceiverApp extends NotificationPlayerReceiver {

    /**
     * Explicit intent for PlatineActivity; flags, if any, are left to the caller.
     */
    @Override
    protected Intent createMainIntent(Context context) {
        return new Intent(context, PlatineActivity.class);
    }

    @Override
    protected Intent createAutomixIntent(Context context) {
        return new Intent(context, AutomixActivityApp.class);
    }

    /**
     * On start, asks the shared AutoPauseManager instance to resume if idle; the Context argument
     * is not used.
     */
    @Override
    protected void onPlaybackStarted(Context context) {
        AutoPauseManager.getInstance().resumeIfIdle();
    }

    /**
     * On pause, asks the same singleton to schedule a pause if idle.
     */
    @Override
    protected void onPlaybackPaused(Context context) {
        AutoPauseManager.getInstance().schedulePauseIfIdle();
    }
}
