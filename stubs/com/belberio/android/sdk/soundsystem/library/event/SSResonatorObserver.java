/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Resonator effect observers.
 */
public interface SSResonatorObserver {
    interface State {
        void onResonatorActiveChanged(boolean active, SSDeckController deckController);
    }

    interface Params {
        void onResonatorDelayMSChanged(float value, SSDeckController deckController);

        void onResonatorDryWetChanged(float value, SSDeckController deckController);
    }
}
