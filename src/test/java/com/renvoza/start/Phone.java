package com.renvoza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.edjingexpert.activities.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.local.source.LocalMediaSource;

/**
 * Drives the app under Robolectric as a user on a phone would: starts activities, follows the ones
 * they start, answers permission requests, waits for background work, reads the visible texts and
 * takes screenshots.
 */
public final class Phone {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    private Phone() {
    }

    /** Starts an activity (created, started, resumed and visible). */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Frames come as time passes, as on a phone: an endless animation then doesn't keep idle() busy.
        ShadowChoreographer.setPaused(true);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().visible();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Gives the activity's window the focus, as a phone does once the window shows. */
    public static void focus(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.windowFocusChanged(true);
            }
        }
        idle();
    }

    /** Starts the activity that {@code from} asked for, or returns null when it asked for none. */
    public static Activity follow(Activity from) {
        Intent next = nextStarted(from);
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Back to {@code from} once {@code finished}, which it started for a result, is done, as on a
     * phone: {@code from} was stopped while the other showed, then gets the result and resumes.
     */
    public static void result(Activity from, Activity finished) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == from) {
                controller.pause().stop().restart();
                shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                controller.resume();
            }
        }
        idle();
    }

    /**
     * Opens the page the web view of {@code activity} was asked to load, as the phone's browser
     * does: each redirect goes first to the web view's client, which may take it over.
     */
    public static void browse(Activity activity, int webViewId) throws IOException {
        WebView view = activity.findViewById(webViewId);
        String url = shadowOf(view).getLastLoadedUrl();
        for (int i = 0; i < 10 && url != null; i++) {
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            page.setInstanceFollowRedirects(false);
            String next = page.getResponseCode() / 100 == 3 ? page.getHeaderField("Location") : null;
            page.disconnect();
            if (next == null || shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next)) {
                break;
            }
            url = next;
        }
        idle();
    }

    /** The next activity of the app that {@code from} started; system screens are passed over. */
    public static Intent nextStarted(Activity from) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null;
             next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null) {
                return next;
            }
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null && next.getComponent() != null ? next : null;
    }

    /** Answers the last permission request of {@code activity}, granted or refused, as a user would. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Runs what the main thread has due now, and the next frame (layout, drawing), as a phone would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Lets {@code ms} of time pass on the main thread's clock. */
    public static void pass(long ms) {
        // Frame by frame: each frame is due one frame after the one before.
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        for (long t = 0; t < ms; t += frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, ms - t)));
        }
    }

    /** Waits (real time, background threads included) until {@code done} holds; false after 20 s. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            pass(100);
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** From the launcher, through the storage permission, to the decks by a first-run choice button. */
    public static Activity decks(int choice) {
        Activity loading = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
        answerPermissions(loading, true);
        View choices = loading.findViewById(R.id.container_splash_tuto);
        waitFor(() -> choices.getVisibility() == View.VISIBLE && choices.getAlpha() == 1f);
        click(loading.findViewById(choice));
        Activity decks = follow(loading);
        focus(decks);
        pass(500);
        return decks;
    }

    /** Loads track {@code track} of the phone's music on {@code deck}, as the library does with a pick. */
    public static void load(Activity decks, int deck, int track) {
        LocalMediaSource local = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
        DeckManager.getInstance(decks).loadTrack(deck, local.getAllTracks(0).getResultList().get(track), false);
        pass(500);
    }

    /** The decks screen reached by "mix now", with the first track of the phone's music on deck A. */
    public static Activity decksWithTrackOnDeckA() {
        Activity decks = decks(R.id.btn_mix_right_now);
        load(decks, 0, 0);
        frames(decks, 1000);
        return decks;
    }

    /** Opens the FX options of the decks screen by a tap on its option bar, and lets them slide in. */
    public static void openFxOptions(Activity decks) {
        View bar = decks.findViewById(R.id.optionBarSmartphone);
        drag(bar, bar.getWidth() / 2f, 10, bar.getWidth() / 2f, 10);
        frames(decks, 500);
    }

    /**
     * Lets {@code ms} pass frame by frame, drawing the window each frame as the phone's screen does:
     * what advances while drawing (slides, pagers, drawers, the tutorial) reaches its end.
     */
    public static void frames(Activity activity, long ms) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()),
                Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            pass(16);
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            window.draw(canvas);
        }
        idle();
    }

    /** One touch event at (x, y) of the view's own bounds. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** The finger goes down at (x, y) of the view's bounds, moves to (endX, endY) and lifts. */
    public static void drag(View view, float x, float y, float endX, float endY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, endX, endY);
        touch(view, MotionEvent.ACTION_UP, endX, endY);
    }

    /**
     * Clicks the entry titled {@code title} of a settings screen (not a category header of that title),
     * shown on screen or further down its list.
     */
    public static void setting(Activity settings, String title) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Preference && !(row instanceof PreferenceCategory)
                    && title.contentEquals(((Preference) row).getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no setting " + title);
    }

    /** Clicks a view and runs what the click posted. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** The texts of the visible text views of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/{name}.png (-Dscreens.dir elsewhere). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screens.dir", "target/screens"), name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Prints the activity's name and visible texts and writes its screenshot. */
    public static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        for (String text : texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        System.out.println("   screenshot: " + screenshot(activity, name));
    }
}
