/*
 * Opens deck A's header menu pages and checks that their pads reach the deck controller. A hot cue
 * tap sets a cue at the play position, and a second tap jumps back to it. The loop button sets a
 * loop of the length it shows.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The phone header's menu pages of deck A, opened from its pull-down menu as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class HeaderMenuPagesTest {

    /**
     * Each tap is followed by 300 frames, so the menu and then the page have drawn before their
     * views are looked up.
     */
    private static void openPage(Activity decks, int button) {
        Phone.click(decks.findViewById(R.id.platineHeaderButtonOpenMenuA));
        Phone.frames(decks, 300);
        Phone.click(decks.findViewById(button));
        Phone.frames(decks, 300);
    }

    @Test
    public void hotCueIsSetWhilePlayingThenJumpedTo() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        SSDeckController deck = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        openPage(decks, R.id.platineHeaderButtonCueDeckA);
        View pads = decks.findViewById(R.id.cuesButton);
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        Phone.pass(1000);

        // Equal start and end points make the drag a tap, at 30% of the width and 10 px down.
        Phone.drag(pads, pads.getWidth() * 0.3f, 10, pads.getWidth() * 0.3f, 10);
        double cue = deck.getCuePointForCueIndex(0);
        // After about one second of play, the cue sits near sampleRate samples; at 44100 Hz that
        // is 44100, with 4410 of slack.
        assertEquals(deck.getSampleRate(), cue, deck.getSampleRate() * 0.1);
        Phone.pass(2000);
        Phone.drag(pads, pads.getWidth() * 0.3f, 10, pads.getWidth() * 0.3f, 10);

        // Two seconds later, the same pad returns the read position to the cue, within 5% of a
        // second.
        assertEquals(cue, deck.getReadPosition(), deck.getSampleRate() * 0.05);
    }

    @Test
    public void loopOfTheShownLengthIsSet() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        SSDeckController deck = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        openPage(decks, R.id.platineHeaderButtonLoopDeckA);
        View loop = decks.findViewById(R.id.loopButton);

        Phone.drag(loop, loop.getWidth() * 0.2f, 10, loop.getWidth() * 0.2f, 10);

        assertTrue(deck.isLoopActive());
        // the button shows "8": eight beats of the track's 128 BPM
        assertEquals(8 * 60 / 128.0 * deck.getSampleRate(), deck.getLoopOut() - deck.getLoopIn(), 1);
    }
}
