/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Echo effect observers.
 */
public interface SSEchoObserver {
    interface State {
        void onEchoActiveChanged(boolean active, SSDeckController deckController);
    }
}
