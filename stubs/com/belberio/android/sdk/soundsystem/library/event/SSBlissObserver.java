/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Bliss effect observers.
 */
public interface SSBlissObserver {
    interface State {
        void onBlissActiveChanged(boolean active, SSDeckController deckController);
    }

    interface Params {
        void onBlissFrequencyChanged(float value, SSDeckController deckController);

        void onBlissGainChanged(float value, SSDeckController deckController);
    }
}
