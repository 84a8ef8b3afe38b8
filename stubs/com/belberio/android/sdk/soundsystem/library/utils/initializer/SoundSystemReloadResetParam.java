/* Stand-in for the native audio engine (no audio processing): what a deck resets when it loads a new track. */
package com.belberio.android.sdk.soundsystem.library.utils.initializer;

/**
 * Which deck settings go back to their default when a deck loads a new track.
 */
public class SoundSystemReloadResetParam {

    private boolean mPitch;
    private boolean mAbsorbActif;

    public boolean isPitch() {
        return mPitch;
    }

    public void setPitch(boolean pitch) {
        mPitch = pitch;
    }

    public boolean isAbsorbActif() {
        return mAbsorbActif;
    }

    public void setAbsorbActif(boolean absorbActif) {
        mAbsorbActif = absorbActif;
    }
}
