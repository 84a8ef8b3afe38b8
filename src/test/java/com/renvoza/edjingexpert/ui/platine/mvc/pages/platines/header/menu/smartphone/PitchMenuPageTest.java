/*
 * Sets the pitch interval preference to 0.08 and opens deck A's tempo page from the header menu.
 * It drags the pitch slider past both ends and then back near the middle, checking the deck's
 * pitch and the BPM difference text each time.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The pitch page of deck A's phone header (track at 128 BPM). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PitchMenuPageTest {

    @Test
    public void sliderSpansThePitchIntervalAndShowsTheBpmDifference() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        // Stored before the page opens; the asserted ends of 1.08 and 0.92 follow from this 0.08.
        PreferenceManager.getDefaultSharedPreferences(decks).edit()
                .putFloat(decks.getString(R.string.prefKeyManagePitchInterval), 0.08f).apply();
        Phone.click(decks.findViewById(R.id.platineHeaderButtonOpenMenuA));
        Phone.click(decks.findViewById(R.id.platineHeaderButtonTempoDeckA));
        Phone.pass(500);
        View slider = decks.findViewById(R.id.pitchSliderView);
        TextView diff = decks.findViewById(R.id.diff_pitch);
        float x = slider.getWidth() / 2f;
        float y = slider.getHeight() / 2f;

        Phone.touch(slider, MotionEvent.ACTION_DOWN, x, y);
        // Moving to twice the width overshoots the right edge, so the pitch holds at 1 + 0.08 =
        // 1.08; 128 × 0.08 = 10.24 BPM shows as +10.2.
        Phone.touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() * 2f, y);
        assertEquals(1.08f, SSDeck.getInstance().getPitch(0), 1e-4f);
        assertEquals("+10.2", diff.getText().toString());
        // Past the left edge the pitch stops at 1 − 0.08 = 0.92, with the same 10.24 BPM shown as
        // negative.
        Phone.touch(slider, MotionEvent.ACTION_MOVE, -slider.getWidth(), y);
        assertEquals(0.92f, SSDeck.getInstance().getPitch(0), 1e-4f);
        assertEquals("-10.2", diff.getText().toString());
        // near the middle the thumb snaps to the original tempo
        Phone.touch(slider, MotionEvent.ACTION_MOVE, x + slider.getWidth() * 0.02f, y);
        Phone.touch(slider, MotionEvent.ACTION_UP, x + slider.getWidth() * 0.02f, y);
        // Exact 1 with zero tolerance, so the snap leaves no remainder, and the text reads +0.0.
        assertEquals(1f, SSDeck.getInstance().getPitch(0), 0f);
        assertEquals("+0.0", diff.getText().toString());
    }
}
