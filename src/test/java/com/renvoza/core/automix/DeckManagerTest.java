/*
 * Loads the phone's tracks and streamed tracks into the two decks through the shared DeckManager,
 * checking which loads are refused, how the previous deck is tracked, and that a recorded mix
 * lists only the tracks marked during that recording, in marking order. Streamed tracks are built
 * from JSON with a chosen source id, so both a known and an unknown source can be tried.
 */
package com.renvoza.core.automix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.belberio.android.sdk.multisource.renridex.model.dist.Music;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.google.gson.Gson;
import com.renvoza.start.DeviceMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Loading tracks into the two decks (the phone's music: 0 Electric Dawn, 1 Midnight Groove). */
@RunWith(RobolectricTestRunner.class)
public class DeckManagerTest {

    /**
     * Parses a minimal track with id 7 and a title, then sets the caller's source id: in these
     * tests 2 is the known streaming source and 5 matches none.
     */
    private static DeezerTrack streamedTrack(int sourceId) {
        DeezerTrack track = new Gson().fromJson("{\"id\":\"7\",\"title\":\"Streamed\"}", DeezerTrack.class);
        track.setSourceId(sourceId);
        return track;
    }

    @Test
    public void loadTrackRefusesAStreamedTrackWhileRecordingAndAnUnknownSource() {
        List<Track> tracks = DeviceMusic.start().getAllTracks(0).getResultList();
        Context context = RuntimeEnvironment.getApplication();
        DeckManager decks = DeckManager.getInstance(context);
        SSTurntable.getInstance().getTurntableControllers().get(0)
                .startRecord(new File(context.getCacheDir(), "mix.wav").getPath());

        // the streaming source (Deezer) forbids recording its tracks
        assertEquals(2, decks.loadTrack(0, streamedTrack(2), false));
        // The refused load returned 2 and left the deck empty; the local track then loads with 0
        // while recording continues.
        assertNull(decks.getLoadedTrack(0));
        assertEquals(0, decks.loadTrack(0, tracks.get(0), false));
        assertEquals(tracks.get(0), decks.getLoadedTrack(0));

        // Recording stops first, so the failure below can only come from the unknown source id 5.
        SSTurntable.getInstance().getTurntableControllers().get(0).stopRecord();
        try {
            decks.loadTrack(1, streamedTrack(5), false);
            fail("a track of no known source was loaded");
        } catch (IllegalArgumentException expected) {
            // The failed load must leave deck 1 empty both in DeckManager and in the sound
            // system's deck.
            assertNull(decks.getLoadedTrack(1));
            assertFalse(SSDeck.getInstance().isLoaded(1));
        }
    }

    @Test
    public void previousDeckIsTheDeckOfTheLoadBefore() {
        List<Track> tracks = DeviceMusic.start().getAllTracks(0).getResultList();
        DeckManager decks = DeckManager.getInstance(RuntimeEnvironment.getApplication());

        decks.loadTrack(0, tracks.get(0), false);
        // Traced: after the first load, with no earlier one, it reads 0; loading deck 1 then
        // reports 0, the deck of the load before; loading deck 1 again reports 1.
        assertEquals(0, decks.getPreviousDeck());
        decks.loadTrack(1, tracks.get(1), false);
        assertEquals(0, decks.getPreviousDeck());
        decks.loadTrack(1, tracks.get(0), false);
        assertEquals(1, decks.getPreviousDeck());
    }

    /**
     * The second mix starts with only deck B playing, then deck A plays its track of the first
     * mix again: the second mix lists B's track, then A's.
     */
    @Test
    public void eachMixListsTheTracksPlayedDuringItsRecording() {
        List<Track> tracks = DeviceMusic.start().getAllTracks(0).getResultList();
        Context context = RuntimeEnvironment.getApplication();
        DeckManager decks = DeckManager.getInstance(context);
        SSTurntableController turntable = SSTurntable.getInstance().getTurntableControllers().get(0);
        File file = new File(context.getCacheDir(), "mix.wav");
        // Both mixes reuse this file path; the metadata shadow reports a 12000 ms duration for it.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");

        decks.loadTrack(0, tracks.get(0), false);
        turntable.startRecord(file.getPath());
        decks.addPreviousTrack(0);
        turntable.stopRecord();
        // The first mix is built only to close it; its list is not checked.
        decks.buildMix(file);

        decks.loadTrack(1, tracks.get(1), false);
        turntable.startRecord(file.getPath());
        decks.addPreviousTrack(1);
        // Deck 1 is marked before deck 0, and the asserted list keeps that order.
        decks.addPreviousTrack(0);
        turntable.stopRecord();
        List<String> titles = new ArrayList<>();
        for (Music music : decks.buildMix(file).getListMusics()) {
            // Each music's title is read from the title field of its Gson serialization.
            titles.add(new Gson().toJsonTree(music).getAsJsonObject().get("title").getAsString());
        }
        assertEquals(Arrays.asList(tracks.get(1).getTrackName(), tracks.get(0).getTrackName()), titles);
    }
}
