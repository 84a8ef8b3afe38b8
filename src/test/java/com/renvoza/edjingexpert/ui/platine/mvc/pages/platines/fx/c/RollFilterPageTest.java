/*
 * Presses a roll square on deck A's roll filter page, slides to another square on the same row and
 * lifts. It checks that the deck's absorb is on while the finger is down and off after the lift.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The phone's roll filter page of deck A, the page its FX options open on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class RollFilterPageTest {

    @Test
    public void slidingFromOneRollToAnotherThenLiftingTurnsAbsorbBackOff() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        Phone.openFxOptions(decks);
        View squares = decks.findViewById(R.id.containerOptionsDeckA).findViewById(R.id.rollflt_squares);
        // One y for all three events keeps the finger on the same row, a quarter of the way down
        // the view.
        float y = squares.getHeight() / 4f;

        Phone.touch(squares, MotionEvent.ACTION_DOWN, squares.getWidth() / 4f, y);
        assertTrue(SSDeck.getInstance().isAbsorbActive(0));
        // Moving from the left quarter to the right quarter crosses to another square without
        // lifting.
        Phone.touch(squares, MotionEvent.ACTION_MOVE, squares.getWidth() * 3 / 4f, y);
        Phone.touch(squares, MotionEvent.ACTION_UP, squares.getWidth() * 3 / 4f, y);
        // Absorb is already off right after the up event, with no idling in between.
        assertFalse(SSDeck.getInstance().isAbsorbActive(0));
    }
}
