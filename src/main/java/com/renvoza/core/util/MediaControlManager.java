package com.renvoza.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.renvoza.core.receivers.RemoteControlReceiver;

/**
 * Media session of the playback notification: tells the system (lock screen, headset, car...)
 * whether the decks play, and hands media buttons to RemoteControlReceiver.
 */
public class MediaControlManager {

    private final Context context;
    private final AudioManager audioManager;
    private final MediaSession session;
    private final MediaMetadata metadata;

    /**
     * @param iconRes the artwork shown for the session.
     */
    @SuppressWarnings("deprecation")
    public MediaControlManager(Context context, AudioManager audioManager, @DrawableRes int iconRes) {
        this.context = context;
        this.audioManager = audioManager;
        // Media buttons pressed while no session is active still reach the receiver.
        audioManager.registerMediaButtonEventReceiver(new ComponentName(context, RemoteControlReceiver.class));
        session = new MediaSession(context, "MediaControlManager");
        session.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(@NonNull Intent mediaButtonIntent) {
                return RemoteControlReceiver.handleMediaButton(MediaControlManager.this.context, mediaButtonIntent)
                        || super.onMediaButtonEvent(mediaButtonIntent);
            }
        });
        metadata = new MediaMetadata.Builder()
                .putBitmap(MediaMetadata.METADATA_KEY_ART,
                        BitmapFactory.decodeResource(context.getResources(), iconRes))
                .build();
    }

    /**
     * The session is active only while playing.
     */
    public void updatePlaybackState(boolean playing) {
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
        session.setActive(playing);
    }

    /**
     * Publishes the session's metadata again.
     */
    public void refresh() {
        session.setMetadata(metadata);
    }

    /**
     * Releases the session and the media-button receiver, once the service is destroyed.
     */
    @SuppressWarnings("deprecation")
    public void release() {
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context, RemoteControlReceiver.class));
        session.release();
    }
}
