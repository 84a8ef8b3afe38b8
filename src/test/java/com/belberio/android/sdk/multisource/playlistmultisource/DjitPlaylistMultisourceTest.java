/*
 * Drives playlist source 10 with one track from the device library and one from catalog source 11,
 * then checks titles, order and the original track behind each entry. The titles helper reads page
 * 0 of a playlist and reduces it to track names, so each order check compares one string. Each
 * edit changes the list the next step starts from, so reordering or dropping a step changes every
 * later expected value.
 */
package com.belberio.android.sdk.multisource.playlistmultisource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitTrack;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.source.MusicSource;

@RunWith(RobolectricTestRunner.class)
public class DjitPlaylistMultisourceTest {

    /**
     * Only page 0 is read, and the names keep the order the source returns them in.
     */
    private static String titles(DjitPlaylistMultisource source, String playlistId) {
        List<String> titles = new ArrayList<>();
        for (Track track : source.getTracksForPlaylist(playlistId, 0).getResultList()) {
            titles.add(track.getTrackName());
        }
        return titles.toString();
    }

    /**
     * Source 10 keeps tracks of every source in order; edits outside a playlist change nothing; each
     * entry gives back its original track (its kind, source and id), even when added from another
     * playlist of source 10; deleting a playlist deletes its entries.
     */
    @Test
    public void playlistsKeepTracksOfEverySourceInOrder() {
        // The third device track is the one named Ocean Drive in the titles asserted below, since
        // creation keeps the order device, streamed.
        Track device = DeviceMusic.start().getAllTracks(0).getResultList().get(2);
        MusicSource catalog = MultiSourceLibrary.getInstance().getSource(11);
        // Source 11's list is polled until its page 0 holds five tracks, and only then is the
        // fourth track taken.
        Phone.waitFor(() -> catalog.getAllTracks(0).getResultList().size() == 5);
        Track streamed = catalog.getAllTracks(0).getResultList().get(3);
        DjitPlaylistMultisource source = (DjitPlaylistMultisource) MultiSourceLibrary.getInstance().getSource(10);

        source.createPlaylist("Night set", Arrays.asList(device, streamed));
        // Creation returns nothing to check, so the playlist is found again through a search for
        // "night" and its id is read from the first hit.
        Playlist set = source.searchPlaylists("night", 0).getResultList().get(0);
        String id = set.getDataId();
        assertEquals(2, set.getPlaylistNbTrack());
        // No playlist has id 999, so the add is refused.
        assertFalse(source.addTracksToPlaylist("999", Arrays.asList(device)));
        // Re-adds the playlist's own first entry, a DjitTrack rather than the device track, giving
        // device, streamed, copy.
        source.addTracksToPlaylist(id, Arrays.asList(source.getTracksForPlaylist(id, 0).getResultList().get(0)));
        assertEquals("[Ocean Drive, Midnight Groove, Ocean Drive]", titles(source, id));

        // Position 3 is past the end of three entries, and the asserts below hold only if this
        // move leaves the order as it was.
        source.movePlaylistMember(id, 0, 3);
        assertFalse(source.removeFromPlaylist(id, device, 3));
        // Moving entry 1 to the front gives [Midnight Groove, Ocean Drive, Ocean Drive], with the
        // copied entry last.
        source.movePlaylistMember(id, 1, 0);
        // Position 2 holds the copy, yet passing the device track is enough to remove it.
        assertTrue(source.removeFromPlaylist(id, device, 2));
        assertEquals("[Midnight Groove, Ocean Drive]", titles(source, id));
        List<Track> entries = source.getTracksForPlaylist(id, 0).getResultList();
        for (int i = 0; i < 2; i++) {
            // After the moves the streamed entry comes first and the device entry second.
            Track original = source.getDjitTrackBuilder().fromDjitTrack((DjitTrack) entries.get(i));
            Track expected = i == 0 ? streamed : device;
            assertEquals(expected.getClass(), original.getClass());
            assertEquals(expected.getSourceId(), original.getSourceId());
            assertEquals(expected.getDataId(), original.getDataId());
        }

        // Deleting the only playlist also empties any page read under its old id.
        assertTrue(source.deletePlaylist(id));
        assertEquals(0, source.getAllPlaylists(0).getResultList().size());
        assertEquals(0, source.getTracksForPlaylist(id, 0).getResultList().size());
    }
}
