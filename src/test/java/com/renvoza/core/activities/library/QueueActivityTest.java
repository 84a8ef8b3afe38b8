/*
 * Checks the queue screen: tracks added from the library in order can be reordered by dragging,
 * with the change reaching both the shared queue and the list shown, and the lite edition's
 * automix start leads to a store page.
 */
package com.renvoza.core.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueueActivityTest {

    @Test
    public void draggingATrackReordersTheQueue() {
        DeviceMusic.start();
        // The queue is a process-wide singleton: other tests of this run may have filled it.
        QueueManager.getInstance().clearQueues();
        Activity library = DeviceMusic.openLibrary(0);
        // Adding the three rows in this order makes the queue Electric Dawn, Midnight Groove,
        // Ocean Drive before the drag.
        for (String title : new String[]{"Electric Dawn", "Midnight Groove", "Ocean Drive"}) {
            Phone.click(DeviceMusic.inRow(library, title, R.id.b6));
        }
        Phone.click(library.findViewById(R.id.i4));
        Activity queue = Phone.follow(library);
        Phone.pass(500);

        // Dragging the first row one row down swaps it with the second and leaves the third in
        // place, giving the order asserted below.
        DeviceMusic.dragOneRowDown(queue, queue.findViewById(R.id.a7), DeviceMusic.inRow(queue, "Electric Dawn", R.id.F4));

        List<String> titles = new ArrayList<>();
        for (Track track : QueueManager.getInstance().getTracks()) {
            titles.add(track.getTrackName());
        }
        assertEquals("[Midnight Groove, Electric Dawn, Ocean Drive]", titles.toString());
        // Each queue row shows title, artist and duration.
        assertTrue(Phone.texts(queue).toString().contains(
                "Midnight Groove, Night Owls, 00:12, Electric Dawn, Night Owls, 00:12, Ocean Drive"));
    }

    /** The lite edition keeps automix behind its upsell: the queue's start button shows the limited-version dialog. */
    @Test
    public void startAutomixShowsTheLimitedVersionDialog() {
        DeviceMusic.start();
        Activity library = DeviceMusic.openLibrary(0);
        // The queue is not cleared in this test; the dialog is expected whatever it holds.
        Phone.click(library.findViewById(R.id.i4));
        Activity queue = Phone.follow(library);
        Phone.pass(500);

        Phone.click(queue.findViewById(R.id.W0));

        // The queue screen stays open under the dialog.
        assertFalse(queue.isFinishing());
        assertNotNull(DeviceMusic.find(queue, "This feature is not part of this version."));
        DeviceMusic.tap(queue, "Learn more");
        Intent store = shadowOf(queue.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // getQueryParameter returns the decoded value, so the raw link may carry it
        // percent-encoded.
        assertEquals("utm_source=automix", store.getData().getQueryParameter("referrer"));
    }
}
