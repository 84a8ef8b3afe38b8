/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Reverb effect observers.
 */
public interface SSReverbObserver {
    interface State {
        void onReverbActiveChanged(boolean active, SSDeckController deckController);
    }

    interface Params {
        void onReverbDryWetChanged(float value, SSDeckController deckController);

        void onReverbRVTChanged(float value, SSDeckController deckController);
    }
}
