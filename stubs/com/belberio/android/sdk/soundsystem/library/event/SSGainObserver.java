/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Told when the gain of a deck changes.
 */
public interface SSGainObserver {
    void onGainChanged(float newValue, float oldValue, SSDeckController deckController);
}
