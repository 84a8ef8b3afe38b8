/*
 * Checks the playlists screen of the device library. One test makes a playlist from a long-pressed
 * track, adds a second track through a row's menu, then opens the playlist to read its rows. The
 * other renames and deletes a playlist through its row menu. Both start from the device music
 * fixture, open the library with openLibrary(0), and wait between taps by fixed pauses, frame runs
 * or polled conditions, so dialogs and lists have settled before the next step.
 */
package com.renvoza.core.fragments.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.local.source.LocalMediaSource;

@RunWith(RobolectricTestRunner.class)
public class PlaylistListFragmentTest {

    @Test
    public void playlistCreatedFromASelectionGetsATrackAddedAndOpens() {
        DeviceMusic.start();
        Activity library = DeviceMusic.openLibrary(0);

        // A long press on Electric Dawn's row starts the selection the new playlist is built from.
        DeviceMusic.inRow(library, "Electric Dawn", R.id.X5).performLongClick();
        Phone.pass(100);
        DeviceMusic.tap(library, "Add to a playlist");
        Phone.pass(100);
        DeviceMusic.tap(library, "New playlist");
        Phone.pass(100);
        DeviceMusic.type(library, "Warm up");
        DeviceMusic.tap(library, "OK");
        // Waiting for any toast first lets the next line compare the creation message itself.
        Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Playlist \"Warm up\" created.", ShadowToast.getTextOfLatestToast());

        Phone.click(DeviceMusic.inRow(library, "Midnight Groove", R.id.h6));
        DeviceMusic.tap(library, "Add to a playlist");
        Phone.pass(100);
        DeviceMusic.tap(library, "Add");
        // the track is added off the main thread, under the "Please wait…" dialog
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        DeviceMusic.tap(library, "Playlists");
        // Frames let the Playlists tab draw its rows before Warm up is tapped.
        Phone.frames(library, 500);
        DeviceMusic.tap(library, "Warm up");
        Activity playlist = Phone.follow(library);
        // The opened playlist lists each track as position, title and duration, then the
        // playlist's name: Electric Dawn from creation, Midnight Groove from the later add.
        assertEquals("[1, Electric Dawn, 00:12, 2, Midnight Groove, 00:12, Warm up]",
                Phone.texts(playlist).toString());
    }

    @Test
    public void playlistMenuRenamesAndDeletes() {
        LocalMediaSource local = DeviceMusic.start();
        local.createPlaylist("Warm up", local.getAllTracks(0).getResultList());
        Activity library = DeviceMusic.openLibrary(0);
        DeviceMusic.tap(library, "Playlists");
        Phone.frames(library, 500);

        Phone.click(DeviceMusic.inRow(library, "Warm up", R.id.J5));
        DeviceMusic.tap(library, "Rename playlist");
        Phone.pass(100);
        DeviceMusic.type(library, "Cool down");
        DeviceMusic.tap(library, "OK");
        Phone.frames(library, 300);
        // After the rename no row is titled Warm up.
        assertNull(DeviceMusic.find(library, "Warm up"));

        Phone.click(DeviceMusic.inRow(library, "Cool down", R.id.J5));
        DeviceMusic.tap(library, "Delete");
        Phone.frames(library, 300);
        assertNull(DeviceMusic.find(library, "Cool down"));
        // With its only playlist deleted, the list shows its empty state.
        assertNotNull(DeviceMusic.find(library, "No playlists"));
    }
}
