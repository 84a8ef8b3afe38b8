package com.renvoza.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemInitializer;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.edjingexpert.config.TestRenvozaApplication;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import app.local.source.LocalMediaSource;
import app.renridex.source.RenriDexSource;

/**
 * The phone as the library screens find it once the loading screen is done: storage permission
 * granted, the sound engine started with its deck controllers, and the device source (id 0)
 * scanned from the host media store (src/test/resources/music).
 */
public final class DeviceMusic {

    private DeviceMusic() {
    }

    /** Prepares the phone and returns the scanned device source. */
    public static LocalMediaSource start() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO);
        SoundSystem.getInstance().init(SoundSystemInitializer.getDefaultSoundSystemInitializer(), false);
        SSTurntable.getInstance().suscribeController(new SSTurntableController(app));
        SSDeck.getInstance().subscribeController(new SSDeckController(app, 0));
        SSDeck.getInstance().subscribeController(new SSDeckController(app, 1));
        return scan();
    }

    /** Scans the media store again into the device source, as the loading screen does. */
    public static LocalMediaSource scan() {
        LocalMediaSource local = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
        boolean[] done = new boolean[1];
        local.sync(force -> done[0] = true);
        Phone.waitFor(() -> done[0]);
        return local;
    }

    /**
     * Opens the library on the device's music, as the automix screen's "connect library" does
     * (ExpertLibraryActivity.startForSource), for deck {@code deck} as the decks screen sets it.
     */
    public static Activity openLibrary(int deck) {
        CoreState.setAppMode(deck);
        CoreState.setEnabled(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertLibraryActivity.class);
        intent.putExtra("LibraryActivity.SOURCE_ID_ARG", 0);
        Activity library = Phone.launch(ExpertLibraryActivity.class, intent);
        Phone.pass(500);
        return library;
    }

    /** The titles of the music folder's "Artist - Title.wav" files, in name order (the replacement server's order). */
    public static List<String> titles() {
        File[] files = TestRenvozaApplication.MUSIC.listFiles((dir, name) -> name.endsWith(".wav"));
        Arrays.sort(files);
        List<String> titles = new ArrayList<>();
        for (File file : files) {
            titles.add(file.getName().replaceFirst("^.*? - ", "").replaceFirst("\\.wav$", ""));
        }
        return titles;
    }

    /**
     * The library as the start command opens it from the decks: deck A's empty play button, then
     * "My music" in its drawer.
     */
    public static Activity myMusic(Activity decks) {
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        Activity library = Phone.follow(decks);
        Phone.frames(library, 1000);
        DrawerLayout drawer = library.findViewById(R.id.f2);
        drawer.openDrawer(GravityCompat.START, false);
        Phone.frames(library, 300);
        tap(library, "My music");
        drawer.closeDrawer(GravityCompat.START, false);
        Phone.frames(library, 500);
        return library;
    }

    /**
     * A mix as a finished recording leaves it (recording itself is behind the lite edition's dialog):
     * a WAV of the phone's music copied into Music/RenvozaRecords, its row built by the decks, and
     * the title and tags the saving screen gives it.
     */
    public static RenriDex recordMix(Activity decks, String title) throws Exception {
        File file = CoreUtils.createRecordingFile("mix_2026-12-17_10-00-00", "wav");
        Files.copy(new File(TestRenvozaApplication.MUSIC, "Night Owls - Electric Dawn.wav").toPath(), file.toPath());
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        RenriDex mix = DeckManager.getInstance(decks).buildMix(file);
        mix.setName(title);
        mix.setTags("house");
        ((RenriDexSource) MultiSourceLibrary.getInstance().getSource(1)).saveMix(mix);
        return mix;
    }

    /** Writes a silent WAV "Artist - Title" of {@code seconds} into the phone's media store, as its scanner would. */
    public static void addSilence(String name, int seconds) throws Exception {
        File folder = Files.createTempDirectory("music").toFile();
        File file = new File(folder, name + ".wav");
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * seconds]), format,
                8000L * seconds), AudioFileFormat.Type.WAVE, file);
        ContentProviderClient media = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("media");
        ((HostMediaStore) media.getLocalContentProvider()).add(file);
        media.close();
    }

    /** Picks SoundCloud in the library's drawer, as a user does. */
    public static void openSoundcloud(Activity library) {
        DrawerLayout drawer = library.findViewById(R.id.f2);
        drawer.openDrawer(GravityCompat.START, false);
        tap(library, "SoundCloud");
        drawer.closeDrawer(GravityCompat.START, false);
        Phone.pass(500);
    }

    /**
     * From the decks, deck B's library on SoundCloud's built-in playlist "Festival EDM" (not signed
     * in), once it lists the music folder's first track: gives the library and the playlist.
     */
    public static Activity[] festivalEdmForDeckB(Activity decks) {
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckB));
        Activity library = Phone.follow(decks);
        openSoundcloud(library);
        tap(library, "Festival EDM");
        Activity playlist = Phone.follow(library);
        if (!Phone.waitFor(() -> find(playlist, titles().get(0)) != null)) {
            throw new AssertionError("playlist not listed: " + Phone.texts(playlist));
        }
        return new Activity[]{library, playlist};
    }

    /**
     * Signs in to SoundCloud from the library as a user does: the drawer's SoundCloud, the header's
     * sign-in, the sign-in page (answered by the replacement server); returns once the account's
     * lists show.
     */
    public static void signInToSoundcloud(Activity library) throws Exception {
        openSoundcloud(library);
        tap(library, "Sign in");
        Activity cta = Phone.follow(library);
        Phone.click(cta.findViewById(R.id.soundcloudFreeCtaSignInButton));
        Activity signIn = Phone.follow(cta);
        Phone.browse(signIn, R.id.activity_connection_web_view);
        Phone.waitFor(signIn::isFinishing);
        Phone.result(cta, signIn);
        Phone.waitFor(cta::isFinishing);
        Phone.result(library, cta);
        if (!Phone.waitFor(() -> find(library, "Best of Night Owls") != null)) {
            throw new AssertionError("not signed in: " + Phone.texts(library));
        }
    }

    /** Drags a row of {@code list} by its {@code grip} one row down, as a finger would, and lets it settle. */
    public static void dragOneRowDown(Activity activity, ListView list, View grip) {
        int[] gripAt = new int[2];
        int[] listAt = new int[2];
        grip.getLocationInWindow(gripAt);
        list.getLocationInWindow(listAt);
        float x = gripAt[0] - listAt[0] + grip.getWidth() / 2f;
        float y = gripAt[1] - listAt[1] + 2;
        float rowHeight = ((View) grip.getParent()).getHeight();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag starts once the finger has moved past the touch slop, still on the grip.
        float to = y + grip.getHeight() - 4;
        for (float dy = 0; dy <= rowHeight * 1.3f; dy += rowHeight / 10) {
            Phone.frames(activity, 32);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, to + dy, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x, to + rowHeight * 1.3f, 0));
        Phone.frames(activity, 1000);
    }

    /** The view {@code id} of the row (or other nearest container) that shows {@code text}. */
    public static View inRow(Activity activity, String text, int id) {
        for (View view = find(activity, text); view != null; view = (View) view.getParent()) {
            View found = view.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " beside " + text);
    }

    /**
     * Taps the text as a user would: the nearest clickable view around it, else the row of the
     * list that holds it. Fails when the text isn't shown.
     */
    public static void tap(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + Phone.texts(activity));
        }
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.isClickable()) {
                Phone.click(child);
                return;
            }
            View parent = (View) child.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                Phone.idle();
                return;
            }
        }
        Phone.click(view);
    }

    /**
     * The view showing {@code text} on screen in the activity's windows (its popups and dialogs
     * first, the topmost first), or null.
     */
    public static TextView find(Activity activity, String text) {
        for (View root : windows(activity)) {
            TextView found = find(root, text, root == activity.getWindow().getDecorView());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types {@code text} into the text field of the activity's topmost window that has one. */
    public static void type(Activity activity, String text) {
        for (View root : windows(activity)) {
            EditText field = editText(root);
            if (field != null) {
                field.setText(text);
                return;
            }
        }
        throw new AssertionError("no text field");
    }

    private static EditText editText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The root views of the activity's windows, the topmost first. */
    private static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        String[] names = global.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = global.getRootView(names[i]);
            Context context = root == null ? null : root.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity || root == activity.getWindow().getDecorView()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** Pages of a pager beside the shown one count as hidden: {@code onScreen} checks that. */
    private static TextView find(View view, String text, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE || onScreen && !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
