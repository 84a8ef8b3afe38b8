/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Echo-out effect observers.
 */
public interface SSEchoOutObserver {
    interface State {
        void onEchoOutActiveChanged(boolean active, SSDeckController deckController);
    }
}
