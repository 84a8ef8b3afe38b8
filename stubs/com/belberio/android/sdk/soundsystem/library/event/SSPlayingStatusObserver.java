/* Stand-in for the native audio engine (no audio processing): observer interface of the engine's callbacks. */
package com.belberio.android.sdk.soundsystem.library.event;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Told when a deck starts or stops playing, and when it reaches the end of its track.
 */
public interface SSPlayingStatusObserver {
    void onPlayingStatusDidChange(boolean isPlaying, SSDeckController deckController);

    void onEndOfMusic(SSDeckController deckController);
}
