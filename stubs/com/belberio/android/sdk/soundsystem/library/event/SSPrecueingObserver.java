/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;

/**
 * Precueing (headphones) observers.
 */
public interface SSPrecueingObserver {
    interface State {
        void onPrecueingRenderingStatusChanged(boolean isOn, SSTurntableController turntableController);

        void onPrecueingRenderingStatusForDeckChanged(boolean isOn, int deckId, SSTurntableController turntableController);
    }
}
