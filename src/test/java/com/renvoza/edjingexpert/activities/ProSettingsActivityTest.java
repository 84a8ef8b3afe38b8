/*
 * Exercises the settings screen reached through the third option of the decks screen's menu. Each
 * test taps entries by their shown text and checks where a choice lands: the default
 * SharedPreferences, the SSDeck and SSTurntable singletons, or the activities and intents the
 * screen starts. open() returns a fresh settings activity over decks started from the
 * mix-right-now button. titles() joins the local source's track names so that a rescan can be
 * polled for.
 */
package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderClient;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import app.local.source.LocalMediaSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.edjingexpert.utils.ffmpeg.FFmpegLoaderActivity;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.HostMediaStore;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** The settings, opened from the decks screen's options menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ProSettingsActivityTest {

    @Test
    public void keyLockEntrySetsThePitchModeOfBothDecks() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        PlatineActivityTest.chooseOption(decks, 3);
        Activity settings = Phone.follow(decks);
        String key = settings.getString(R.string.prefKeyPitchLockDefault);
        // Key lock starts on: the stored flag reads true even though the default passed here is
        // false.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, false));

        DeviceMusic.tap(settings, "Key lock");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, true));
        // One tap stores false and sets the pitch mode of both decks, 0 and 1, to 1.
        assertEquals(1, SSDeck.getInstance().getPitchMode(0));
        assertEquals(1, SSDeck.getInstance().getPitchMode(1));

        DeviceMusic.tap(settings, "Key lock");
        // A second tap puts both decks back to pitch mode 2.
        assertEquals(2, SSDeck.getInstance().getPitchMode(0));
        assertEquals(2, SSDeck.getInstance().getPitchMode(1));
    }

    @Test
    public void deckEntriesAreStoredAndReachBothDecks() {
        Activity settings = open();
        // Each entry is tapped once from its default state. The checks below show that the three
        // on-beat entries and freeze turn off while slip scratch turns on.
        for (String entry : new String[]{"Cue on beat", "Loop on beat", "Seek on beat", "Slip scratch", "Freeze on beat"}) {
            Phone.setting(settings, entry);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertFalse(prefs.getBoolean(settings.getString(R.string.prefKeyCueOnBeat), true));
        assertFalse(prefs.getBoolean(settings.getString(R.string.prefKeyLoopOnBeat), true));
        assertFalse(prefs.getBoolean(settings.getString(R.string.prefKeySeekOnBeat), true));
        assertTrue(prefs.getBoolean(settings.getString(R.string.prefKeySlip), false));
        assertFalse(prefs.getBoolean(settings.getString(R.string.prefKeyFreezeBeatScale), true));
        SSDeck deck = SSDeck.getInstance();
        // Both decks must carry every stored value. The cue jump mode is read at cue index 3 and
        // at the first index of the freeze cue range, and slip scratch shows as scratch mode 2.
        for (int d = 0; d < 2; d++) {
            assertEquals(1, deck.getCueJumpModeForCueIndex(d, 3));
            assertEquals(1, deck.getLoopJumpMode(d));
            assertEquals(1, deck.getSeekMode(d));
            assertEquals(2, deck.getScratchMode(d));
            assertEquals(1, deck.getCueJumpModeForCueIndex(d, SSDeck.getFreezeCueRangeMin()));
        }
    }

    @Test
    public void preCueingAndAutomixShowTheLimitedVersion() {
        Activity settings = open();
        Phone.setting(settings, "Pre-cueing");
        // In this edition, pre-cueing shows a notice instead of turning on.
        assertNotNull(DeviceMusic.find(settings, "This feature is not part of this version."));
        DeviceMusic.tap(settings, "Learn more");
        // Learn more starts a view intent whose data ends with the feature's name.
        Intent upsell = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upsell.getAction());
        assertTrue(upsell.getDataString().endsWith("precueing"));
        // The split preference stays false and the turntable does not render pre-cueing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(settings.getString(R.string.prefKeySplit), true));
        assertFalse(SSTurntable.getInstance().isPrecueingRenderingOn());

        // Automix opens a prompt to sync the decks; Cancel dismisses it, so the text can no longer
        // be found.
        Phone.setting(settings, "Automix");
        assertNotNull(DeviceMusic.find(settings, "Sync the decks"));
        DeviceMusic.tap(settings, "Cancel");
        assertNull(DeviceMusic.find(settings, "Sync the decks"));
    }

    /** The loading screen gives the engine, at the next start, the curve stored under prefKeyCrossfaderCurves. */
    @Test
    public void crossfaderCurveChosenIsShownAndKeptForTheNextStart() {
        Activity settings = open();
        Phone.setting(settings, "Crossfader");
        // The Crossfader entry opens a dialog whose list is looked up by the platform's list id;
        // its first item leads to the curve chooser activity.
        ListView screen = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        screen.performItemClick(null, 0, 0);
        Phone.idle();
        Activity curves = Phone.follow(settings);
        DeviceMusic.tap(curves, "Curve 3: constant power");
        // Picking a curve finishes the chooser by itself, and its result goes back to settings
        // before the checks run.
        assertTrue(curves.isFinishing());
        Phone.result(settings, curves);

        // Curve 3 reaches the turntable as mode 3, appears on the settings screen and is stored as
        // 3. The default of 1 would be read if nothing had been stored.
        assertEquals(3, SSTurntable.getInstance().getCrossfaderMode());
        assertNotNull(DeviceMusic.find(settings, "Curve 3: constant power"));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(settings)
                .getInt(settings.getString(R.string.prefKeyCrossfaderCurves), 1));
    }

    @Test
    public void replayTheTutorialRestartsItOnTheDecks() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        PlatineActivityTest.chooseOption(decks, 3);
        Activity settings = Phone.follow(decks);
        Phone.setting(settings, "Replay the tutorial");
        // Replay finishes settings; once its result reaches the decks and 1500 ms of frames pass,
        // the tutorial's first-step texts are shown.
        assertTrue(settings.isFinishing());
        Phone.result(decks, settings);
        Phone.frames(decks, 1500);

        List<String> texts = Phone.texts(decks);
        assertTrue(texts.toString(), texts.contains("First Steps"));
        assertTrue(texts.contains("Tap here to play deck A."));
    }

    @Test
    public void decoderAndHelpEntriesOpenTheirScreens() {
        Activity settings = open();
        Phone.setting(settings, "Audio decoder");
        assertTrue(Phone.follow(settings) instanceof FFmpegLoaderActivity);
        // Each pair is an entry's title and the address its web screen must have loaded last.
        String[][] pages = {{"Help", "https://example.com/community"}, {"FAQ", "https://example.com/about"},
                {"Terms of use", "https://example.com/terms"}};
        for (String[] page : pages) {
            Phone.setting(settings, page[0]);
            WebView web = Phone.follow(settings).findViewById(R.id.j7);
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
        }
        Phone.setting(settings, "Support center");
        assertTrue(Phone.texts(Phone.follow(settings)).contains("Your question"));

        Phone.setting(settings, "Website");
        // Website starts an intent whose data is checked directly, with no web screen involved.
        assertEquals("https://example.com/facebook", shadowOf(settings).getNextStartedActivity().getDataString());
        Phone.setting(settings, "Contact us");
        // The started intent carries the mail intent in its EXTRA_INTENT extra, with the subject
        // Feedback.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void dataEntriesRescanResetAndDelete() throws Exception {
        Activity settings = open();
        // The first file of the test music folder is copied under a new name into a temporary
        // folder. It is then added to the host media store through the media provider, so the
        // library should only see it after a rescan.
        File folder = Files.createTempDirectory("music").toFile();
        File added = new File(folder, "Test Band - New Arrival.wav");
        Files.copy(new File("src/test/resources/music").listFiles()[0].toPath(), added.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        ContentProviderClient media = settings.getContentResolver().acquireContentProviderClient("media");
        ((HostMediaStore) media.getLocalContentProvider()).add(added);
        media.close();
        Phone.setting(settings, "Clear the cache");
        // Clearing the cache triggers the rescan; the wait polls the joined titles until the new
        // track's title appears.
        assertTrue(Phone.waitFor(() -> titles().contains("New Arrival")));

        // Slip scratch and Loop on beat are first moved off their defaults, so the checks show
        // that the reset restores slip off (scratch mode 1) and loop on beat on (loop jump mode
        // 2).
        Phone.setting(settings, "Slip scratch");
        Phone.setting(settings, "Loop on beat");
        Phone.setting(settings, "Reset the settings");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertFalse(prefs.getBoolean(settings.getString(R.string.prefKeySlip), true));
        assertTrue(prefs.getBoolean(settings.getString(R.string.prefKeyLoopOnBeat), false));
        assertEquals(1, SSDeck.getInstance().getScratchMode(0));
        assertEquals(2, SSDeck.getInstance().getLoopJumpMode(1));

        List<Track> tracks = ((LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0)).getAllTracks(0).getResultList();
        // A local track is queued so that the deletion has a queue to empty.
        QueueManager.getInstance().addTrack(tracks.get(0));
        Phone.setting(settings, "Delete all data");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(QueueManager.getInstance().getTracks().isEmpty());
        // The Track object fetched before the deletion reads a BPM of 0 afterwards.
        assertEquals(0f, tracks.get(0).getBPM(), 0f);
    }

    /**
     * Starts the decks from the mix-right-now button and follows the menu's third option to the
     * settings activity.
     */
    private static Activity open() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        PlatineActivityTest.chooseOption(decks, 3);
        return Phone.follow(decks);
    }

    /**
     * Joins every track name from the first listing of source 0, each followed by '|' (for example
     * "A|B|"), so that a contains check can look for one title.
     */
    private static String titles() {
        StringBuilder titles = new StringBuilder();
        for (Track track : ((LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0)).getAllTracks(0).getResultList()) {
            titles.append(track.getTrackName()).append('|');
        }
        return titles.toString();
    }
}
