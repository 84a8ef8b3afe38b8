package com.renvoza.core.activities.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailActivityTest {

    /**
     * A search shows three tracks a source; with four by "Night Owls" the section's "See all" opens
     * them all, and a track picked there goes to deck B as the screens close with -10.
     */
    @Test
    public void seeAllListsEveryResultAndAPickGoesToTheDeck() throws Exception {
        DeviceMusic.addSilence("Night Owls - Owl Light", 12);
        DeviceMusic.addSilence("Night Owls - Owl Call", 12);
        DeviceMusic.start();
        Activity library = DeviceMusic.openLibrary(1);
        shadowOf(library).clickMenuItem(R.id.U2);
        Activity search = Phone.follow(library);
        TextView field = search.findViewById(R.id.t0);
        field.setText("owls");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.frames(search, 300);

        DeviceMusic.tap(search, "See all");
        Activity detail = Phone.follow(search);
        Phone.frames(detail, 500);
        assertTrue(Phone.texts(detail).toString().contains("My music: tracks for \"owls\""));
        assertTrue(Phone.texts(detail).toString().contains("Electric Dawn, Night Owls, 00:12, Midnight Groove, "
                + "Night Owls, 00:12, Owl Call, Night Owls, 00:12, Owl Light, Night Owls, 00:12"));

        // The app takes one track load per 600 ms, counted from its start; a user is slower.
        Thread.sleep(600);
        DeviceMusic.tap(detail, "Owl Light");
        assertEquals(-10, shadowOf(detail).getResultCode());
        Phone.result(search, detail);
        assertTrue(search.isFinishing());
        assertTrue(SSDeck.getInstance().isLoaded(1));
    }
}
