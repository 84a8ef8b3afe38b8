/*
 * Walks from the decks through the library's folder browser to a file in the storage's Music
 * folder, and checks that tapping the file closes the browser and loads that track on deck 0.
 */
package com.renvoza.core.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.edjingexpert.config.TestRenvozaApplication;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class FolderNavigationActivityTest {

    /** The screen opens in the phone's one storage; a file of the music folder there loads on the deck. */
    @Test
    public void audioFileOfTheStorageIsLoadedOnTheDeck() throws Exception {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Activity library = DeviceMusic.myMusic(decks);
        shadowOf(library).clickMenuItem(R.id.T2);
        Activity folders = Phone.follow(library);
        // The browser starts at the single storage root, listing it and its Music folder.
        assertEquals("[storage, Music]", Phone.texts(folders).toString());
        DeviceMusic.tap(folders, "Music");
        DeviceMusic.tap(folders, TestRenvozaApplication.MUSIC.getName());
        // Each file row shows its file name followed by a More label.
        assertEquals("[music, Night Owls - Electric Dawn.wav, More, Night Owls - Midnight Groove.wav, More,"
                + " Sunset Crew - Ocean Drive.wav, More]", Phone.texts(folders).toString());

        // The app takes one track load per 600 ms, counted from its start; a user is slower.
        Thread.sleep(600);
        DeviceMusic.tap(folders, "Sunset Crew - Ocean Drive.wav");

        // The browser finishes on the tap itself; the deck is checked only after Phone.idle.
        assertTrue(folders.isFinishing());
        Phone.idle();
        assertTrue(SSDeck.getInstance().isLoaded(0));
        String loaded = DeckManager.getInstance(decks).getLoadedTrack(0).getTrackName();
        // Only containment is required, so the check holds whether or not the loaded name keeps
        // the artist prefix and extension.
        assertTrue(loaded, loaded.contains("Ocean Drive"));
    }
}
