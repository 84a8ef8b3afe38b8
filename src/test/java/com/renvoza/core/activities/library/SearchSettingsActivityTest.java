/*
 * Checks that reordering sources in the search settings is saved and changes the section order of
 * a search already on screen once the user comes back to it.
 */
package com.renvoza.core.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsActivityTest {

    /**
     * The search lists the catalog's ("Tracks") results before the device's; in the search settings
     * the user drags the catalog one row down: the order is saved and the open search's sections
     * swap.
     */
    @Test
    public void draggedSourceMovesItsResultsInTheSearch() {
        DeviceMusic.start();
        Activity library = DeviceMusic.openLibrary(1);
        shadowOf(library).clickMenuItem(R.id.U2);
        Activity search = Phone.follow(library);
        TextView field = search.findViewById(R.id.t0);
        field.setText("Midnight Groove");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.frames(search, 300);
        // Each string is a section header followed by its one result row; the catalog row shows
        // one more field than the device row.
        String catalog = "Tracks, Midnight Groove, Night Owls, 120.0, 00:12";
        String device = "My music, Midnight Groove, Night Owls, 00:12";
        assertTrue(Phone.texts(search).toString().contains(catalog + ", " + device));

        shadowOf(search).clickMenuItem(R.id.a);
        Activity settings = Phone.follow(search);
        Phone.frames(settings, 500);
        assertEquals("[Search order, Tracks, My music, SoundCloud, Not connected]", Phone.texts(settings).toString());
        // Dragging Tracks one row down swaps it with My music; the third source stays last.
        DeviceMusic.dragOneRowDown(settings, settings.findViewById(R.id.p0),
                DeviceMusic.inRow(settings, "Tracks", R.id.P5));
        assertEquals("[Search order, My music, Tracks, SoundCloud, Not connected]", Phone.texts(settings).toString());
        // The saved ids follow the new row order, so the device's source now comes before the
        // catalog's.
        assertEquals("[0, 11, 3]", CoreState.loadFeatureIds(settings).toString());

        settings.onBackPressed();
        // The sections swap without the query being submitted again, once the settings result has
        // reached the search.
        Phone.result(search, settings);
        Phone.frames(search, 300);
        assertTrue(Phone.texts(search).toString().contains(device + ", " + catalog));
    }
}
