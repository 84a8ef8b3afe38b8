/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Absorb effect observers.
 */
public interface SSAbsorbObserver {
    interface State {
        void onAbsorbActiveChanged(boolean active, SSDeckController deckController);

        void onAbsorbAutoSequenceActiveChanged(boolean active, SSDeckController deckController);
    }

    interface Params {
        void onAbsorbLHFreqChanged(float value, SSDeckController deckController);
    }
}
