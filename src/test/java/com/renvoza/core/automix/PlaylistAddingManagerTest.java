/*
 * Drives the library screen to add tracks to playlists, then reads back what each music source
 * stores. One helper opens a track row's menu and confirms a playlist in the add dialog. Another
 * renders a source's playlists as name plus titles, so a whole state compares as one string. The
 * test adds a streamed track to a device playlist, is steered into creating a new one, and checks
 * that the device playlist keeps its two tracks while source 10's playlist collects the rest.
 */
package com.renvoza.core.automix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.local.source.LocalMediaSource;
import app.source.MusicSource;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAddingManagerTest {

    /**
     * Pauses 100 ms after opening the chooser and after Add, so the dialog has shown and the add
     * has gone through before the caller goes on.
     */
    private static void addToPlaylist(Activity library, String title, String playlist) {
        Phone.click(DeviceMusic.inRow(library, title, R.id.h6));
        DeviceMusic.tap(library, "Add to a playlist");
        Phone.pass(100);
        DeviceMusic.tap(library, playlist);
        DeviceMusic.tap(library, "Add");
        Phone.pass(100);
    }

    /**
     * Each entry reads as "name [title, title]", in the order getAllPlaylists returns, and the
     * list's own toString wraps them, as in "[Warm up [Electric Dawn, Midnight Groove]]".
     */
    private static String contents(MusicSource source) {
        List<String> contents = new ArrayList<>();
        for (Playlist playlist : source.getAllPlaylists(0).getResultList()) {
            List<String> titles = new ArrayList<>();
            for (Track track : source.getTracksForPlaylist(playlist.getDataId(), 0).getResultList()) {
                titles.add(track.getTrackName());
            }
            contents.add(playlist.getPlaylistName() + " " + titles);
        }
        return contents.toString();
    }

    /**
     * A catalog (streamed) track can't join a device playlist: the user is offered a new playlist
     * holding both, named anew (the old name, in any case, is refused), and kept by source 10. A
     * streamed track joins a playlist of source 10 at once.
     */
    @Test
    public void streamedTracksGoToPlaylistsOfSourceTen() {
        LocalMediaSource local = DeviceMusic.start();
        // Warm up starts with the first two device tracks, the two the final assertion expects it
        // still to hold.
        local.createPlaylist("Warm up", local.getAllTracks(0).getResultList().subList(0, 2));
        Activity library = Phone.launch(ExpertLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpertLibraryActivity.class));
        Phone.waitFor(() -> DeviceMusic.find(library, "Electric Dawn") != null);

        addToPlaylist(library, "Electric Dawn", "Warm up");
        // Picking Warm up for the streamed Electric Dawn doesn't add it; the dialog about streamed
        // and local tracks opens instead.
        assertNotNull(DeviceMusic.find(library, "Streamed and local tracks"));
        DeviceMusic.tap(library, "Create");
        Phone.pass(100);
        DeviceMusic.type(library, "WARM UP");
        DeviceMusic.tap(library, "OK");
        // WARM UP differs from Warm up only in letter case and is still refused.
        assertEquals("A playlist with this name already exists.", ShadowToast.getTextOfLatestToast());
        DeviceMusic.type(library, "Night set");
        DeviceMusic.tap(library, "OK");
        Phone.waitFor(() -> "Playlist \"Night set\" created.".equals(ShadowToast.getTextOfLatestToast()));

        addToPlaylist(library, "Midnight Groove", "Night set");
        // Polls source 10 until the second add shows; the closing bracket in the match means
        // Midnight Groove ends some playlist's titles.
        Phone.waitFor(() -> contents(MultiSourceLibrary.getInstance().getSource(10)).contains("Midnight Groove]"));

        assertEquals("[Warm up [Electric Dawn, Midnight Groove]]", contents(local));
        // Night set holds Warm up's two tracks, then Electric Dawn from the first add and Midnight
        // Groove from the second: four titles, the pair twice.
        assertEquals("[Night set [Electric Dawn, Midnight Groove, Electric Dawn, Midnight Groove]]",
                contents(MultiSourceLibrary.getInstance().getSource(10)));
    }
}
