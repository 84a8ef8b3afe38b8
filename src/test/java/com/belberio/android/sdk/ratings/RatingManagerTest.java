/*
 * Shows the rating dialog through the builder, sets four stars and confirms, then checks the
 * stored rating, the receiver and later show calls. The strategy handed to each show passes only
 * while hasRated is false. The receiver registered on the activity is where the confirmed rating
 * arrives.
 */
package com.belberio.android.sdk.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingManagerTest {

    @Test
    public void theDialogIsAskedOnceUntilRatedAndTheRatingReachesTheReceiver() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Float> ratings = new ArrayList<>();
        // The subclass keeps the base handling through super and records each rating it is given.
        RatingEventReceiver.register(activity, new RatingEventReceiver() {
            @Override
            public void checkRating(float rating) {
                super.checkRating(rating);
                ratings.add(rating);
            }
        });

        RatingStrategy notRatedYet = () -> !RatingManager.hasRated(activity);
        RatingManager.RatingBuilder builder = RatingManager.newBuilder(activity)
                .setTheme(R.style.RatingDialog)
                .setLayoutIds(R.layout.fragment_rating_pro, R.id.fragment_rating_rating_bar);

        assertFalse(RatingManager.hasRated(activity));
        // Nothing is rated yet, so the dialog is shown and show returns true.
        assertTrue(builder.show(activity.getSupportFragmentManager(), notRatedYet));
        Phone.idle();
        // A second call while the first dialog is up returns false, though nothing is rated yet.
        assertFalse(builder.show(activity.getSupportFragmentManager(), notRatedYet));

        // The dialog is reached through its fragment tag so the test can set the bar and press the
        // positive button.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RatingFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((RatingBar) dialog.findViewById(R.id.fragment_rating_rating_bar)).setRating(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();

        // Confirming stores 4 and hands it exactly once to the receiver.
        assertEquals(4f, RatingManager.getRating(activity), 0f);
        assertEquals(1, ratings.size());
        assertEquals(4f, ratings.get(0), 0f);
        // Once a rating is stored the strategy fails, so show returns false.
        assertFalse(builder.show(activity.getSupportFragmentManager(), notRatedYet));
        // 5.5 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> RatingManager.saveRating(activity, 5.5f));
    }
}
