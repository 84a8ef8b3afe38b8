package app.local.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.start.HostMediaStore;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaSourceTest {

    @Test
    public void readsTheTracksOfTheMediaStoreThroughSourceZero() {
        HostMediaStore.install(new File("src/test/resources/music"));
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
}
