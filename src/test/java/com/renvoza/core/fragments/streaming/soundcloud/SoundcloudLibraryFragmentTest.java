package com.renvoza.core.fragments.streaming.soundcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoundcloudLibraryFragmentTest {

    /**
     * Deck B's empty play button opens the library; the user picks SoundCloud in the drawer, signs
     * in from its header (the sign-in page hands the app a code for the account's tokens) and
     * the library shows the account's lists; in Tracks they pick an upload, accept streaming over
     * mobile data, and the track downloads through the source and loads on deck B; its play and
     * pause there are reported to SoundCloud.
     */
    @Test
    public void signsInListsTheAccountsTracksAndLoadsOneOnTheDeckThatAsked() throws Exception {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckB));
        Activity library = Phone.follow(decks);
        DeviceMusic.signInToSoundcloud(library);
        DeviceMusic.tap(library, "Tracks");
        Phone.frames(library, 500);
        assertTrue(Phone.waitFor(() -> DeviceMusic.find(library, "Electric Dawn") != null));
        assertNotNull(DeviceMusic.find(library, "Midnight Groove"));

        DeviceMusic.tap(library, "Midnight Groove");
        DeviceMusic.tap(library, "OK");
        assertTrue(library.isFinishing());
        assertEquals(-10, shadowOf(library).getResultCode());
        assertTrue(Phone.waitFor(() -> SSDeck.getInstance().isLoaded(1)));
        assertTrue(Phone.texts(decks).contains("Midnight Groove"));
        // the engine read the stored file through the key it was encrypted with: its 12 s
        assertEquals(12, SSDeck.getInstance().getTotalNumberFrames(1) / SSDeck.getInstance().getSampleRate(1), 0.1);

        // its play and its pause go back to SoundCloud
        List<String> beacons = new CopyOnWriteArrayList<>();
        ((SoundcloudSource) MultiSourceLibrary.getInstance().getSource(3)).getConnection().getApiClient()
                .getHttpClient().interceptors().add(chain -> {
            beacons.add(chain.request().httpUrl().encodedPath() + "?"
                    + chain.request().httpUrl().encodedQuery().replaceAll("&ts=.*", ""));
            return chain.proceed(chain.request());
        });
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckB));
        assertTrue(Phone.waitFor(() -> beacons.size() == 1));
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckB));
        assertTrue(Phone.waitFor(() -> beacons.size() == 2));
        assertEquals(Arrays.asList("/tracks/soundcloud%3Atracks%3A2/beacon?action=play",
                "/tracks/soundcloud%3Atracks%3A2/beacon?action=pause"), beacons);
    }
}
