/*
 * Records a mix from the decks screen, run in a landscape 640 by 360 dp configuration, and checks
 * that the Mixes tab of My Music then lists it by name with its 00:12 duration.
 */
package com.renvoza.core.fragments.streaming.renridex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MixLibraryFragmentTest {

    @Test
    public void recordedMixIsListedInTheMixesTab() throws Exception {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        DeviceMusic.recordMix(decks, "Night set");
        Activity library = DeviceMusic.myMusic(decks);
        DeviceMusic.tap(library, "Mixes");
        Phone.frames(library, 500);
        String texts = Phone.texts(library).toString();
        // The full screen text is the failure message, so a miss shows what the tab listed
        // instead.
        assertTrue(texts, texts.contains("Night set, 00:12"));
    }
}
