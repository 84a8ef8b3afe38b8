/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Told when an equalizer band of a deck changes.
 */
public interface SSEqualizerObserver {
    void onEqLowGainChanged(float newValue, float oldValue, SSDeckController deckController);

    void onEqMedGainChanged(float newValue, float oldValue, SSDeckController deckController);

    void onEqHighGainChanged(float newValue, float oldValue, SSDeckController deckController);
}
