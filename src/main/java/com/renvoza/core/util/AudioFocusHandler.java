package com.renvoza.core.util;

import android.media.AudioManager;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener{

    private static SSDeckController decks[];
    private boolean leftWasPlaying = false;
    private boolean rightWasPlaying = false;

    /**
     * Both decks must already have a controller, because get(0) fails on an empty list. decks is
     * static, so each new handler replaces the controllers used by all handlers.
     */
    public AudioFocusHandler() {
        decks = new SSDeckController[2];
        decks[0] = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        decks[1] = SSDeck.getInstance().getDeckControllersForId(1).get(0);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // This method is called when the focus we got initially has changed

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // As we're on a briefly lost state, we need to persist which deck was playing or not
            // so we can resume playback once we have audio focus back
            // we also pause the playing decks
            if (decks[0].isPlaying()) {
                // A deck that is not playing keeps whatever flag it already had.
                decks[0].pause();
                leftWasPlaying = true;
            }

            if (decks[1].isPlaying()) {
                decks[1].pause();
                rightWasPlaying = true;
            }

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // We lost audio focus entirely, so we pause the playing decks and unset their "wasPlaying" flags
            if (decks[0].isPlaying()) {
                decks[0].pause();
            }
            leftWasPlaying = false;

            if (decks[1].isPlaying()) {
                decks[1].pause();
            }
            rightWasPlaying = false;

        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // We got audio focus back, so we resume each deck that was playing on audio focus loss
            // we also unset their "wasPlaying" flags so we play it only when allowed

            if (leftWasPlaying) {
                // Flags are cleared after resuming, so a later gain never resumes twice.
                decks[0].play();
                leftWasPlaying = false;
            }

            if (rightWasPlaying) {
                decks[1].play();
                rightWasPlaying = false;
            }

        } else {
            // unexpected state, we reset both "wasPlaying" flags
            leftWasPlaying = false;
            // This also covers AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and the transient gain types.
            // None of them pause or resume anything.
            rightWasPlaying = false;
        }
    }
}
