package com.renvoza.core.activities.library.soundcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudUserActivityTest {

    /**
     * Signed in to SoundCloud from deck B's library, the user opens a followed account from
     * Followings: its page shows its uploads and playlists; an upload picked there (streaming
     * over mobile data accepted) loads on deck B and the screens close with -10.
     */
    @Test
    public void followedAccountsPageListsItsUploadsAndOneLoads() throws Exception {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckB));
        Activity library = Phone.follow(decks);
        DeviceMusic.signInToSoundcloud(library);
        DeviceMusic.tap(library, "Followings");
        Phone.frames(library, 500);
        assertTrue(Phone.waitFor(() -> DeviceMusic.find(library, "Sunset Crew") != null));

        DeviceMusic.tap(library, "Sunset Crew");
        Activity user = Phone.follow(library);
        assertTrue(Phone.waitFor(() -> DeviceMusic.find(user, "Ocean Drive") != null));
        Phone.frames(user, 500);
        assertEquals("[Ocean Drive, Sunset Crew, 00:12, Best of Sunset Crew, 1 track, Sunset Crew, Tracks, Playlists, Favorites]",
                Phone.texts(user).toString());

        DeviceMusic.tap(user, "Ocean Drive");
        DeviceMusic.tap(user, "OK");
        assertEquals(-10, shadowOf(user).getResultCode());
        Phone.result(library, user);
        assertTrue(library.isFinishing());
        assertTrue(Phone.waitFor(() -> SSDeck.getInstance().isLoaded(1)));
        assertTrue(Phone.texts(decks).contains("Ocean Drive"));
    }
}
