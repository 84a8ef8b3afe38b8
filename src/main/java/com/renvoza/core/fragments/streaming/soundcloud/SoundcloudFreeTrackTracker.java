package com.renvoza.core.fragments.streaming.soundcloud;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudConnection;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.renvoza.core.CoreState;

/**
 * Class that manages storing and checking the number of ongoing transitions for free soundcloud users,
 * so that they can be warned if the limit has been reached
 */
public class SoundcloudFreeTrackTracker {

    public interface Listener {
        void onLimitReached();

        void onTrackAvailable(Track track);
    }

    /**
     * number of transitions before warning the user that free mode is limited
     */
    public final int trackLimit = 3;
    private int playCount = 0;
    private Track currentTrack;
    private Listener listener;
    private boolean limitReached = false;
    /**
     * Lazily created shared instance; state persists across screens for the process lifetime.
     */
    private static SoundcloudFreeTrackTracker instance;

    private SoundcloudFreeTrackTracker() {

    }

    public static SoundcloudFreeTrackTracker getInstance() {
        if (instance == null) {
            instance = new SoundcloudFreeTrackTracker();
        }
        return instance;
    }

    /**
     * Checks to see if the current user logged in on Soundcloud is a pay account
     */
    private boolean isUnlimitedAccount() {
        boolean limitedAccount = ((SoundcloudConnection) ((SoundcloudSource) CoreState.getMultiSourceManager()
                .getSource(3))
                .getConnection())
                .isLimitedAccount();

        return !limitedAccount;
    }

    /**
     * Set the listener for this object
     *
     * @param listener the Listener object to receive the callback
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Holds the track passed on the call that hit the limit; other calls do not change it.
     */
    public Track getCurrentTrack() {
        return this.currentTrack;
    }

    /**
     * Set the listener object to null, so that garbage collection can occur
     */
    public void clearListener() {
        this.listener = null;
    }

    public boolean isLimitReached() {
        return this.limitReached;
    }

    /**
     * Notifies the tracker that a new track has been played, and updates the transition counter
     *
     * @param track the Track object that was loaded
     */
    public void onTrackPlayed(Track track) {
        playCount++;
        // Taken only when isUnlimitedAccount() returns true. Otherwise playCount keeps growing and
        // is never reset.
        if (isUnlimitedAccount() && playCount >= trackLimit) {
            listener.onLimitReached();
            limitReached = true;
            currentTrack = track;
            // Reset so that counting restarts and the limit fires again after another trackLimit
            // calls.
            playCount = 0;
        } else {
            listener.onTrackAvailable(track);
            limitReached = false;
        }
    }
}
