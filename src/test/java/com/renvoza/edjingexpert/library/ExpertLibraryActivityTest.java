package com.renvoza.edjingexpert.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.core.receivers.PlatineReceiver;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpertLibraryActivityTest {

    /**
     * Deck B's empty play button opens the library (PlatineActivity.launchLibraryActivity); the
     * user picks the device's music in the drawer and a track: the library closes with -10 and the
     * track reaches deck B's view (PlatineActivity's receiver) and the engine.
     */
    @Test
    public void pickedTrackGoesToTheDeckThatAsked() throws Exception {
        DeviceMusic.start();
        List<String> added = new ArrayList<>();
        PlatineReceiver.registerPlatineReceiver(new PlatineReceiver(RuntimeEnvironment.getApplication()) {
            @Override
            public void onTrackAddedToDeck(int deck, String title, String artist, String cover,
                                           double duration, String trackId, boolean play, boolean isLocal,
                                           boolean isSoundCloud) {
                added.add(deck + " " + title + " " + artist + " " + isLocal);
            }
        });
        CoreState.setAppMode(1);
        CoreState.setEnabled(true);
        Activity library = Phone.launch(ExpertLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpertLibraryActivity.class));
        DrawerLayout drawer = library.findViewById(R.id.f2);
        drawer.openDrawer(GravityCompat.START, false);
        DeviceMusic.tap(library, "My music");
        drawer.closeDrawer(GravityCompat.START, false);
        Phone.pass(500);
        assertTrue(Phone.texts(library).toString().contains(
                "Electric Dawn, Night Owls, 00:12, Midnight Groove, Night Owls, 00:12, Ocean Drive, Sunset Crew"));

        // The app takes one track load per 600 ms, counted from its start; a user is slower.
        Thread.sleep(600);
        DeviceMusic.tap(library, "Midnight Groove");

        assertTrue(library.isFinishing());
        assertEquals(-10, shadowOf(library).getResultCode());
        Phone.idle();
        assertEquals("[1 Midnight Groove Night Owls true]", added.toString());
        assertTrue(SSDeck.getInstance().isLoaded(1));
    }
}
