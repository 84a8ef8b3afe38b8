package com.renvoza.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.edjingexpert.activities.LoadingActivity;

import java.io.File;

import app.local.source.LocalMediaSource;
import replacement.ReplacementServer;

/**
 * The decks screen as a user reaches it with the start command's steps (splash, storage granted,
 * "mix now"), with the first track of the phone's music loaded on deck A as the library loads it.
 * Close it to stop the replacement server.
 */
public final class DeckScreen implements AutoCloseable {

    public final Activity activity;
    private final ReplacementServer server;

    private DeckScreen(Activity activity, ReplacementServer server) {
        this.activity = activity;
        this.server = server;
    }

    public static DeckScreen withTrackOnDeckA() throws Exception {
        File music = new File("src/test/resources/music").getAbsoluteFile();
        ReplacementServer server = new ReplacementServer(music).point();
        HostMediaStore.install(music);
        Activity loading = Phone.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        Phone.answerPermissions(loading, true);
        View choice = loading.findViewById(R.id.container_splash_tuto);
        Phone.waitFor(() -> choice.getVisibility() == View.VISIBLE && choice.getAlpha() == 1f);
        Phone.click(loading.findViewById(R.id.btn_mix_right_now));
        DeckScreen screen = new DeckScreen(Phone.follow(loading), server);
        LocalMediaSource local = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
        DeckManager.getInstance(screen.activity).loadTrack(0, local.getAllTracks(0).getResultList().get(0), false);
        screen.frames(1000);
        return screen;
    }

    /** Lets {@code ms} pass frame by frame, drawing the window each frame as the screen would. */
    public void frames(long ms) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            Phone.pass(16);
            root.draw(canvas);
        }
    }

    /** Touches the view at (x, y) of its own bounds: the finger goes down and, at the end, up. */
    public static void touch(View view, float x, float y, float endX, float endY) {
        long t = SystemClock.uptimeMillis();
        float[][] points = {{x, y}, {endX, endY}, {endX, endY}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        Phone.idle();
    }

    @Override
    public void close() {
        server.stop();
    }
}
