/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Told when all data of a loaded track (length, spectrum) is extracted.
 */
public interface SSExtractionObserver {
    void onAllDataExtracted(SSDeckController deckController);
}
