/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableInterface;

/**
 * Crossfader observers.
 */
public interface SSCrossFaderObserver {
    interface Value {
        void onCrossFaderValueChanged(float value, SSTurntableInterface turntable);
    }
}
