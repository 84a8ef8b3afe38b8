/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Told when a tap of the manual BPM correction is refused (-1 too long, -6 too high, -7 too low).
 */
public interface SSManualCorrectionObserver {
    void onManualAnalyzeCorrectorTapFailed(int errorCode, SSDeckController deckController);
}
