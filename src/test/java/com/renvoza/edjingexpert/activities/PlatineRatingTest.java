/*
 * Checks the rating prompt the decks show when automix returns. Declining leaves the app unrated
 * and starts nothing, a five-star rating opens the store page and stops further prompts, and a
 * completed rating under four stars opens the support form. backFromAutomix runs one full round
 * trip to automix and returns only a dialog that trip produced.
 */
package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.belberio.android.sdk.ratings.RatingEventReceiver;
import com.belberio.android.sdk.ratings.RatingManager;
import com.belberio.apps.renvoza.expert.le.R;
import com.ralvalor.android.sdk.customer.support.CustomerSupportActivity;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The decks screen asks for a rating when the user comes back from automix, until rated. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PlatineRatingTest {

    @Test
    public void backFromAutomixAsksForARatingUntilRated() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);

        AlertDialog dialog = backFromAutomix(decks);
        assertEquals("Do you enjoy Renvoza DJ LE? Rate it!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.pass(100);
        assertFalse(RatingManager.hasRated(decks));
        // Declining starts no activity.
        assertNull(Phone.nextStarted(decks));

        dialog = backFromAutomix(decks);
        ((RatingBar) dialog.findViewById(R.id.fragment_rating_rating_bar)).setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.pass(100);
        assertEquals("market://details?id=" + decks.getPackageName(),
                shadowOf(decks.getApplication()).getNextStartedActivity().getDataString());
        // Once rated, a further return from automix shows no new dialog.
        assertNull(backFromAutomix(decks));

        // Under 4 stars the decks open the support form instead.
        RatingEventReceiver.sendCompleted(decks, 2);
        Phone.pass(100);
        assertEquals(CustomerSupportActivity.class.getName(), Phone.nextStarted(decks).getComponent().getClassName());
    }

    /**
     * The decks open automix, as they do when the library hands back tracks for it (-40), and the
     * user leaves it: the rating dialog then shown, or null.
     */
    private static AlertDialog backFromAutomix(Activity decks) {
        // The dialog that was latest before the trip is kept, so a dialog still on screen from
        // earlier is not taken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Starts automix from the decks directly, then finishes it and hands its result back to
        // the decks.
        AutomixActivityApp.checkAndStartAutomixActivity((AppCompatActivity) decks);
        Activity automix = Phone.follow(decks);
        assertTrue(automix instanceof AutomixActivityApp);
        automix.finish();
        Phone.result(decks, automix);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Only a dialog that is new, non-null and showing counts; otherwise null is returned.
        return shown != before && shown != null && shown.isShowing() ? (AlertDialog) shown : null;
    }
}
