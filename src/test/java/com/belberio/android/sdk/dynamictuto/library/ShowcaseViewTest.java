/*
 * Walks one tutorial through its stored played state: first show, dismiss, showing again with and
 * without force, an unsaved custom key, then a reset.
 */
package com.belberio.android.sdk.dynamictuto.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseViewTest {

    @Test
    public void aDismissedTutorialIsMarkedPlayedAndShowsAgainOnlyWhenForcedOrReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShowcaseView first = new ShowcaseView.ShowcaseBuilder(activity).show(activity, false);
        assertNotNull(first.getParent());
        assertFalse(ShowcaseView.isAlreadyPlayed(activity, true));
        first.dismiss(false);
        assertNull(first.getParent());
        assertTrue(ShowcaseView.isAlreadyPlayed(activity, true));
        assertFalse(ShowcaseView.isAlreadyPlayed(activity, false));

        // Once played, a show without force adds nothing to the window, while a forced show
        // appears again.
        assertNull(new ShowcaseView.ShowcaseBuilder(activity).show(activity, false).getParent());
        assertNotNull(new ShowcaseView.ShowcaseBuilder(activity).show(activity, true).getParent());

        ShowcaseView unsaved = new ShowcaseView.ShowcaseBuilder(activity).withSavePref(false)
                .withCustomPrefKey("bpm").show(activity, false);
        // withSavePref(false) stops the dismiss from marking the key, so bpm stays unplayed.
        unsaved.dismiss(false);
        assertFalse(ShowcaseView.isPlayedWithKey(activity, true, "bpm"));

        ShowcaseView.markPlayedWithKey(activity, "bpm");
        // The reset clears the default key but leaves bpm, which was marked by hand just before.
        ShowcaseView.resetAlreadyPlayed(activity);
        assertFalse(ShowcaseView.isAlreadyPlayed(activity, true));
        assertTrue(ShowcaseView.isPlayedWithKey(activity, true, "bpm"));
    }
}
