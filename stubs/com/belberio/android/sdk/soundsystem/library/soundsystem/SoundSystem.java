/* Stand-in for the native audio engine (no audio processing): start, pause and stop of the sound system. */
package com.belberio.android.sdk.soundsystem.library.soundsystem;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemDefaultValues;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemInitializer;

/**
 * The sound system as a whole. init applies the initializer's default values to the decks and marks
 * the sound system started; pause stops the playing decks, stop also ends the sound system.
 */
public class SoundSystem {

    private static final int NB_DECKS = 2;
    private static SoundSystem sInstance;

    private boolean mStarted;

    public static synchronized SoundSystem getInstance() {
        if (sInstance == null) {
            sInstance = new SoundSystem();
        }
        return sInstance;
    }

    public static boolean isSoundSystemStarted() {
        return sInstance != null && sInstance.mStarted;
    }

    public void init(SoundSystemInitializer initializer, boolean isLowDevice) {
        SoundSystemDefaultValues values = initializer.getDefaultValues();
        SSDeck deck = SSDeck.getInstance();
        for (int deckId = 0; deckId < NB_DECKS; deckId++) {
            for (int cue = 0; cue < SoundSystemDefaultValues.NB_CUES; cue++) {
                deck.setCueMode(deckId, values.getCueMode()[cue], cue);
                boolean freezeCue = cue >= SSDeck.getFreezeCueRangeMin() && cue <= SSDeck.getFreezeCueRangeMax();
                deck.setCueJumpMode(deckId, freezeCue ? values.getFreezeJumpMode() : values.getCuejumpMode()[cue], cue);
            }
            deck.setLoopJumpMode(deckId, values.getLoopJumpMode());
            deck.setScratchMode(deckId, values.getScratchMode());
            deck.setSeekMode(deckId, values.getSeekMode());
            deck.setPitchMode(deckId, values.isPitchSolaActif() ? 2 : 1);
        }
        mStarted = true;
    }

    /**
     * Restarts the output; nothing is rendered here, so the decks stay as they are.
     */
    public void resume() {
    }

    /**
     * Stops the output; the decks that play pause.
     */
    public void pause() {
        SSDeck deck = SSDeck.getInstance();
        for (int deckId = 0; deckId < NB_DECKS; deckId++) {
            if (deck.isPlaying(deckId)) {
                deck.pause(deckId);
            }
        }
    }

    public void stop() {
        pause();
        mStarted = false;
    }
}
