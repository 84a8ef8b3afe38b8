/*
 * Unit-tests the play tracker without Android, through a hand-made playback source. The fake keeps
 * the listeners the tracker registers, serves deck 0's track and a clock the test moves, and its
 * play method advances the clock a second at a time, firing one tick per step. The test drives
 * start and stop events and ticks through it, then reads the list of events the tracker reported.
 */
package com.renvoza.core.playtracking;

import static org.junit.Assert.assertEquals;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PlaybackTrackerImplTest {

    /** Deck 0 holds the track; the clock and the deck's position are moved by the test. */
    private static class Decks implements PlaybackTrackerImpl.PlaybackSource {
        /**
         * The track deck 0 reports; every other deck reports null.
         */
        Track track;
        /**
         * Milliseconds returned by now(), moved by play and by the test.
         */
        long now;
        /**
         * Filled by the tracker through setTickListener; play calls it, so play works only once a
         * tracker is built on this source.
         */
        PlaybackTrackerImpl.TickListener ticks;
        /**
         * Captured from registerDeckListener, which answers true; the test fires onStarted and
         * onStopped through it.
         */
        PlaybackTrackerImpl.DeckStateListener states;

        @Override public void setTickListener(PlaybackTrackerImpl.TickListener listener) { ticks = listener; }
        @Override public boolean registerDeckListener(PlaybackTrackerImpl.DeckStateListener listener) {
            states = listener;
            return true;
        }
        @Override public long now() { return now; }
        @Override public Track getTrack(int deckId) { return deckId == 0 ? track : null; }
        /**
         * No deck is ever reported playing; the test signals play state through the deck listener
         * instead.
         */
        @Override public boolean isDeckPlaying(int deckId) { return false; }

        /** Plays on for {@code seconds}, one tick a second. */
        void play(int seconds) {
            for (int i = 0; i < seconds; i++) {
                now += 1000;
                ticks.onTick(now, 0);
            }
        }
    }

    /**
     * A SoundCloud track's play is started once, counted after each 30 s of playing (paused time
     * left out) and stopped once; another source's track is not tracked.
     */
    @Test
    public void aSoundcloudPlayIsCountedEach30sOfPlayingAndOtherTracksAreNotTracked() {
        Decks decks = new Decks();
        decks.track = new SoundcloudTrack();
        decks.track.fromJson("{\"urn\":\"soundcloud:tracks:1\"}");
        List<String> events = new ArrayList<>();
        new PlaybackTrackerImpl(decks).setListener(new PlaybackTracker.TrackEventListener() {
            @Override public void onPlayStarted(String id) { events.add("started " + id); }
            @Override public void onPlayCounted(String id) { events.add("counted " + id); }
            @Override public void onPlayStopped(String id) { events.add("stopped " + id); }
        });

        decks.states.onStarted(0);
        // The repeated start yields one started event.
        decks.states.onStarted(0);
        decks.play(20);
        decks.states.onStopped(0);
        // Twenty seconds is short of 30, so the stop brings no count, and the repeated stop yields
        // one stopped event.
        decks.states.onStopped(0);
        // A minute passes stopped; it must not count as playing.
        decks.now += 60000;
        decks.states.onStarted(0);
        decks.play(9);
        // Played time carries over the stop: 20 + 9 = 29 s is still short of 30.
        assertEquals("[started soundcloud:tracks:1, stopped soundcloud:tracks:1, started soundcloud:tracks:1]",
                events.toString());
        decks.play(3);
        // Three more seconds cross 30, so the count is the fourth event.
        assertEquals("counted soundcloud:tracks:1", events.get(3));
        decks.play(29);
        // The next count needs another 30 s of playing; 29 more seconds are not enough.
        assertEquals(4, events.size());
        decks.play(1);
        // One more second brings the second count.
        assertEquals("counted soundcloud:tracks:1", events.get(4));

        decks.track = new MwmRenvozaTrack("embedded-1", "First Steps", "Tutorial Band", 12000L, "",
                "tracks/first_steps.wav", null, 120f);
        decks.states.onStarted(0);
        decks.play(40);
        // Started and played 40 s, past any 30 s mark, this track leaves the list at five events.
        assertEquals(5, events.size());
    }
}
