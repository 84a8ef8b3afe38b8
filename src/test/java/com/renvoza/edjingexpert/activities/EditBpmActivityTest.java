/*
 * Opens the BPM editor from deck A's spectrum options. It checks that doubling the BPM updates the
 * reset button's label, saves the value in the preload database under the loaded track's data id,
 * and applies when the track is loaded again; reset restores 128. The second test repeats the
 * doubling after a pause and resume of the editor. Both tests start from openEditor, which also
 * runs the spectrum renderer's surface setup by hand.
 */
package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.widget.Button;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.PreLoadDataUtils;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.database.PreLoadDatabaseHelper;
import com.renvoza.core.models.PreLoadData;
import com.renvoza.start.Phone;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The BPM editor of deck A, opened from its beat list option. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class EditBpmActivityTest {

    /**
     * Loads a track on deck A, taps the edit-BPM entry inside deck A's spectrum options and
     * returns the activity that tap starts.
     */
    private static Activity openEditor() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        Phone.click(decks.findViewById(R.id.spectrumOptionsA).findViewById(R.id.editBpm_layout));
        Activity edit = Phone.follow(decks);
        // the phone's GL thread creates the spectrum's surface; the host has none
        GLSurfaceView.Renderer spectrum = ReflectionHelpers.getField(edit.findViewById(R.id.bpmedit), "mRenderer");
        // Both arguments are passed as null, as no GL context exists here.
        spectrum.onSurfaceCreated(null, null);
        return edit;
    }

    @Test
    public void doubledBpmIsSavedForTheTrackAndResetToTheOriginal() {
        Activity edit = openEditor();
        Button reset = edit.findViewById(R.id.resetButton);
        String dataId = DeckManager.getInstance(edit).getLoadedTrack(0).getDataId();

        // The multiply button doubles the track's 128 BPM to 256; Phone.pass lets the update and
        // save happen before the label and database are read.
        Phone.click(edit.findViewById(R.id.multiplyButton));
        Phone.pass(100);

        // The reset button's label carries the current BPM on its second line, so it reads 256.0
        // after doubling and 128.0 after reset.
        assertEquals("RESET\n256.0", reset.getText().toString());
        PreLoadData saved = PreLoadDatabaseHelper.getInstance().getPreloadData(dataId);
        assertEquals(256f, PreLoadDataUtils.extractBpm(saved.jsonPreloadData), 0f);
        // the track loaded again takes the saved BPM
        DeckManager.getInstance(edit).loadTrack(1, DeckManager.getInstance(edit).getLoadedTrack(0), false);
        Phone.pass(500);
        assertEquals(256f, SSDeck.getInstance().getBpm(1), 0f);

        // Reset brings both the label and the saved BPM back to 128.
        Phone.click(reset);
        Phone.pass(100);
        assertEquals("RESET\n128.0", reset.getText().toString());
        assertEquals(128f, PreLoadDataUtils.extractBpm(PreLoadDatabaseHelper.getInstance().getPreloadData(dataId).jsonPreloadData), 0f);
    }

    /** After a pause and resume (another app shown over the editor), a doubled BPM still shows and is saved. */
    @Test
    public void doubledBpmShowsAfterThePauseAndResume() {
        Activity edit = openEditor();
        // Pause and resume run through the instrumentation on the same editor instance, before any
        // BPM change is made.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(edit);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(edit);

        Phone.click(edit.findViewById(R.id.multiplyButton));
        Phone.pass(100);

        assertEquals("RESET\n256.0", ((Button) edit.findViewById(R.id.resetButton)).getText().toString());
        String dataId = DeckManager.getInstance(edit).getLoadedTrack(0).getDataId();
        assertEquals(256f, PreLoadDataUtils.extractBpm(PreLoadDatabaseHelper.getInstance().getPreloadData(dataId).jsonPreloadData), 0f);
    }
}
