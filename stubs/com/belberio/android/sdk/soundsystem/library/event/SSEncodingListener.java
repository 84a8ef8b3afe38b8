/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

/**
 * Told of the progress and the end of an MP3 export.
 */
public interface SSEncodingListener {
    void onEncodingCompleted(String outputPath);

    void onEncodingFailed(int errorCode);

    void onEncodingProgressChanged(float progress);
}
