/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Told when the analysis (BPM, beat list) of a loaded track starts and ends.
 */
public interface SSAnalyseObserver {
    void onComputationStarted(SSDeckController deckController);

    void onComputationComplete(float bpm, int status, SSDeckController deckController);
}
