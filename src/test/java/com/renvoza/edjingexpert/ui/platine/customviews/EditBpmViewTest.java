/*
 * Opens deck A's BPM editor from the spectrum options and sets up its GL renderer by hand. It then
 * checks the doubling and halving buttons: each disables only itself, and reset re-enables
 * multiply.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.widget.Button;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The BPM editor's buttons of deck A (track at 128 BPM). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class EditBpmViewTest {

    @Test
    public void doubledOrHalvedBpmLocksOnlyItsOwnButton() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        Phone.click(decks.findViewById(R.id.spectrumOptionsA).findViewById(R.id.editBpm_layout));
        Activity edit = Phone.follow(decks);
        // the phone's GL thread creates the spectrum's surface; the host has none
        GLSurfaceView.Renderer spectrum = ReflectionHelpers.getField(edit.findViewById(R.id.bpmedit), "mRenderer");
        spectrum.onSurfaceCreated(null, null);
        Button multiply = edit.findViewById(R.id.multiplyButton);
        Button divide = edit.findViewById(R.id.divideButton);

        Phone.click(multiply);
        // 100 ms lets the new BPM settle before the button states are read.
        Phone.pass(100);
        assertFalse(multiply.isEnabled());
        assertTrue(divide.isEnabled());

        // Reset comes first, so halving starts from 128 BPM rather than from the doubled 256.
        Phone.click(edit.findViewById(R.id.resetButton));
        Phone.pass(100);
        assertTrue(multiply.isEnabled());
        Phone.click(divide);
        Phone.pass(100);
        // After halving to 64, only divide is locked and multiply stays available.
        assertTrue(multiply.isEnabled());
        assertFalse(divide.isEnabled());
    }
}
