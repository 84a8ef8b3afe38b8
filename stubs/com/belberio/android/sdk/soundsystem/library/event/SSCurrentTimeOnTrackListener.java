/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

/**
 * Told by the spectrum views of the current time (hours, minutes, seconds) on a deck's track.
 */
public interface SSCurrentTimeOnTrackListener {
    void onTimeChangedOnTrack(int deckId, int[] time);
}
