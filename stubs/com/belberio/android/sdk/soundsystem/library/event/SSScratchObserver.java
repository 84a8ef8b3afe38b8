/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Scratch observers.
 */
public interface SSScratchObserver {
    interface Mode {
        void onScratchModeChanged(int scratchMode, SSDeckController deckController);
    }
}
