package com.renvoza.edjingexpert.activities;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableInterface;
import com.renvoza.core.activities.automix.AutomixActivity;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.session.TrackActions;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;
import com.renvoza.edjingexpert.services.PlaybackServiceApp;

public class AutomixActivityApp extends AutomixActivity {

    @Override
    protected void sendAutomixStoppedEvent(final int endReason, final long currentTransitionDuration) {
        // do nothing
    }

    @Override
    protected void onPlayPauseButtonClicked(boolean isLeftDeck) {
        // do nothing
    }

    /**
     * Check account limitation and start automix activity if possible.
     *
     * @param activity  The activity who call the method.
     */
    public static void checkAndStartAutomixActivity(AppCompatActivity activity) {
        // Only the first turntable controller is checked, and get(0) throws if the list is empty.
        // A null controller counts as not recording.
        final SSTurntableInterface turntableController = SSTurntable.getInstance().getTurntableControllers().get(0);
        boolean isRecording = turntableController != null && turntableController.isRecording();
        // If the account limit check refuses, nothing is started and the callback below is never
        // created.
        boolean tryStartAutomixActivity = TrackActions.checkAccountLimit(activity.getApplicationContext(), isRecording);
        if (!tryStartAutomixActivity){
            return;
        }

        final AppCompatActivity finalActivity = activity;
        // There are two launch paths. A true result starts the activity right away, and
        // onDownloadAccepted can start it later. Both use REQUEST_CODE, so the caller gets
        // results under one code.
        boolean start = canHaveStartAutomix(finalActivity, new WifiDownloadCallback() {
            @Override
            public void onDownloadAccepted() {
                // Only the accepted-download path sets this flag before launching.
                AutomixManager.sEnabled = true;
                Intent intent = new Intent(finalActivity, AutomixActivityApp.class);
                finalActivity.startActivityForResult(intent, REQUEST_CODE);
            }
            @Override
            public void onDownloadDeclined() {
                // nothing to do
            }
        });

        if (start)
            activity.startActivityForResult(new Intent(activity, AutomixActivityApp.class), REQUEST_CODE);
    }

    /**
     * Start update playback service.
     */
    @Override
    protected void startUpdatePlaybackService() {
        // The base update runs first, then the playback service is told to update.
        super.startUpdatePlaybackService();
        PlaybackServiceApp.updateNotification(getApplicationContext());
    }

    @NonNull
    @Override
    protected Class getLibraryActivity() {
        return ExpertLibraryActivity.class;
    }

    @Override
    protected Intent getLoadingIntent() {
        return new Intent(this, LoadingActivity.class);
    }

    @Override
    protected void launchConnectLibrary(int source) {
        super.launchConnectLibrary(source);
        // After the base handling, the library opens on the requested source.
        ExpertLibraryActivity.startForSource(AutomixActivityApp.this, source);
    }
}
