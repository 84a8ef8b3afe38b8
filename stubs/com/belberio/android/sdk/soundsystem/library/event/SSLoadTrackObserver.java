/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Told when a deck loads, unloads or fails to load a file.
 */
public interface SSLoadTrackObserver {
    void onTrackLoaded(boolean success, SSDeckController deckController);

    void onTrackUnloaded(boolean success, SSDeckController deckController);

    void onTrackLoadFailed(SSDeckController deckController, int errorCode, String errorMessage, String filePath);
}
