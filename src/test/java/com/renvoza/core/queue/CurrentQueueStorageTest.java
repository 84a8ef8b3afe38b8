/*
 * Checks that CurrentQueueStorage writes a queue of tracks and reads the same tracks back. It also
 * checks that a queue left in shared preferences under the legacy key is converted when read and
 * that the key is removed on the next save. Both tests run under Robolectric on the application
 * context and compare queues through describe. The legacy test writes the preferences itself
 * before calling getCurrentQueue, so the reading path runs with no earlier save.
 */
package com.renvoza.core.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrentQueueStorageTest {

    /**
     * Builds one string per track from its runtime class's simple name, data id, name, artist and
     * duration, then returns the list's toString. Two queues therefore compare equal when those
     * fields match in order, even if the Track objects differ; a null field prints as "null".
     */
    private static String describe(List<Track> tracks) {
        List<String> described = new ArrayList<>();
        for (Track track : tracks) {
            described.add(track.getClass().getSimpleName() + " " + track.getDataId() + " " + track.getTrackName()
                    + " " + track.getTrackArtist() + " " + track.getTrackDuration());
        }
        return described.toString();
    }

    /** A device track and a catalog track come back from the saved queue as the same tracks. */
    @Test
    public void savedQueueComesBackTrackForTrack() {
        Context context = RuntimeEnvironment.getApplication();
        // Takes only the second device track. subList(1, 2) is a view over the result list, so it
        // is copied into a new ArrayList before another track is appended.
        List<Track> queue = new ArrayList<>(DeviceMusic.start().getAllTracks(0).getResultList().subList(1, 2));
        // Blocks until source 11 lists five tracks, so get(4) on the next line has an element to
        // return.
        Phone.waitFor(() -> MultiSourceLibrary.getInstance().getSource(11).getAllTracks(0).getResultList().size() == 5);
        queue.add(MultiSourceLibrary.getInstance().getSource(11).getAllTracks(0).getResultList().get(4));

        CurrentQueueStorage.saveCurrentQueue(context, queue);

        // The class name comes first in each described entry, so a track read back as another
        // Track type fails here as surely as a changed field would.
        assertEquals(describe(queue), describe(CurrentQueueStorage.getCurrentQueue(context)));
    }

    /**
     * A queue kept under the legacy key is converted on reading: device tracks and mixes get their new
     * keys, streamed tracks lose the legacy ones; an entry without a type, of an unknown type or
     * unreadable is left out. Saving drops the legacy key.
     */
    @Test
    public void legacyQueueIsMigratedOnReading() throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        // These are the preferences file and key that getCurrentQueue reads the legacy queue from;
        // the test writes that layout directly.
        SharedPreferences core = context.getSharedPreferences("com.renvoza.core.utils.SharedPreferenceHelper.core",
                Context.MODE_PRIVATE);
        // Each entry is a JSON object turned into a string, carrying its type code under this
        // field name. The array holds those strings, and its last element is plain text that does
        // not parse as JSON.
        String type = "SharedPreferencesCoreHelper.SP_DATATYPE";
        JSONArray legacy = new JSONArray()
                .put(new JSONObject().put(type, 100).put("a", 7).put("e", "Old Song").put("f", "/music/old.mp3")
                        .put("g", 65000).put("j", "Old Band").put("c", 1).toString())
                .put(new JSONObject().put(type, 700).put("_id", 3).put("mName", "My mix").put("mDuration", 90000)
                        .put("mDataUri", "/mixes/3.wav").toString())
                .put(new JSONObject().put(type, 200).put("mBPM", 120).put("mSourceId", 2).put("id", "42")
                        .put("title", "Deep").put("duration", "180").toString())
                .put(new JSONObject().put(type, 400).put("a", 1).put("n", 2).put("urn", "sc:5").put("title", "Cloud")
                        .put("duration", 200000).toString())
                .put(new JSONObject().put("e", "No type").toString())
                .put(new JSONObject().put(type, 300).put("e", "Unknown type").toString())
                .put("not json");
        // commit writes synchronously, so the stored value is in place before getCurrentQueue
        // runs.
        core.edit().putString("SharedPreferenceHelper.SP_SAVE_QUEUE", legacy.toString()).commit();

        List<Track> queue = CurrentQueueStorage.getCurrentQueue(context);

        // Only the four typed entries that parse come back, in their stored order. The third
        // entry's string duration "180" comes back as 180000, and the three entries with no artist
        // field show null for it.
        assertEquals("[LocalTrack 7 Old Song Old Band 65000, RenriDex 3 My mix null 90000,"
                + " DeezerTrack 42 Deep null 180000, SoundcloudTrack sc:5 Cloud null 200000]", describe(queue));
        // Saving the converted queue is what removes the legacy key; reading once more must give
        // the same tracks from the new storage.
        CurrentQueueStorage.saveCurrentQueue(context, queue);
        assertFalse(core.contains("SharedPreferenceHelper.SP_SAVE_QUEUE"));
        assertEquals(describe(queue), describe(CurrentQueueStorage.getCurrentQueue(context)));
    }
}
