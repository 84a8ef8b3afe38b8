package com.renvoza.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.activities.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app on Robolectric as a phone would. The host stands in for the phone's
 * media store (the audio files of -Dmusic.dir, default src/test/resources/music) and for the remote
 * servers (stubs/replacement), see TestRenvozaApplication. It starts the launcher, grants the storage
 * permissions as a user would, follows each activity that is started, and goes on as a user: "mix now",
 * picks the first track that My music shows for deck A in the library, plays it, opens the deck's hot
 * cues and the EQ page. It prints each screen with its visible texts and writes its PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        Activity loading = Phone.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        Phone.show(loading, "01-splash");
        Phone.answerPermissions(loading, true);
        View choice = loading.findViewById(R.id.container_splash_tuto);
        Phone.waitFor(() -> choice.getVisibility() == View.VISIBLE && choice.getAlpha() == 1f);
        Phone.show(loading, "02-first-run-choice");

        Phone.click(loading.findViewById(R.id.btn_mix_right_now));
        Activity decks = Phone.follow(loading);
        Phone.focus(decks);
        Phone.frames(decks, 1000);
        Phone.show(decks, "03-decks");

        // the empty deck's play button opens the library
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        Activity library = Phone.follow(decks);
        Phone.frames(library, 1000);
        Phone.show(library, "04-library");
        DrawerLayout drawer = library.findViewById(R.id.f2);
        drawer.openDrawer(GravityCompat.START, false);
        Phone.frames(library, 300);
        Phone.show(library, "05-library-sources");
        DeviceMusic.tap(library, "My music");
        drawer.closeDrawer(GravityCompat.START, false);
        Phone.frames(library, 500);
        Phone.show(library, "06-my-music");
        // the app takes one track load per 600 ms; a user is slower than this run
        Thread.sleep(600);
        // My music lists by title: its first row's title (R.id.i6, as TrackLibraryViewHolder binds it)
        DeviceMusic.tap(library, ((TextView) library.findViewById(R.id.i6)).getText().toString());
        Phone.frames(decks, 1000);
        Phone.show(decks, "07-track-on-deck-a");

        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        Phone.frames(decks, 2000);
        Phone.show(decks, "08-playing");

        Phone.click(decks.findViewById(R.id.platineHeaderButtonOpenMenuA));
        Phone.frames(decks, 300);
        Phone.show(decks, "09-deck-a-menu");
        Phone.click(decks.findViewById(R.id.platineHeaderButtonCueDeckA));
        Phone.frames(decks, 300);
        Phone.show(decks, "10-hot-cues");

        Phone.openFxOptions(decks);
        Phone.show(decks, "11-effects");
        Phone.click(decks.findViewById(R.id.options_fx_deck_a).findViewById(R.id.optionEqual));
        Phone.frames(decks, 300);
        Phone.show(decks, "12-eq");
    }
}
