/*
 * Checks the library search: an empty query shows only the prompt, and a word of a title finds
 * that track alone.
 */
package com.renvoza.core.activities.library;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Submits the query the way the keyboard's search key does, then calls Phone.frames with 300
     * before the results are read.
     */
    private static void search(Activity search, String query) {
        TextView field = search.findViewById(R.id.t0);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.frames(search, 300);
    }

    @Test
    public void findsATrackByAWordOfItsTitleAndNothingForAnEmptyQuery() {
        DeviceMusic.start();
        Activity library = DeviceMusic.openLibrary(0);
        shadowOf(library).clickMenuItem(R.id.U2);
        Activity search = Phone.follow(library);

        search(search, "");
        assertNull(DeviceMusic.find(search, "Midnight Groove"));
        assertNotNull(DeviceMusic.find(search, "Type to search your music sources"));

        // The lowercase word still finds Midnight Groove, so matching ignores case, and Electric
        // Dawn's absence shows the results are filtered.
        search(search, "groove");
        assertNotNull(DeviceMusic.find(search, "Midnight Groove"));
        assertNull(DeviceMusic.find(search, "Electric Dawn"));
    }
}
