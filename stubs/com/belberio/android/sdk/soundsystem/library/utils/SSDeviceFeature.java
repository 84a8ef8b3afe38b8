/* Stand-in for the native audio engine (no audio processing): the audio features of the device. */
package com.belberio.android.sdk.soundsystem.library.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The device's audio output frame rate, read from the AudioManager at init.
 */
public class SSDeviceFeature {

    /** The frame rate when the device doesn't tell its own. */
    private static final int DEFAULT_FRAME_RATE = 44100;

    private static SSDeviceFeature sInstance = new SSDeviceFeature(DEFAULT_FRAME_RATE);

    private final int mFrameRate;

    private SSDeviceFeature(int frameRate) {
        mFrameRate = frameRate;
    }

    public static void init(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String rate = audioManager == null ? null : audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        try {
            sInstance = new SSDeviceFeature(rate == null ? DEFAULT_FRAME_RATE : Integer.parseInt(rate));
        } catch (NumberFormatException e) {
            sInstance = new SSDeviceFeature(DEFAULT_FRAME_RATE);
        }
    }

    public static SSDeviceFeature getInstance() {
        return sInstance;
    }

    public int getFrameRate() {
        return mFrameRate;
    }
}
