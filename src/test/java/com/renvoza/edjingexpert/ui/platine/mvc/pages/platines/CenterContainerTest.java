/*
 * Opens deck A's FX options and taps COLOR FX, which in the lite edition shows a limited-version
 * dialog instead of the effect. One test follows the dialog's positive button to a view intent
 * whose link carries the fx referrer; the other backs out of the dialog. Both then find the deck
 * showing the roll filter squares again, not the colour page.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The FX options of the phone's centre, in the lite edition. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CenterContainerTest {

    @Test
    public void colourFxShowsTheLimitedVersionDialogWhoseLinkOpensTheFullVersion() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        AlertDialog dialog = openColourFx(decks);
        assertTrue(dialog.isShowing());
        assertEquals("Learn more", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The click's work is posted, so the idle that follows must run before the started
        // activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();

        Intent link = shadowOf(decks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Only the referrer query parameter is checked, not the rest of the link.
        assertEquals("utm_source=fx", link.getData().getQueryParameter("referrer"));
        // the deck goes back to the page it showed: the roll filter
        assertTrue(decks.findViewById(R.id.containerOptionsDeckA).findViewById(R.id.rollflt_squares).isShown());
    }

    @Test
    public void dismissingTheLimitedVersionDialogEndsAsItsCancel() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        AlertDialog dialog = openColourFx(decks);
        // A back press dismisses the dialog; the test expects the same end state as a cancel.
        dialog.onBackPressed();
        Phone.idle();

        assertFalse(dialog.isShowing());
        View options = decks.findViewById(R.id.containerOptionsDeckA);
        assertTrue(options.findViewById(R.id.rollflt_squares).isShown());
        View reverb = options.findViewById(R.id.btn_reverb);
        // Passes either when the reverb button was never built or when it exists but is not shown.
        assertTrue(reverb == null || !reverb.isShown());
    }

    /** Opens deck A's FX options and taps COLOR FX; gives the dialog it shows. */
    private static AlertDialog openColourFx(Activity decks) {
        Phone.openFxOptions(decks);
        Phone.click(decks.findViewById(R.id.options_fx_deck_a).findViewById(R.id.optionColor));
        // The cast expects the latest dialog to be an AppCompat AlertDialog; any other dialog type
        // fails here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
