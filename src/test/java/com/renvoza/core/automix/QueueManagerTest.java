package com.renvoza.core.automix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.renvoza.core.queue.CurrentQueueStorage;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueueManagerTest {

    private static String titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTrackName());
        }
        return titles.toString();
    }

    /** An observer that records what it hears and answers {@code unregister} where the queue asks. */
    private static QueueManager.QueueStateObserver observer(List<String> heard, boolean unregister) {
        return new QueueManager.QueueStateObserver() {
            @Override
            public boolean isStale() {
                heard.add("stale");
                return unregister;
            }

            @Override
            public boolean onTrackRemoved() {
                heard.add("removed");
                return unregister;
            }

            @Override
            public boolean onTrackMoved() {
                heard.add("moved");
                return unregister;
            }

            @Override
            public boolean onQueueEmpty() {
                heard.add("empty");
                return unregister;
            }
        };
    }

    /** A move outside the queue changes nothing; a move inside puts the track where it is dropped, and is saved. */
    @Test
    public void moveTrackKeepsToTheQueueAndIsSaved() {
        List<Track> tracks = DeviceMusic.start().getAllTracks(0).getResultList();
        QueueManager queue = QueueManager.getInstance();
        queue.addTracks(tracks);
        Phone.idle();
        List<String> heard = new ArrayList<>();
        queue.addStateObserver(observer(heard, false));

        queue.moveTrack(0, 3);
        queue.moveTrack(-1, 0);
        Phone.idle();
        assertEquals("[]", heard.toString());

        queue.moveTrack(2, 0);
        Phone.idle();
        assertEquals("[moved]", heard.toString());
        assertEquals("[Ocean Drive, Electric Dawn, Midnight Groove]", titles(queue.getTracks()));
        assertEquals("[Ocean Drive, Electric Dawn, Midnight Groove]",
                titles(CurrentQueueStorage.getCurrentQueue(RuntimeEnvironment.getApplication())));
    }

    /**
     * Adding asks observers whether they are stale (and drops those that are); removing a track removes
     * each entry with its id (any object holding it), with one notice per entry and a notice once the queue is
     * empty; clearing notifies the observers and drops those that answer true.
     */
    @Test
    public void addRemoveAndClearNotifyTheObservers() {
        List<Track> tracks = DeviceMusic.start().getAllTracks(0).getResultList();
        QueueManager queue = QueueManager.getInstance();
        List<String> kept = new ArrayList<>();
        List<String> dropped = new ArrayList<>();
        queue.addStateObserver(observer(kept, false));
        queue.addStateObserver(observer(dropped, true));

        assertTrue(queue.addTrack(tracks.get(0)));
        assertTrue(queue.addTracks(tracks.subList(0, 2)));
        Phone.idle();
        assertEquals("[stale, stale]", kept.toString());
        assertEquals("[stale]", dropped.toString());

        LocalTrack sameId = new LocalTrack();
        sameId.fromJson("{\"id\":" + tracks.get(0).getDataId() + "}");
        queue.removeTrack(sameId);
        Phone.idle();
        assertEquals("[Midnight Groove]", titles(queue.getTracks()));
        assertEquals("[stale, stale, removed, removed]", kept.toString());
        queue.removeTrack(tracks.get(1));
        Phone.idle();
        assertTrue(queue.isQueueEmpty());
        assertEquals("[stale, stale, removed, removed, removed, empty]", kept.toString());

        queue.addTrack(tracks.get(2));
        Phone.idle();
        dropped.clear();
        queue.addStateObserver(observer(dropped, true));
        queue.clear();
        queue.clear();
        Phone.idle();
        assertFalse(queue.containsTrack(tracks.get(2)));
        assertEquals("[empty]", dropped.toString());
        assertEquals("[]", titles(CurrentQueueStorage.getCurrentQueue(RuntimeEnvironment.getApplication())));
    }

    /** While automix runs, removing a track that automix doesn't hold leaves its next tracks as they are. */
    @Test
    public void removingATrackAutomixDoesNotHoldKeepsItsNextTracks() {
        List<Track> tracks = DeviceMusic.start().getAllTracks(0).getResultList();
        QueueManager queue = QueueManager.getInstance();
        queue.addTracks(tracks);
        Phone.idle();
        queue.startAutomix();
        String next = titles(queue.getAutomixQueue());

        LocalTrack other = new LocalTrack();
        other.fromJson("{\"id\":999999}");
        queue.removeFromAutomix(other);

        assertEquals(next, titles(queue.getAutomixQueue()));
    }
}
