/* Stand-in for the native audio engine (no audio processing): the decks' default values. */
package com.belberio.android.sdk.soundsystem.library.utils.initializer;

/**
 * The values every deck starts with. Cue slots 0 to 7 are the pads, the others the freeze cues.
 * Modes are 1 (off) or 2 (on).
 */
public class SoundSystemDefaultValues {

    public static final int NB_CUES = 16;

    private int[] mCueMode = new int[NB_CUES];
    private int[] mCuejumpMode = new int[NB_CUES];
    private int mFreezeJumpMode = 1;
    private int mLoopJumpMode = 1;
    private boolean mPitchSolaActif;
    private int mScratchMode = 1;
    private int mSeekMode = 1;

    public int[] getCueMode() {
        return mCueMode;
    }

    public void setCueMode(int[] cueMode) {
        mCueMode = cueMode;
    }

    public int[] getCuejumpMode() {
        return mCuejumpMode;
    }

    public void setCuejumpMode(int[] cuejumpMode) {
        mCuejumpMode = cuejumpMode;
    }

    public int getFreezeJumpMode() {
        return mFreezeJumpMode;
    }

    public void setFreezeJumpMode(int freezeJumpMode) {
        mFreezeJumpMode = freezeJumpMode;
    }

    public int getLoopJumpMode() {
        return mLoopJumpMode;
    }

    public void setLoopJumpMode(int loopJumpMode) {
        mLoopJumpMode = loopJumpMode;
    }

    public boolean isPitchSolaActif() {
        return mPitchSolaActif;
    }

    public void setPitchSolaActif(boolean pitchSolaActif) {
        mPitchSolaActif = pitchSolaActif;
    }

    public int getScratchMode() {
        return mScratchMode;
    }

    public void setScratchMode(int scratchMode) {
        mScratchMode = scratchMode;
    }

    public int getSeekMode() {
        return mSeekMode;
    }

    public void setSeekMode(int seekMode) {
        mSeekMode = seekMode;
    }
}
