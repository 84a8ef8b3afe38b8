/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;

/**
 * Told when the turntable starts and stops recording the mix.
 */
public interface SSRecordObserver {
    void onRecordingStart(String fileName, SSTurntableController turntableController);

    void onRecordingStop(SSTurntableController turntableController);
}
