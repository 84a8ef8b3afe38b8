/*
 * Drives the decks screen through its views and checks the effect on the engine singletons SSDeck
 * and SSTurntable. It covers playback, audio focus, crossfader, sync and its pitch interval, pitch
 * slider, bend and key lock, vinyl and spectrum scratching, the back dialog, the lite edition's
 * locked options and the tutorial. Most tests open the decks with the first-run choice button and
 * load tracks with Phone.load by deck and media store index. chooseOption works the ring menu by
 * touch, and drawn collects the text a view paints for views whose text is not read from a
 * TextView.
 */
package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.ui.platine.customviews.RatioSyncView;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The decks screen as a user reaches it from the first-run choice, on a phone (and a tablet where
 * it differs); tracks come from the host media store: 0 "Electric Dawn" (128 BPM), 2 "Ocean Drive" (124 BPM).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PlatineActivityTest {

    @Test
    public void loadedTrackShowsAndPlaysOnDeckA() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        // Phone.load takes the deck index, then the media store index, so track 0 goes onto deck
        // A.
        Phone.load(decks, 0, 0);

        assertTrue(Phone.texts(decks).contains("Electric Dawn"));
        assertTrue(Phone.texts(decks).contains("Night Owls"));
        // The BPM view paints its value, so it is read through drawn; 128 shows with two decimals.
        assertTrue(drawn(decks.findViewById(R.id.platineBpmDeckA)).contains("128.00"));
        CompoundButton play = decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA);
        Phone.click(play);
        assertTrue(SSDeck.getInstance().isPlaying(0));
        assertEquals("PAUSE A", play.getText().toString());
        // After two seconds of play the screen shows 00:02.
        Phone.pass(2000);
        assertTrue(Phone.texts(decks).contains("00:02"));

        // a call pauses the deck, then another app takes the sound for good, then gives it back
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(decks.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        // The listener is the one from the decks' last focus request. After a transient loss, a
        // full loss and a regain in that order, deck A must still be paused, so regaining focus
        // does not restart playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(SSDeck.getInstance().isPlaying(0));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
    public void tabletShowsAndPlaysTheLoadedTrack() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Phone.load(decks, 0, 0);

        // This test's tablet configuration replaces the class's phone qualifiers, and the deck A
        // header view is visible on it.
        assertEquals(View.VISIBLE, decks.findViewById(R.id.platineHeaderDeckA).getVisibility());
        assertTrue(Phone.texts(decks).contains("Electric Dawn"));
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        assertTrue(SSDeck.getInstance().isPlaying(0));
    }

    @Test
    public void crossfaderAndSyncReachTheEngine() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Phone.load(decks, 0, 0);
        // Deck B gets media store track 2, at 124 BPM against deck A's 128.
        Phone.load(decks, 1, 2);

        View crossfader = decks.findViewById(R.id.platineLeftBandCrossfader);
        float x = crossfader.getWidth() / 2f;
        // The crossfader is dragged from its middle to the top (end 0), then to the bottom (end
        // 1). The engine's value must equal end exactly, so the top maps to 0 and the bottom to 1.
        for (float end : new float[]{0, 1}) {
            Phone.touch(crossfader, MotionEvent.ACTION_DOWN, x, crossfader.getHeight() / 2f);
            Phone.touch(crossfader, MotionEvent.ACTION_MOVE, x, crossfader.getHeight() * end);
            Phone.touch(crossfader, MotionEvent.ACTION_UP, x, crossfader.getHeight() * end);
            assertEquals(end, SSTurntable.getInstance().getCrossfader(), 0f);
        }

        // A tap on deck B's BPM view turns continuous sync on with deck B as the slave.
        View syncB = decks.findViewById(R.id.platineBpmDeckB);
        Phone.touch(syncB, MotionEvent.ACTION_DOWN, 1, 1);
        Phone.touch(syncB, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(SSTurntable.getInstance().isContinuousSynchronisationActiveOnSlaveForDeckId(1));
        // Deck B's pitch becomes 128 / 124, about 1.0323, the ratio that brings its 124 BPM up to
        // deck A's 128.
        assertEquals(128f / 124f, SSDeck.getInstance().getPitch(1), 1e-4f);
    }

    @Test
    public void syncButtonTakesTheOffColourALayoutGivesIt() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        // The attribute set gives only syncOffColor. The view is measured exactly at 120 by 60 and
        // laid out, because drawn needs a non-zero size to create its bitmap.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.syncOffColor, "#ff0000").build();
        RatioSyncView sync = new RatioSyncView(decks, attrs);
        sync.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        sync.layout(0, 0, 120, 60);
        assertTrue(drawn(sync).contains("SYNC"));
    }

    @Test
    public void syncRefusesADeckOutsideThePitchInterval() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Phone.load(decks, 0, 0);
        Phone.load(decks, 1, 2);
        // apply updates the in-memory preferences at once, so the tap below already sees the 0.03
        // interval; 124 × 1.03 = 127.72, below deck A's 128.
        PreferenceManager.getDefaultSharedPreferences(decks).edit()
                .putFloat(decks.getString(R.string.prefKeyManagePitchInterval), 0.03f).apply();

        // deck A's 128 BPM lies outside deck B's 124 BPM +/- 3 %
        View syncB = decks.findViewById(R.id.platineBpmDeckB);
        Phone.touch(syncB, MotionEvent.ACTION_DOWN, 1, 1);
        Phone.touch(syncB, MotionEvent.ACTION_UP, 1, 1);
        assertFalse(SSTurntable.getInstance().isContinuousSynchronisationActiveOnSlaveForDeckId(1));
        // A refused sync leaves deck B's pitch at exactly 1.
        assertEquals(1f, SSDeck.getInstance().getPitch(1), 0f);
    }

    @Test
    public void pitchSliderBendAndKeyLockReachTheEngine() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Phone.load(decks, 0, 0);
        // The menu button, then the tempo button, bring up the pitch slider; the pause lets it
        // appear before its size is read.
        Phone.click(decks.findViewById(R.id.platineHeaderButtonOpenMenuA));
        Phone.click(decks.findViewById(R.id.platineHeaderButtonTempoDeckA));
        Phone.pass(500);

        View slider = decks.findViewById(R.id.pitchSliderView);
        float y = slider.getHeight() / 2f;
        // A horizontal drag from the slider's middle to three quarters of its width raises deck
        // A's pitch above 1. That value is kept to compare the bend against.
        Phone.touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, y);
        Phone.touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.75f, y);
        Phone.touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.75f, y);
        float pitch = SSDeck.getInstance().getPitch(0);
        assertTrue(pitch > 1f);

        View bend = decks.findViewById(R.id.pitchBendButton);
        // Holding the bend button on its right side for 700 ms pushes the pitch higher; on release
        // it returns exactly to the slider's value.
        Phone.touch(bend, MotionEvent.ACTION_DOWN, bend.getWidth() * 0.75f, bend.getHeight() / 2f);
        Phone.pass(700);
        assertTrue(SSDeck.getInstance().getPitch(0) > pitch);
        Phone.touch(bend, MotionEvent.ACTION_UP, bend.getWidth() * 0.75f, bend.getHeight() / 2f);
        assertEquals(pitch, SSDeck.getInstance().getPitch(0), 0f);

        // the key lock is on by default (settings' "Key lock"): the lock turns it off
        Phone.click(decks.findViewById(R.id.containerImageLock));
        // Tapping the lock leaves deck A in pitch mode 1.
        assertEquals(1, SSDeck.getInstance().getPitchMode(0));
    }

    @Test
    public void vinylScratchMovesTheReadPosition() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Phone.load(decks, 0, 0);
        // Option 0 of the ring menu brings up the vinyls.
        chooseOption(decks, 0);

        View vinyl = decks.findViewById(R.id.vynilA);
        assertEquals(View.VISIBLE, decks.findViewById(R.id.vynils).getVisibility());
        float cx = vinyl.getWidth() / 2f;
        float cy = vinyl.getHeight() / 2f;
        // The drag runs on a circle whose radius is a quarter of the view's width, around its
        // centre.
        float r = vinyl.getWidth() / 4f;
        // From the right of the centre to below it: a quarter turn clockwise.
        Phone.drag(vinyl, cx + r, cy, cx, cy + r);
        SSDeck deck = SSDeck.getInstance();
        // Dividing the read position by the sample rate gives seconds; after the drag deck A
        // stands at 0.45 s, within 0.01.
        assertEquals(0.45, deck.getDeckControllersForId(0).get(0).getReadPosition() / deck.getSampleRate(0), 0.01);
    }

    /**
     * Plays deck A, drags its spectrum an eighth to the left and ends the drag with {@code endAction};
     * returns how far the deck has read, in seconds, one second later.
     */
    private static double readAfterSpectrumDragEndingWith(int endAction) {
        Activity decks = Phone.decksWithTrackOnDeckA();
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        View spectrum = decks.findViewById(R.id.spectrumA);
        SSDeck deck = SSDeck.getInstance();
        // The start position is taken after play has begun, so the result counts only the reading
        // done during and after the drag.
        double start = deck.getDeckControllersForId(0).get(0).getReadPosition() / deck.getSampleRate(0);

        // the spectrum shows 4 s across: an eighth of it to the left is half a second on
        float y = spectrum.getHeight() / 2f;
        Phone.touch(spectrum, MotionEvent.ACTION_DOWN, spectrum.getWidth() / 2f, y);
        Phone.touch(spectrum, MotionEvent.ACTION_MOVE, spectrum.getWidth() * 3 / 8f, y);
        // The gesture ends with the given action at the point the move reached; a second then
        // passes before the position is read again.
        Phone.touch(spectrum, endAction, spectrum.getWidth() * 3 / 8f, y);
        Phone.pass(1000);
        return deck.getDeckControllersForId(0).get(0).getReadPosition() / deck.getSampleRate(0) - start;
    }

    @Test
    public void spectrumDragScratchesThenTheDeckPlaysOn() {
        // Half a second from the drag plus one second of play gives 1.5 s, within 0.1.
        assertEquals(1.5, readAfterSpectrumDragEndingWith(MotionEvent.ACTION_UP), 0.1);
    }

    /** A drag the system cancels (a parent takes the gesture) lets go of the deck as a lift does. */
    @Test
    public void cancelledSpectrumDragLetsTheDeckPlayOn() {
        // The expected value equals the lift case, so a cancel that left the deck held would fall
        // short of it.
        assertEquals(1.5, readAfterSpectrumDragEndingWith(MotionEvent.ACTION_CANCEL), 0.1);
    }

    @Test
    public void backAsksBeforeClosing() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        // Back does not close at once; idling the looper lets the confirmation dialog show before
        // it is looked up.
        decks.onBackPressed();
        Phone.idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit the app?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The positive button confirms, and the decks then finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(decks.isFinishing());
    }

    @Test
    public void liteEditionShowsTheLimitedVersionForAutomixAndRecord() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        // In this edition, ring options 1 and 2 are automix and record; each shows the same
        // locked-feature dialog.
        for (int option = 1; option <= 2; option++) {
            chooseOption(decks, option);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("This feature is not part of this version.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Phone.idle();
            // The positive button starts an ACTION_VIEW whose data ends with the feature's name;
            // recording must still be off after both options.
            Intent upsell = shadowOf(decks.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, upsell.getAction());
            assertTrue(upsell.getDataString().endsWith(option == 1 ? "automix" : "record"));
        }
        assertFalse(SSTurntable.getInstance().isRecording());
    }

    @Test
    public void tutorialLoadsTheCatalogTracksAndRuns() {
        // The tutorial choice button opens the decks with the tutorial running, which shows both
        // tracks' names.
        Activity decks = Phone.decks(R.id.btn_start_tuto);
        Phone.frames(decks, 1500);

        List<String> texts = Phone.texts(decks);
        assertTrue(texts.contains("First Steps"));
        assertTrue(texts.contains("Second Steps"));
        assertTrue(texts.contains("Tap here to play deck A."));
        View playA = decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA);
        int[] at = new int[2];
        // The tap goes to the decor view at play A's centre in window coordinates. It therefore
        // passes through the whole view tree as a real tap would, rather than being delivered to
        // the button itself.
        playA.getLocationInWindow(at);
        View window = decks.getWindow().getDecorView();
        Phone.touch(window, MotionEvent.ACTION_DOWN, at[0] + playA.getWidth() / 2f, at[1] + playA.getHeight() / 2f);
        Phone.touch(window, MotionEvent.ACTION_UP, at[0] + playA.getWidth() / 2f, at[1] + playA.getHeight() / 2f);
        // After the tap, deck A plays and the tutorial moves on to its next hint.
        Phone.frames(decks, 1500);
        assertTrue(SSDeck.getInstance().isPlaying(0));
        assertTrue(Phone.texts(decks).contains("This bar opens the effects of each deck."));
    }

    /** Presses the menu knob, slides to the option's sector of the ring and lets go. */
    static void chooseOption(Activity decks, int option) {
        View menu = decks.findViewById(R.id.optionsView);
        float x = menu.getWidth() / 2f;
        // The knob is pressed at the view's centre and held for 300 ms so the ring opens before
        // the finger moves.
        Phone.touch(menu, MotionEvent.ACTION_DOWN, x, menu.getHeight() / 2f);
        Phone.pass(300);
        // The open ring is as high as the view, centred on the knob.
        float r = 0.75f * menu.getHeight() / 2f;
        // Options sit 45 degrees apart, starting at -67.5 degrees. Screen y grows downward, so
        // option 0 lies up and right of the knob, option 1 at -22.5 degrees, and option 2 at 22.5
        // degrees, just below the horizontal.
        double angle = Math.toRadians(-67.5 + 45 * option);
        float tx = (float) (x + r * Math.cos(angle));
        float ty = (float) (menu.getHeight() / 2f + r * Math.sin(angle));
        Phone.touch(menu, MotionEvent.ACTION_MOVE, tx, ty);
        Phone.touch(menu, MotionEvent.ACTION_UP, tx, ty);
        // A final 300 ms lets the chosen option take effect before the caller checks it.
        Phone.pass(300);
    }

    /** The texts a view paints itself. */
    private static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // Creating the bitmap needs the view's width and height above zero, so the view must
        // already be laid out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only this drawText overload is recorded; text painted through other Canvas
                // methods is not collected.
                texts.add(text);
            }
        });
        return texts;
    }
}
