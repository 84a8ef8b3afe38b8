/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;

/**
 * Told when the continuous synchronisation of a deck is switched on or off, or can't be.
 */
public interface SSContinuousSynchronisationObserver {
    void onContinuousSynchronisationStatusChanged(boolean active, int deckId, SSTurntableController turntableController);

    void onContinuousSynchronisationFailedForSlaveId(int deckId, SSTurntableController turntableController);
}
