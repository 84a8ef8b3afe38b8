package com.renvoza.edjingexpert.config;

import android.os.Environment;

import com.renvoza.core.activities.library.LibraryActivity;
import com.renvoza.start.HostMediaStore;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import replacement.ReplacementServer;

/**
 * Robolectric starts this in place of the manifest's {@link RenvozaApplication} (its "Test" name). A phone
 * starts each launch in a new process and holds the device's music and the network; the host keeps the
 * app's classes loaded from one test to the next. So, before the app starts as the manifest's
 * Application does, this clears the per-process singletons, points the remote clients at one
 * replacement server for the whole run, mounts the phone's shared storage and lists the audio files
 * of -Dmusic.dir (default src/test/resources/music) in the host's media store.
 */
public class TestRenvozaApplication extends RenvozaApplication {

    public static final File MUSIC = new File(System.getProperty("music.dir", "src/test/resources/music"))
            .getAbsoluteFile();

    /** The root of the phone's shared storage, given in EXTERNAL_STORAGE as a phone gives it (set by the test run). */
    private static final File STORAGE = new File(System.getenv("EXTERNAL_STORAGE")).getAbsoluteFile();

    /** Static fields that hold one object per process: "class#field". */
    private static final String[] PER_PROCESS = {
            "com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem#sInstance",
            "com.belberio.android.sdk.soundsystem.library.deck.SSDeck#sInstance",
            "com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable#sInstance",
            "com.belberio.android.sdk.soundsystem.library.ui.SpectrumController#sInstance",
            "com.belberio.android.sdk.multisource.core.MultiSourceLibrary#instance",
            "com.belberio.android.sdk.multisource.deezer.oauth.SessionStore#instance",
            "com.belberio.android.sdk.multisource.soundcloud.oauth.SoundcloudSession#instance",
            "com.renvoza.core.database.PreLoadDatabaseHelper#instance",
            "com.renvoza.core.automix.DeckManager#instance",
            "com.renvoza.core.automix.AutomixManager#sInstance",
            "com.renvoza.core.automix.QueueManager#instance",
            "com.renvoza.core.CoreState#featureIds",
            "com.renvoza.core.automix.PlaylistAddingManager#instance",
            "com.renvoza.core.automix.MixExporter#instance",
            "com.renvoza.core.event.LibraryEventRouter#instance",
            "com.renvoza.core.activities.library.manager.LibraryManager$Instance#instance",
            "com.renvoza.core.playtracking.PlaybackTracker$PlaybackTrackerHolder#instance",
            "com.renvoza.core.util.PendingStateStore#instance",
            "com.renvoza.core.util.SoundSystemUtils#instance",
            "com.renvoza.core.media.ContentLibrary#instance",
            "com.renvoza.core.mixfaderstore.StoreManager#instance",
            "com.renvoza.core.fragments.streaming.soundcloud.SoundcloudFreeTrackTracker#instance",
            "com.renvoza.edjingexpert.config.AutoPauseManager#instance",
            "com.renvoza.edjingexpert.config.SdkBootstrap#config",
            "com.ralvalor.sdk.adskit.AdsKit#sInstance",
            "com.ralvalor.sdk.adskit.interstitial.InterstitialManagerProvider#instance",
            "com.ralvalor.sdk.adskit.lifecycle.ActivityLifecycleTracker#instance",
            "com.ralvalor.sdk.adskit.internal.event.InternalEventBridge#sInstance",
            "com.ralvalor.sdk.adskit.internal.consent.ConsentModule#consentManager",
            "com.ralvalor.sdk.adskit.internal.banner.BannerModule#bannerManager",
            "com.ralvalor.sdk.adskit.internal.rewardedvideo.RewardedVideoModule#manager",
            "com.ralvalor.sdk.adskit.internal.nativead.NativeAdsModule#nativeAdsManager",
            "com.ralvalor.android.sdk.customer.support.CustomerSupport#instance",
            "com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.TrackStandaloneApi#instance",
            "com.applovin.sdk.AppLovinSdk#instance",
            "sessions.heartbeat.SessionsComponents#instance",
            "sessions.heartbeat.ActivityTracker#instance",
            "sessions.lookup.SessionLookup#instance",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager#mInstance",
    };

    private static ReplacementServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                server = new ReplacementServer(MUSIC).point();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (String entry : PER_PROCESS) {
            String[] field = entry.split("#");
            try {
                ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
            } catch (ClassNotFoundException | RuntimeException e) {
                throw new IllegalStateException(entry, e);
            }
        }
        ReflectionHelpers.setStaticField(LibraryActivity.class, "mIsLibraryOpen", false);
        HostMediaStore.install(mountStorage());
        super.onCreate();
    }

    /**
     * Mounts the shared storage as a new phone's: empty but for the music folder, linked as
     * Music/{its name}; the app makes its own folders there (Music/RenvozaRecords). Returns the
     * music folder as the storage holds it.
     */
    private static File mountStorage() {
        File music = new File(STORAGE, Environment.DIRECTORY_MUSIC + "/" + MUSIC.getName());
        try {
            if (STORAGE.exists()) {
                // Links are deleted, not followed.
                try (Stream<Path> files = Files.walk(STORAGE.toPath())) {
                    files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
                }
            }
            Files.createDirectories(music.getParentFile().toPath());
            Files.createSymbolicLink(music.toPath(), MUSIC.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        return music;
    }
}
