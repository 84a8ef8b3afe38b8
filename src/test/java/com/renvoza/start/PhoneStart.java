package com.renvoza.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.activities.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import replacement.ReplacementServer;

/**
 * The start command: runs the app on Robolectric as a phone would. The host stands in for the phone's
 * media store (the audio files of -Dmusic.dir, default src/test/resources/music) and for the remote
 * servers (stubs/replacement). It starts the launcher, grants the storage permissions as a user would,
 * follows each activity that is started, prints each with its visible texts and writes a PNG of each
 * screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        File music = new File(System.getProperty("music.dir", "src/test/resources/music")).getAbsoluteFile();
        ReplacementServer server = new ReplacementServer(music).point();
        HostMediaStore.install(music);
        try {
            Activity loading = Phone.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
            Phone.show(loading, "1-splash");
            Phone.answerPermissions(loading, true);
            View choice = loading.findViewById(R.id.container_splash_tuto);
            Phone.waitFor(() -> choice.getVisibility() == View.VISIBLE && choice.getAlpha() == 1f);
            Phone.show(loading, "2-first-run-choice");
            Phone.click(loading.findViewById(R.id.btn_mix_right_now));
            Activity decks = Phone.follow(loading);
            Phone.pass(1000);
            Phone.show(decks, "3-decks");
        } finally {
            server.stop();
        }
    }
}
