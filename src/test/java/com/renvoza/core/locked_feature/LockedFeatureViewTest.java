/*
 * Follows a catalog session from the library list to the locked-feature bottom sheet and back to
 * loading a free track. A platine receiver records each track the app adds to a deck as deck,
 * title and local flag, proving that the locked track never loads and the free one does. The sheet
 * is driven through its buttons. Robolectric's media-player shadow records the preview's data
 * source, and the cached file is compared byte for byte with the fixture's wav file.
 */
package com.renvoza.core.locked_feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belberio.apps.renvoza.expert.le.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.renvoza.core.CoreState;
import com.renvoza.core.receivers.PlatineReceiver;
import com.renvoza.edjingexpert.config.TestRenvozaApplication;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockedFeatureViewTest {

    /**
     * The library opens on the catalog (source 11). Its locked track, listed last, opens the
     * locked-feature sheet with the unlock choices and a preview instead of loading; after closing the sheet, a
     * free catalog track goes to the deck (streamed over mobile data once the user agrees).
     */
    @Test
    public void lockedCatalogTrackOpensTheSheetAndAFreeOneGoesToTheDeck() throws Exception {
        DeviceMusic.start();
        List<String> added = new ArrayList<>();
        PlatineReceiver.registerPlatineReceiver(new PlatineReceiver(RuntimeEnvironment.getApplication()) {
            @Override
            public void onTrackAddedToDeck(int deck, String title, String artist, String cover,
                                           double duration, String trackId, boolean play, boolean isLocal,
                                           boolean isSoundCloud) {
                // Keeping isLocal shows the free catalog track arriving as not local, the false in
                // the last assertion.
                added.add(deck + " " + title + " " + isLocal);
            }
        });
        CoreState.setAppMode(0);
        CoreState.setEnabled(true);
        Activity library = Phone.launch(ExpertLibraryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExpertLibraryActivity.class));
        Phone.waitFor(() -> DeviceMusic.find(library, "Midnight Groove") != null);
        View list = DeviceMusic.find(library, "Midnight Groove");
        // Climbs from the row's title view through its parents to the enclosing ListView, which
        // takes the drag.
        while (!(list instanceof ListView)) {
            list = (View) list.getParent();
        }
        // a finger scrolls the list up to its last rows
        Phone.touch(list, MotionEvent.ACTION_DOWN, 100, 300);
        // The finger moves from y 300 up to 50 in 10-pixel steps, 24 moves from 280 to 50, so the
        // list sees a drag rather than a tap.
        for (int y = 280; y >= 50; y -= 10) {
            Phone.touch(list, MotionEvent.ACTION_MOVE, 100, y);
        }
        Phone.touch(list, MotionEvent.ACTION_UP, 100, 50);
        // Frames let the scroll settle, so Ocean Drive's row is on screen.
        Phone.frames(library, 500);

        DeviceMusic.tap(library, "Ocean Drive");
        Phone.frames(library, 1000);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(library.findViewById(R.id.y2));
        // Tapping the locked Ocean Drive expands the sheet instead of loading the track.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertTrue(Phone.texts(library).toString().endsWith(
                "Ocean Drive, Sunset Crew, Listen to a preview, Watch a video to unlock, Unlock in the store]"));
        // The receiver heard nothing, so no deck took the locked track.
        assertTrue(added.isEmpty());

        // The preview fetches the track's file and plays it until stopped.
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each source the player is handed is recorded and reported as 12000 ms long, with no
            // preparation delay.
            return new ShadowMediaPlayer.MediaInfo(12000, 0);
        });
        Phone.click(library.findViewById(R.id.G2));
        assertTrue(Phone.waitFor(() -> Phone.texts(library).contains("Stop the preview")));
        // The fetched file lands in the cache directory under the lookup- prefix; the first match
        // is the one checked.
        File[] fetched = library.getCacheDir().listFiles((dir, name) -> name.startsWith("lookup-"));
        // The player got exactly one source, the cached file's path.
        assertEquals(Collections.singletonList(DataSource.toDataSource(fetched[0].getPath())), played);
        assertArrayEquals(Files.readAllBytes(new File(TestRenvozaApplication.MUSIC, "Sunset Crew - Ocean Drive.wav")
                .toPath()), Files.readAllBytes(fetched[0].toPath()));
        Phone.click(library.findViewById(R.id.G2));
        // A second click stops the preview, and its label returns.
        assertTrue(Phone.texts(library).contains("Listen to a preview"));

        Phone.click(library.findViewById(R.id.A2));
        Phone.frames(library, 1000);
        // After this click and its frames the sheet is hidden.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        // The app takes one track load per 600 ms; a user is slower.
        Thread.sleep(600);
        DeviceMusic.tap(library, "Midnight Groove");
        DeviceMusic.tap(library, "OK");

        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        assertTrue(library.isFinishing());
        assertEquals(-10, shadowOf(library).getResultCode());
        Phone.idle();
        // The free pick leaves the sheet hidden and finishes the library with result -10; after
        // idling, exactly one add is heard: deck 0, Midnight Groove, not local.
        assertEquals("[0 Midnight Groove false]", added.toString());
    }
}
