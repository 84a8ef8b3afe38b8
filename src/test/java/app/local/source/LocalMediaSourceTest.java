/*
 * Checks the device-music source against a media store filled with sample tracks: reading through
 * the library's source 0, de-duplicated artist and album searches, the length cut-offs, and the
 * ranking of search results. Most tests get the source from DeviceMusic.start; the first takes it
 * from the library and syncs it itself. The expected names and counts depend on the sample tracks
 * the helpers install.
 */
package app.local.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaSourceTest {

    @Test
    public void readsTheTracksOfTheMediaStoreThroughSourceZero() {
        // Source id 0 is the local media source, so the cast also checks how the library
        // registered it.
        LocalMediaSource source = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
        // A one-element array lets the lambda set the flag, since a lambda can only capture
        // effectively final locals.
        boolean[] synced = new boolean[1];

        source.sync(force -> synced[0] = true);
        // Blocks until the sync callback has run, so the reads below see the synced tracks.
        Phone.waitFor(() -> synced[0]);

        List<Track> tracks = source.getAllTracks(0).getResultList();
        assertEquals(3, tracks.size());
        Track first = tracks.get(0);
        assertEquals("Electric Dawn", first.getTrackName());
        assertEquals("Night Owls", first.getTrackArtist());
        assertEquals(12000, first.getTrackDuration());
        assertEquals(0, first.getSourceId());
        assertTrue(first.getDataId().length() > 0);
    }

    /** The media table holds one row per track: an artist or album found twice is listed once. */
    @Test
    public void searchListsEachArtistAndAlbumOnce() {
        LocalMediaSource source = DeviceMusic.start();
        List<Artist> artists = source.searchArtists("night", 0).getResultList();
        assertEquals(1, artists.size());
        assertEquals("Night Owls", artists.get(0).getArtistName());
        assertEquals(1, source.searchAlbums("music", 0).getResultList().size());
        LocalTrack first = (LocalTrack) source.getAllTracks(0).getResultList().get(0);
        assertEquals(1, source.queryAlbumsByArtist(first.getArtistId()).size());
    }

    /** The library lists tracks over 5 s; searches keep to tracks over 10 s. */
    @Test
    public void shortTracksAreLeftOutOfTheLibraryAndSearches() throws Exception {
        // Seven seconds falls between the 5 s and 10 s limits and three seconds below both, so the
        // first shows in the library but not in searches, and the second shows in neither.
        DeviceMusic.addSilence("Test Band - Seven Seconds", 7);
        DeviceMusic.addSilence("Test Band - Three Seconds", 3);
        LocalMediaSource source = DeviceMusic.start();

        String all = titles(source.getAllTracks(0).getResultList());
        assertTrue(all, all.contains("Seven Seconds") && !all.contains("Three Seconds"));
        assertEquals("[]", titles(source.searchTracks("Seconds", 0).getResultList()));
        assertEquals("[Electric Dawn, Midnight Groove]", titles(source.searchTracks("owls", 0).getResultList()));
    }

    /**
     * A search matches a part of the title, artist or album and ranks the names that equal the
     * request, then those that start with it, then those that hold it, then the others, each rank
     * alphabetically and null names last.
     */
    @Test
    public void searchRanksTheClosestNamesFirst() {
        LocalMediaSource source = DeviceMusic.start();

        // With "o", Ocean Drive starts with it, Midnight Groove holds it, and Electric Dawn
        // matches only through its artist, Night Owls, so it ranks last.
        assertEquals("[Ocean Drive, Midnight Groove, Electric Dawn]",
                titles(source.searchTracks("o", 0).getResultList()));
        // Worked example for "moon": Moon and moon equal it ignoring case, moon river starts with
        // it, a moon holds it, Zoom does not match, and null comes last.
        List<String> names = new ArrayList<>(Arrays.asList(null, "Moon", "a moon", "Zoom", "moon river", "moon"));
        names.sort((left, right) -> SearchQueries.compareNames(left, right, "moon"));
        assertEquals("[Moon, moon, moon river, a moon, Zoom, null]", names.toString());
    }

    /**
     * Joins the track names in list order into the List.toString form, such as [a, b], so order is
     * part of every comparison.
     */
    private static String titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTrackName());
        }
        return titles.toString();
    }
}
