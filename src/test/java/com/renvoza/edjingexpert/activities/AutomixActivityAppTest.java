/*
 * Drives the lite edition from the decks' first-run choice into the library, then into automix. It
 * checks that automix loads and plays the first imported track and that its next button moves
 * playback to the second track on the other deck. Each step relies on Phone.follow picking up the
 * activity the previous step started.
 */
package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.util.TrackImporter;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.local.source.LocalMediaSource;

/**
 * Automix as the lite edition reaches it: tracks imported in the library (an album's or artist's
 * "import") come back to the decks with -40, which open automix on them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AutomixActivityAppTest {

    @Test
    public void importedTracksPlayInAutomixAndNextMixesToTheFollowingOne() {
        // Opens the decks screen through the first-run choice button, with both decks empty.
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        // deck A's play button opens the library while the deck is empty
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        Activity library = Phone.follow(decks);
        assertTrue(library instanceof ExpertLibraryActivity);
        // Source 0 is cast to LocalMediaSource, and every track it lists is handed to
        // TrackImporter with the library as context.
        LocalMediaSource local = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
        TrackImporter.importTracks(library, local.getAllTracks(0).getResultList());
        // Waits for the library to finish after the import, then hands its result to the decks,
        // which start the next activity.
        Phone.waitFor(library::isFinishing);
        Phone.result(decks, library);

        Activity automix = Phone.follow(decks);
        assertTrue(automix instanceof AutomixActivityApp);
        // Gives the automix window focus and advances its frames before reading what deck 0 has
        // loaded and what the screen shows.
        Phone.focus(automix);
        Phone.frames(automix, 1000);
        DeckManager decksTracks = DeckManager.getInstance(automix);
        assertEquals("Electric Dawn", decksTracks.getLoadedTrack(0).getTrackName());
        assertTrue(Phone.texts(automix).toString().contains("Electric Dawn"));
        assertTrue(SSDeck.getInstance().isPlaying(0));

        // N0 moves on: after further frames, deck 1 holds the second imported track and plays
        // while deck 0 has stopped.
        Phone.click(automix.findViewById(R.id.N0));
        Phone.frames(automix, 12000);
        assertEquals("Midnight Groove", decksTracks.getLoadedTrack(1).getTrackName());
        assertTrue(SSDeck.getInstance().isPlaying(1));
        assertFalse(SSDeck.getInstance().isPlaying(0));

        // R0 leaves automix, which finishes the activity.
        Phone.click(automix.findViewById(R.id.R0));
        assertTrue(automix.isFinishing());
    }
}
