/*
 * Drives the decks screen at tablet size in Robolectric. Tapping deck B's add-song button moves to
 * the library screen with app mode 1. A track is then loaded on deck A and played, and its cue,
 * loop and tempo header menus are each opened and tapped or dragged. Every check reads deck A's
 * controller from the SSDeck singleton, so the assertions test engine state rather than views.
 */
package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tablet's deck headers: the add-song button of an empty deck and the menus of a loaded one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class PlatineTabletTest {

    /** Opens the header menu behind {@code button} and returns the menu {@code menu} of deck A. */
    private static View open(Activity decks, int button, int menu) {
        Phone.click(decks.findViewById(button));
        // Frames run between the click and the lookup, so the menu opened by the click is searched
        // for after it has had time to appear.
        Phone.frames(decks, 500);
        return decks.findViewById(menu);
    }

    @Test
    public void addSongOpensTheLibraryForItsDeckAndTheHeaderMenusReachTheEngine() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Phone.click(decks.findViewById(R.id.addsongb_B_IV));
        assertTrue(Phone.follow(decks) instanceof ExpertLibraryActivity);
        assertEquals(1, CoreState.getAppMode());

        Phone.load(decks, 0, 0);
        Phone.frames(decks, 500);
        // Deck id 0 is deck A; the first controller for that id is the one the cue, loop and pitch
        // checks read.
        SSDeckController deck = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        Phone.pass(1000);
        View cues = open(decks, R.id.platineHeaderButtonOpenMenuCueA, R.id.platineHeaderCueMenuViewA)
                .findViewById(R.id.cuesButton);
        // The start and end points are equal, so this drag works as a tap at 30% of the cue
        // button's width.
        Phone.drag(cues, cues.getWidth() * 0.3f, 10, cues.getWidth() * 0.3f, 10);
        // Cue positions are in samples, so 1.5 seconds at 44100 Hz is 66150 samples, with a
        // tolerance of a tenth of a second (4410 samples).
        assertEquals(1.5 * deck.getSampleRate(), deck.getCuePointForCueIndex(0), deck.getSampleRate() * 0.1);

        View loop = open(decks, R.id.platineHeaderButtonOpenMenuLoopA, R.id.platineHeaderLoopMenuViewA)
                .findViewById(R.id.loopButton);
        // A tap at 20% of the loop button's width must leave a loop active on deck A.
        Phone.drag(loop, loop.getWidth() * 0.2f, 10, loop.getWidth() * 0.2f, 10);
        assertTrue(deck.isLoopActive());

        View slider = open(decks, R.id.platineHeaderButtonOpenMenuTempoA, R.id.platineHeaderPitchMenuViewA)
                .findViewById(R.id.pitchSliderView);
        float y = slider.getHeight() / 2f;
        // The drag runs along the slider's vertical middle, from half to three quarters of its
        // width; a pitch above 1 means the track was sped up.
        Phone.drag(slider, slider.getWidth() / 2f, y, slider.getWidth() * 0.75f, y);
        assertTrue(deck.getPitch() > 1f);
    }
}
