/*
 * Picks the first playlist track for deck B after making every request for a path under /files/
 * fail, then checks the toast and the deck. The interceptor sits on the HTTP client of source 3's
 * API client, so other requests go through and only the file fetch breaks.
 */
package com.belberio.android.sdk.multisource.soundcloud.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudDownloadCallbackTest {

    /**
     * A SoundCloud track picked for deck B whose file can't be fetched (the network drops): the
     * decks screen says the track could not be downloaded, and the deck stays empty.
     */
    @Test
    public void aFailedDownloadShowsTheAppsErrorMessage() {
        // Opens the decks screen through the mix-right-now button, then the library and playlist
        // screens that pick for deck B.
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Activity[] screens = DeviceMusic.festivalEdmForDeckB(decks);
        Activity library = screens[0];
        Activity playlist = screens[1];
        // The first title of the device list is the one tapped below.
        String first = DeviceMusic.titles().get(0);
        ((SoundcloudSource) MultiSourceLibrary.getInstance().getSource(3)).getConnection().getApiClient()
                .getHttpClient().interceptors().add(chain -> {
            // Any path starting with /files/ fails as if the network dropped, and other requests
            // pass on unchanged.
            if (chain.request().httpUrl().encodedPath().startsWith("/files/")) {
                throw new IOException("network down");
            }
            return chain.proceed(chain.request());
        });

        DeviceMusic.tap(playlist, first);
        // Confirms the pick, then hands the playlist screen's result to the library screen by
        // hand.
        DeviceMusic.tap(playlist, "OK");
        Phone.result(library, playlist);
        // The toast is polled for until one exists, and only then is its text compared.
        assertTrue(Phone.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("The track could not be downloaded.", ShadowToast.getTextOfLatestToast());
        // Index 1 is deck B, which stays unloaded after the failed download.
        assertFalse(SSDeck.getInstance().isLoaded(1));
    }
}
