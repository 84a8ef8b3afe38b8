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
public class ArtistActivityTest {

    /**
     * In the device's music for deck B, the Artists tab opens the artist's screen with their
     * album and its tracks; a track picked there goes to deck B and both screens close with -10.
     */
    @Test
    public void artistsTrackGoesToTheDeckThatAsked() throws Exception {
        DeviceMusic.start();
        Activity library = DeviceMusic.openLibrary(1);
        DeviceMusic.tap(library, "Artists");
        Phone.frames(library, 500);
        DeviceMusic.tap(library, "Night Owls");
        Activity artist = Phone.follow(library);
        Phone.frames(artist, 500);
        assertEquals("[music, 1, Electric Dawn, 00:12, 2, Midnight Groove, 00:12, 3, Ocean Drive, 00:12, Night Owls]",
                Phone.texts(artist).toString());

        // The app takes one track load per 600 ms, counted from its start; a user is slower.
        Thread.sleep(600);
        DeviceMusic.tap(artist, "Midnight Groove");
        assertEquals(-10, shadowOf(artist).getResultCode());
        Phone.result(library, artist);
        assertTrue(library.isFinishing());
        assertTrue(SSDeck.getInstance().isLoaded(1));
    }
}
