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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaSourceTest {

    @Test
    public void readsTheTracksOfTheMediaStoreThroughSourceZero() {
        LocalMediaSource source = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
        boolean[] synced = new boolean[1];

        source.sync(force -> synced[0] = true);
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
}
