/*
 * Checks the track list's sort menu after one track has been analysed on deck A. The library opens
 * with openLibrary(1) over the decks; the test clicks the menu item, picks a sort option, and
 * compares the screen's texts with each expected order.
 */
package com.renvoza.core.fragments.commons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackListFragmentTest {

    /**
     * Once Electric Dawn was analysed on deck A (128 BPM, the other tracks not yet), the track
     * list's sort menu puts it first by name and last by BPM.
     */
    @Test
    public void sortMenuOrdersTheTracksByNameOrBpm() {
        Phone.decksWithTrackOnDeckA();
        Activity library = DeviceMusic.openLibrary(1);
        assertTrue(shadowOf(library).getOptionsMenu().findItem(R.id.f3).isVisible());

        shadowOf(library).clickMenuItem(R.id.f3);
        // Idling lets the sort choices show before one is tapped.
        Phone.idle();
        DeviceMusic.tap(library, "Sort by name");
        Phone.frames(library, 300);
        // A row reads title, deck letter when loaded, artist, BPM when known, then duration; only
        // Electric Dawn shows A and 128.0.
        assertTrue(Phone.texts(library).toString().contains(
                "Electric Dawn, A, Night Owls, 128.0, 00:12, Midnight Groove, Night Owls, 00:12, Ocean Drive"));

        shadowOf(library).clickMenuItem(R.id.f3);
        Phone.idle();
        DeviceMusic.tap(library, "Sort by BPM");
        Phone.frames(library, 300);
        // The tracks without a BPM come in name order, Midnight Groove then Ocean Drive, ahead of
        // Electric Dawn.
        assertTrue(Phone.texts(library).toString().contains(
                "Midnight Groove, Night Owls, 00:12, Ocean Drive, Sunset Crew, 00:12, Electric Dawn, A, Night Owls, 128.0"));
    }
}
