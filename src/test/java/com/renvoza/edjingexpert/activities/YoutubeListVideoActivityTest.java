/*
 * Checks that the Tutorial videos entry in settings opens YoutubeListVideoActivity, whose list
 * adapter holds five videos, and that three known titles appear among the screen's texts.
 */
package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The tutorial videos, listed from the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class YoutubeListVideoActivityTest {

    @Test
    public void settingsListTheTutorialVideos() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        PlatineActivityTest.chooseOption(decks, 3);
        Activity settings = Phone.follow(decks);
        Phone.setting(settings, "Tutorial videos");
        Activity videos = Phone.follow(settings);

        assertTrue(videos instanceof YoutubeListVideoActivity);
        RecyclerView list = videos.findViewById(R.id.scrollview_youtube_video);
        // The count comes from the RecyclerView's adapter, so it includes rows that are not laid
        // out.
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> texts = Phone.texts(videos);
        // If a title is missing, the failure message lists every text found on the screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Load a track", "Sync and crossfader", "Cues and loops")));
    }
}
