/* Stand-in for the native audio engine's MP3 encoder (no audio processing): the encoding settings. */
package com.belberio.android.sdk.soundsystem.library.lame;

/**
 * Settings of an MP3 export: the frame rate of the output.
 */
public class EncodingParams {

    private final int mFrameRate;

    public EncodingParams(int frameRate) {
        mFrameRate = frameRate;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
