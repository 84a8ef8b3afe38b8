/*
 * Checks the deck clock end to end under Robolectric: a track is loaded on deck 0, a timer
 * receiver records every time update, and a tracker is started and stopped around playback. The
 * listener keeps deck 0's time and writes -1 for any other deck, so the list's size counts ticks
 * for both decks while its first entry holds deck 0's elapsed time.
 */
package com.renvoza.core.automix;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.renvoza.core.receivers.TimerReceiver;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The decks' clock: the elapsed time of both decks, told once a second while a deck plays. */
@RunWith(RobolectricTestRunner.class)
public class DeckTimeTrackerTest {

    @Test
    public void ticksOnceASecondWhileADeckPlaysUntilForced() {
        List<Track> tracks = DeviceMusic.start().getAllTracks(0).getResultList();
        Context context = RuntimeEnvironment.getApplication();
        DeckManager.getInstance(context).loadTrack(0, tracks.get(0), false);
        Phone.pass(100);
        List<Integer> times = new ArrayList<>();
        TimerReceiver.registerTimerReceiver(new TimerReceiver(context) {
            @Override
            public void onUpdateTimeDeck(int time, int deck) {
                // Writing -1 for other decks keeps two entries per tick while index 0 still holds
                // deck 0's milliseconds.
                times.add(deck == 0 ? time : -1);
            }
        });
        DeckTimeTracker tracker = new DeckTimeTracker(context);

        tracker.startUpdates();
        Phone.pass(1000);
        // Nothing plays yet, so a full second after starting brings no update.
        assertEquals(0, times.size());
        SSDeck.getInstance().play(0);
        tracker.startUpdates();
        tracker.startUpdates();
        Phone.pass(1000);
        // one tick for each deck, not one per start
        assertEquals(2, times.size());
        // After one second of play deck 0 reports about 1000 ms, give or take 50.
        assertEquals(1000, times.get(0), 50);

        // a deck still plays: the clock goes on
        tracker.stopUpdates(false);
        Phone.pass(1000);
        assertEquals(4, times.size());
        // Forcing the stop ends the ticks although deck 0 still plays, so two more seconds add
        // nothing.
        tracker.stopUpdates(true);
        Phone.pass(2000);
        assertEquals(4, times.size());
    }
}
