package com.renvoza.core.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /**
     * In the device's music for deck B, the Albums tab opens the album's screen (the folder
     * "music" holds the three tracks, numbered); a track picked there goes to deck B and both
     * screens close with -10.
     */
    @Test
    public void albumsTrackGoesToTheDeckThatAsked() throws Exception {
        DeviceMusic.start();
        Activity library = DeviceMusic.openLibrary(1);
        DeviceMusic.tap(library, "Albums");
        Phone.frames(library, 500);
        DeviceMusic.tap(library, "music");
        Activity album = Phone.follow(library);
        Phone.frames(album, 500);
        assertEquals("[1, Electric Dawn, 00:12, 2, Midnight Groove, 00:12, 3, Ocean Drive, 00:12, music, Sunset Crew]",
                Phone.texts(album).toString());

        // The app takes one track load per 600 ms, counted from its start; a user is slower.
        Thread.sleep(600);
        DeviceMusic.tap(album, "Ocean Drive");
        assertEquals(-10, shadowOf(album).getResultCode());
        Phone.result(library, album);
        assertTrue(library.isFinishing());
        assertTrue(SSDeck.getInstance().isLoaded(1));
    }
}
