/*
 * Sets up the process once at start: after the base setup it probes the sound engine, picks the
 * edition, creates the store singleton, builds the music source library and the queue, and
 * installs the hooks the core calls back into. The probe result is kept for
 * getSoundSystemLoadedState, and a reloader sends the user to LoadingActivity whenever the engine
 * is not started. All music sources are registered in one builder chain with their numeric ids,
 * and deck play events are wired to the SoundCloud source's beacons. Activity start and stop
 * events feed the counter that pauses the sound once the app leaves the screen.
 */
package com.renvoza.edjingexpert.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.local.source.LocalMediaSource;
import app.renridex.source.MixEndpoints;
import app.renridex.source.RenriDexSource;

import com.belberio.android.sdk.multisource.core.ErrorListener;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.belberio.android.sdk.multisource.deezer.DeezerSession;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.belberio.android.sdk.multisource.playlistmultisource.DjitPlaylistMultisource;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudConnection;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.belberio.apps.renvoza.expert.le.R;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrackSource;
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.TrackStandaloneApi;
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.d.TrackStorageFactory;
import com.ralvalor.sdk.android.multisource.tidal.TidalMusicSource;
import com.renvoza.core.CoreState;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.config.ProfileInformationProvider;
import com.renvoza.core.listeners.SoundSystemReloader;
import com.renvoza.core.playlists.KeyProvider;
import com.renvoza.core.playtracking.PlaybackTracker;
import com.renvoza.edjingexpert.EditionFlags;
import com.renvoza.edjingexpert.activities.LoadingActivity;
import com.renvoza.edjingexpert.database.SingletonStore;
import com.renvoza.edjingexpert.lockedfeature.ExpertLockedFeatureHandler;
import com.renvoza.edjingexpert.product.ExpertConsentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RestAdapter;

/**
 * The application: builds the core graph (see {@link BaseApplication}), the music sources, the
 * preload database and the product and unlock delegates, starts the kits, and pauses the sound
 * engine once no activity of the app is open.
 */
public class RenvozaApplication extends BaseApplication {

    /**
     * Loaded state of the sound engine: 100 when its classes are loaded and usable, else the
     * category of the failure (0, 1, 2) that AppNotCompatibleActivity explains.
     */
    private int soundSystemLoadedState;

