/*
 * Exercises the catalog list the library shows with app mode 0 and the enabled flag set. A helper
 * starts the device music fixture, sets that state, launches the library and waits for catalog
 * rows. One test switches genre tabs and checks which tracks remain. The other follows the
 * limited-version banner's Upgrade button to the intent it starts.
 */
package com.renvoza.core.fragments.streaming.mwm_renvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvoza.core.CoreState;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MwmRenvozaLibraryFragmentTest {

    private static Activity openCatalog() {
        DeviceMusic.start();
        // Set before launch, so the library starts with this state.
        CoreState.setAppMode(0);
        CoreState.setEnabled(true);
        Activity library = Phone.launch(ExpertLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpertLibraryActivity.class));
        // Midnight Groove appearing marks the catalog list as filled.
        Phone.waitFor(() -> DeviceMusic.find(library, "Midnight Groove") != null);
        return library;
    }

    /**
     * The catalog's genre tabs: House lists only its house track, a genre without tracks (Rap)
     * shows the empty state.
     */
    @Test
    public void aGenreTabListsOnlyThatGenresTracksAndAnEmptyOneSaysSo() {
        Activity library = openCatalog();
        // First Steps is listed on the opening tab, which makes its absence under House
        // meaningful.
        assertNotNull(DeviceMusic.find(library, "First Steps"));

        DeviceMusic.tap(library, "House");
        Phone.frames(library, 1000);
        assertNotNull(DeviceMusic.find(library, "Midnight Groove"));
        // Ocean Drive, another genre's track, drops out along with First Steps.
        assertNull(DeviceMusic.find(library, "Ocean Drive"));
        assertNull(DeviceMusic.find(library, "First Steps"));

        DeviceMusic.tap(library, "Rap");
        Phone.frames(library, 1000);
        // Rap has no tracks, so the empty-state text shows and no earlier row is left.
        assertNotNull(DeviceMusic.find(library, "No tracks"));
        assertNull(DeviceMusic.find(library, "Midnight Groove"));
        assertNull(DeviceMusic.find(library, "Ocean Drive"));
    }

    /**
     * The lite edition's catalog list opens with the limited-version banner; its Upgrade button
     * opens the full version's page.
     */
    @Test
    public void limitedVersionBannerUpgradeOpensTheFullVersion() {
        Activity library = openCatalog();
        assertNotNull(DeviceMusic.find(library, "This is the limited version."));

        DeviceMusic.tap(library, "Upgrade");
        // Upgrade starts an activity; the test reads the intent Robolectric recorded for it.
        Intent link = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link's referrer parameter names the library banner as the utm source.
        assertEquals("utm_source=libraryBanner", link.getData().getQueryParameter("referrer"));
    }
}
