/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Flanger effect observers.
 */
public interface SSFlangerObserver {
    interface State {
        void onFlangerActiveChanged(boolean active, SSDeckController deckController);
    }

    interface Params {
        void onFlangerDelayChanged(float value, SSDeckController deckController);

        void onFlangerDepthChanged(float value, SSDeckController deckController);

        void onFlangerDryWetChanged(float value, SSDeckController deckController);

        void onFlangerSpeedChanged(float value, SSDeckController deckController);
    }
}