    /**
     * Casts the application context, so any Context of the app works as argument, but it throws
     * ClassCastException if the process's application class is not this one.
     */
    public static RenvozaApplication get(Context context) {
        return (RenvozaApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Probed right after the base setup and before anything else touches the engine;
        // loadSoundSystem only ever returns 100 or 0.
        soundSystemLoadedState = loadSoundSystem();

        CoreState.setApplicationType(EditionFlags.liteEdition
                ? CoreState.ApplicationType.PRO_LE : CoreState.ApplicationType.PRO);
        SingletonStore.getInstance(this);
        buildMultiSourceLibrary();
        QueueManager.getInstanceWithInit(this);
        // Returns false and does nothing when the engine already runs; otherwise it opens
        // LoadingActivity and returns true.
        CoreState.setSoundSystemReloader(new SoundSystemReloader() {
            @Override
            public boolean reloadSoundSystemIfNeeded() {
                if (SoundSystem.isSoundSystemStarted()) {
                    return false;
                }
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity; Android throws without it.
                startActivity(new Intent(RenvozaApplication.this, LoadingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        });

        // Plugs this edition's consent and locked-feature behaviour into the core's product
        // manager and unlock handler.
        getCoreComponent().getProductManager().install(new ExpertConsentProvider());
        getCoreComponent().provideUnlockFeatureHandler().install(new ExpertLockedFeatureHandler());

        // The kits start last, once the library, queue and delegates above are in place.
        SdkBootstrap.initialize(this);
        // Registered at the end of onCreate, before any activity starts, so the first
        // onActivityStarted is already counted.
        registerActivityLifecycleCallbacks(new AutoPauseCallbacks());
    }

    /**
     * Set only in onCreate, so the value stays fixed for the life of the process.
     */
    public int getSoundSystemLoadedState() {
        return soundSystemLoadedState;
    }

    /**
     * The profile name the core shows is the app name from the resources.
     */
    @Override
    protected ProfileInformationProvider createProfileInformationProvider() {
        return new ProfileInformationProvider() {
            @Override
            public String getProfileName() {
                return getString(R.string.app_name);
            }
        };
    }

    /**
     * Calling getInstance forces the engine classes to load and link; a LinkageError, such as
     * UnsatisfiedLinkError or NoClassDefFoundError, is caught and logged so the app can still
     * start and report the failure, and it yields 0.
     */
    private static int loadSoundSystem() {
        try {
            SoundSystem.getInstance();
            return 100;
        } catch (LinkageError e) {
            Log.e("RenvozaApplication", "sound engine not loaded", e);
            return 0;
        }
    }

    /**
     * Builds the one library of music sources in this registration order, each with its id as
     * first argument (mixes 1, Deezer 2, SoundCloud 3, playlists 10, catalog 11, Tidal 12); the
     * local source takes no id here, and the tests read it back as source 0. Errors the library
     * reports go to the crash reporter.
     */
    private void buildMultiSourceLibrary() {
        // A single level, NONE, is passed to every source that takes one, so no REST traffic is
        // logged.
        RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
        RenriDexSource mixes = new RenriDexSource(1, new MixEndpoints(this), logLevel);
        // Must run before the builder chain below, which reads
        // TrackStandaloneApi.Companion.getConfig() for the catalog source.
        TrackStandaloneApi.Companion.initialize(getCacheDir(), false);
        // Kept in a final local because the playback listener at the end of this method sends its
        // beacons through the same instance; its files live in a soundcloud folder under the app's
        // files dir.
        final SoundcloudSource soundcloud = new SoundcloudSource(3, new File(getFilesDir(), "soundcloud"),
                new SoundcloudConnection(this, logLevel), logLevel, KeyProvider.Holder.getInstance().getKey());
        MultiSourceLibrary.builder(this, new ErrorListener() {
            @Override
            public void onError(Throwable error) {
                getCoreComponent().getCrashReporter().recordException(error);
            }
        })
                .setLogLevel(logLevel)
                .addSource(new LocalMediaSource(new ArrayList<LocalTrack>()))
                .addSource(mixes)
                .addSource(new DeezerProvider(2, new DeezerSession(this), logLevel))
                .addSource(soundcloud)
                .addSource(new DjitPlaylistMultisource(10))
                .addSource(new MwmRenvozaTrackSource(this, 11, false, embeddedTracks(),
                        TrackStandaloneApi.Companion.getConfig(), new TrackStorageFactory().create()))
                .addSource(new TidalMusicSource(this, 12, logLevel))
                .addResult(mixes)
                .build();
        // The plays of SoundCloud tracks on the decks go back to SoundCloud as its beacons.
        PlaybackTracker.PlaybackTrackerHolder.get(this).setListener(new PlaybackTracker.TrackEventListener() {
            // Start, counted and stop events map one to one to the play, checkpoint and pause
            // beacons, with the track id passed unchanged.
            @Override
            public void onPlayStarted(String id) {
                soundcloud.sendPlayBeacon(id);
            }

            @Override
            public void onPlayCounted(String id) {
                soundcloud.sendCheckpointBeacon(id);
            }

            @Override
            public void onPlayStopped(String id) {
                soundcloud.sendPauseBeacon(id);
            }
        });
    }

    /**
     * The catalog tracks that ship in the app's assets, playable offline; the tutorial loads the
     * first two on the decks.
     */
    private static List<MwmRenvozaTrack> embeddedTracks() {
        // Arrays.asList gives a fixed-size list, so tracks are added or removed here and not by
        // callers.
        return Arrays.asList(
                new MwmRenvozaTrack("embedded-1", "First Steps", "Tutorial Band", 12000L, "",
                        "tracks/first_steps.wav", null, 120f),
                new MwmRenvozaTrack("embedded-2", "Second Steps", "Tutorial Band", 12000L, "",
                        "tracks/second_steps.wav", null, 120f));
    }

    /**
     * Counts the started activities for {@link AutoPauseManager}: the sound pauses 10 seconds after
     * the last one stops.
     */
    private static class AutoPauseCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Each started activity takes one hold on the auto-pause counter and each stopped one
         * gives it back, so the count is the number of activities started and not yet stopped.
         */
        @Override
        public void onActivityStarted(Activity activity) {
            AutoPauseManager.getInstance().acquire();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            AutoPauseManager.getInstance().release();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
