/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Beat grid observers.
 */
public interface SSBeatGridObserver {
    interface State {
        void onBeatGridStatusDidChanged(boolean active, SSDeckController deckController);
    }
}
