package com.renvoza.core.fragments.streaming.soundcloud;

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
public class SoundcloudFreePlaylistFragmentTest {

    /**
     * Not signed in, the user picks SoundCloud in deck B's library: its built-in playlists show;
     * one opens on the music folder's tracks, and a track picked there (streaming over mobile data
     * accepted) loads on deck B and plays.
     */
    @Test
    public void aBuiltInPlaylistOpensOnItsTracksAndOnePlaysBeforeSignIn() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Activity[] screens = DeviceMusic.festivalEdmForDeckB(decks);
        Activity library = screens[0];
        Activity playlist = screens[1];
        String first = DeviceMusic.titles().get(0);
        assertTrue(Phone.texts(playlist).containsAll(DeviceMusic.titles()));

        DeviceMusic.tap(playlist, first);
        DeviceMusic.tap(playlist, "OK");
        assertEquals(-10, shadowOf(playlist).getResultCode());
        Phone.result(library, playlist);
        assertTrue(Phone.waitFor(() -> SSDeck.getInstance().isLoaded(1)));
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckB));
        assertTrue(SSDeck.getInstance().isPlaying(1));
    }
}
