package com.renvoza.core.playtracking;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Tracks the plays of SoundCloud tracks loaded on the decks, using their playback time.
 * <p>
 * A "started" event is sent when a track starts playing, a "counted" event once it has been
 * playing for 30 seconds and a "stopped" event when it stops.
 * <p>
 * Note: successive start events are ignored.
 */
public interface PlaybackTracker {
    void setListener(TrackEventListener listener);

    interface TrackEventListener {
        void onPlayStarted(String id);

        void onPlayCounted(String id);

        void onPlayStopped(String id);
    }

    /**
     * Singleton holder for a tracker.
     */
    class PlaybackTrackerHolder {
        /**
         * The tracker only ever holds the application context the factory derives, so keeping it
         * in a static field cannot pin an Activity.
         */
        @SuppressLint("StaticFieldLeak")
        private static PlaybackTracker instance;

        /**
         * The first call builds the tracker. Every later call returns that same instance and
         * ignores the context passed in.
         */
        public static PlaybackTracker get(Context context) {
            if (instance == null) {
                Context applicationContext = context.getApplicationContext();
                instance = new PlaybackTrackerFactory(applicationContext).create();
            }

            return instance;
        }
    }
}
