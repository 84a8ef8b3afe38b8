/*
 * Opens deck A's EQ page through the FX option bar and drags the low slider up, checking that the
 * new gain reaches the deck. It then checks that reset FX puts the gain back at exactly 0.5.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The phone's EQ page of deck A, opened from the option bar as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class EqPageTest {

    @Test
    public void lowBandRaisedReachesTheDeckAndResetFxRestoresIt() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        Phone.openFxOptions(decks);
        View options = decks.findViewById(R.id.options_fx_deck_a);
        Phone.click(options.findViewById(R.id.optionEqual));
        Phone.frames(decks, 300);
        View low = decks.findViewById(R.id.slider_filter);
        assertTrue(low.isShown());

        // Drags from the centre up by a quarter of the height: if the slider spans its full
        // height, 0.5 plus 0.25 gives the expected 0.75, within 0.1.
        Phone.drag(low, low.getWidth() / 2f, low.getHeight() / 2f, low.getWidth() / 2f, low.getHeight() / 4f);
        assertEquals(0.75f, SSDeck.getInstance().getEqLowGain(0), 0.1f);

        // 500 frames let the drag's effects finish before reset is tapped.
        Phone.frames(decks, 500);
        Phone.click(options.findViewById(R.id.resetFxButton));
        assertEquals(0.5f, SSDeck.getInstance().getEqLowGain(0), 0f);
    }
}
