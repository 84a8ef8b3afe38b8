/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Phaser effect observers.
 */
public interface SSPhaserObserver {
    interface State {
        void onPhaserActiveChanged(boolean active, SSDeckController deckController);
    }

    interface Params {
        void onPhaserDryWetChanged(float value, SSDeckController deckController);

        void onPhaserFrequencyChanged(float value, SSDeckController deckController);
    }
}
