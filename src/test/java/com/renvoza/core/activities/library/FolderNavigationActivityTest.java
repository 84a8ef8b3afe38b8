package com.renvoza.core.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.receivers.PlatineReceiver;
import com.renvoza.edjingexpert.config.TestRenvozaApplication;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderNavigationActivityTest {

    /** The host has no storage path the screen knows: it opens on its root of storages. */
    @Test
    public void opensOnTheRootOfStoragesWhenNoneIsFound() {
        DeviceMusic.start();
        Activity folders = Phone.launch(FolderNavigationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FolderNavigationActivity.class));
        assertEquals("[root, This folder has no audio file]", Phone.texts(folders).toString());
    }

    @Test
    public void audioFileTappedIsLoadedOnTheDeck() throws Exception {
        DeviceMusic.start();
        // The screen reopens the folder loaded last.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("FolderNavigationActivity.Keys.KEY_LAST_DIRECTORY_LOADED_PATH", TestRenvozaApplication.MUSIC.getPath())
                .commit();
        List<String> added = new ArrayList<>();
        PlatineReceiver.registerPlatineReceiver(new PlatineReceiver(RuntimeEnvironment.getApplication()) {
            @Override
            public void onTrackAddedToDeck(int deck, String title, String artist, String cover, double duration,
                                           String trackId, boolean play, boolean isLocal, boolean isSoundCloud) {
                added.add(deck + " " + title);
            }
        });
        Activity library = DeviceMusic.openLibrary(0);
        shadowOf(library).clickMenuItem(R.id.T2);
        Activity folders = Phone.follow(library);

        // The app takes one track load per 600 ms, counted from its start; a user is slower.
        Thread.sleep(600);
        DeviceMusic.tap(folders, "Sunset Crew - Ocean Drive.wav");

        assertTrue(folders.isFinishing());
        assertEquals(-10, shadowOf(folders).getResultCode());
        Phone.idle();
        assertEquals(1, added.size());
        assertTrue(added.get(0), added.get(0).startsWith("0 ") && added.get(0).contains("Ocean Drive"));
        assertTrue(SSDeck.getInstance().isLoaded(0));
    }
}
