/*
 * Loading-screen activity that waits for up-front permissions and then starts the sound engine and
 * deck controllers off the main thread. onCreate sets the subclass layout, keeps the screen on and
 * starts the PermissionRequester. Once the requester reports a grant, launchLoadingFlow runs a
 * single time, may resync the local library, and starts LoadingTask. The task starts SoundSystem
 * if needed, choosing default or ready settings from the first-launch preference, then subscribes
 * two deck controllers and a turntable controller and applies the settings to them. Subclasses
 * supply the layout, permissions, settings and completion callback.
 */
package com.renvoza.core.loading;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.local.source.LocalMediaSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.belberio.android.sdk.soundsystem.library.utils.SSDeviceFeature;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemDefaultValues;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemInitializer;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemReloadResetParam;
import com.renvoza.core.R;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.permissions.PermissionChecker;
import com.renvoza.core.permissions.PermissionRequester;
import com.renvoza.core.settings.SoundSettings;

/**
 * The activity use to initialize the app during the loading screen.
 */
public abstract class BaseLoadingActivity extends AppCompatActivity implements
        PermissionRequester.UpFrontPermissionListener,
        PermissionRequester.MissingPermissionListener {

    protected static final  int SPLASHES_DISPLAY_LENGTH = 2500;
    protected static final  int SPLASH_MWM_DISPLAY_LENGTH = 1200;
    protected static final  int DEFAULT_FADE_ANIMATION  = 800;

    /**
     * Allows to know if we the initialization is finish or not.
     */
    protected boolean soundSystemInitDone;

    /**
     * Allows to know the start time of the activity.
     */
    protected long mTimeStart;

    /**
     * Created in onCreate, so it is null before then; permission results must be forwarded to it.
     */
    protected PermissionRequester mPermissionRequester;

    /**
     * a check for loading process restart
     */
    private boolean launchLoadingFlow;

    /**
     * Set as the content view at the start of onCreate, before permissions are checked.
     */
    @LayoutRes
    protected abstract int getContentViewId();

    /**
     * The default value for the audio parameters of the app.
     *
     * @return a {@link SoundSettings} containing the default value.
     */
    protected abstract SoundSettings getDefaultSoundSettings();

    /**
     * The ready-to-play parameters of the app.
     *
     * @return a {@link SoundSettings} containing the ready parameters.
     */
    protected abstract SoundSettings getReadySoundSettings();

    protected abstract String[] getPermissionNeeded();

    /**
     * Invoked on the main thread from onPostExecute, after the BPM refresh thread has been started
     * but not waited for.
     */
    protected abstract void onSoundSystemInitDone();

    /**
     * Called only when SoundSystem is not yet started; the base version calls setPitch(true) and
     * setAbsorbActif(false) on the reload-reset params, and an override replaces this unless it
     * calls super.
     */
    protected void initActionResetRelevant(SoundSystemReloadResetParam reloadResetParams) {
        reloadResetParams.setPitch(true);
        reloadResetParams.setAbsorbActif(false);
    }

    /**
     * Called only on first launch, with the default settings; the caller applies the editor after
     * adding the first-launch flag, so writes made here are saved together with it.
     */
    protected abstract void initSharedPreferences(SharedPreferences.Editor editor, SoundSettings
            defaultAudioPramsInitializer);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The requester gets this activity as both listener types, so a grant leads to
        // onUpFrontPermissionGranted and missing permissions lead to the abstract view callbacks.
        mPermissionRequester = new PermissionRequester(this, getPermissionNeeded());
        mPermissionRequester.setUpFrontListener(this);
        mPermissionRequester.setMissingPermissionListener(this);
        mPermissionRequester.check();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the requester see the user's answer and call back the
        // listeners.
        mPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUpFrontPermissionGranted(final int requestId) {
        launchLoadingFlow(true);
    }

    @Override
    public abstract void onShowMissingPermissionView(final String[] permissions,
                                                     final int requestId);

    @Override
    public abstract void onHideMissingPermissionView();

    private void launchLoadingFlow(final boolean reloadLocalLib) {
        // The flag is set but never cleared in this class, so the flow runs at most once per
        // activity instance.
        if (launchLoadingFlow) {
            // for safety, avoid launching a second time loading process
            return;
        }
        launchLoadingFlow = true;

        mTimeStart = System.currentTimeMillis();

        // The library reload also requires the storage permission to be granted; without it, the
        // library is left as it is.
        if (reloadLocalLib) {
            // Start to reload local library
            if (PermissionChecker.isPermissionGranted(this, PermissionChecker.PermissionType.STORAGE)) {
                reloadLocalLibrary();
            }
        }

        BaseApplication.getCoreComponent().getCrashReporter().log("LoadingActivity", "Initialize SoundSystem");
        // Cleared before the task starts, so the flag reads false until onPostExecute finishes.
        soundSystemInitDone = false;
        // The thread-pool executor lets the task run in parallel with other AsyncTasks instead of
        // queuing behind them on the serial default executor.
        new LoadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reload the local library
     */
    protected void reloadLocalLibrary() {
        ((LocalMediaSource) MultiSourceLibrary.getInstance()
                .getSource(0)).sync(null);
    }

    /**
     * Initializes the sound system and the deck controllers in background.
     */
    private class LoadingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Resources resources = getResources();

            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            // Starts as the default settings and is replaced by the ready settings only when
            // SoundSystem was not yet started and this is not the first launch; if SoundSystem was
            // already running, the controllers below receive the defaults.
            SoundSettings soundSettings = getDefaultSoundSettings();

            // Initialize SoundSystem
            if (!SoundSystem.isSoundSystemStarted()) {
                SoundSystemInitializer soundSystemInitializer = SoundSystemInitializer
                        .getDefaultSoundSystemInitializer();

                initActionResetRelevant(soundSystemInitializer.getReloadResetParams());

                // check if first launch of app to set app default values
                if (sharedPreferences.getBoolean(resources.getString(R.string.prefs_key_first_launch), true)) {
                    // An absent first-launch key reads true, so a fresh install writes its
                    // defaults here and stores false for the next launch.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    initSharedPreferences(editor, soundSettings);
                    editor.putBoolean(resources.getString(R.string.prefs_key_first_launch), false);
                    editor.apply();
                } else {
                    soundSettings = getReadySoundSettings();
                }
                // Set up default values
                SoundSystemDefaultValues soundSystemDefaultValues = soundSystemInitializer.getDefaultValues();
                // The settings fill the initializer's own default-value object, which is then set
                // back on the initializer before init uses it.
                soundSettings.applyDefaultValues(soundSystemDefaultValues);
                soundSystemInitializer.setDefaultValues(soundSystemDefaultValues);

                // Get information about the device
                SSDeviceFeature.init(getApplicationContext());
                // Runs after SSDeviceFeature.init; init takes the low-device flag, and resume
                // follows immediately.
                SoundSystem.getInstance().init(soundSystemInitializer, BaseApplication.isLowDevice());
                SoundSystem.getInstance().resume();
            }

            // Suscribe to the soundSystem
            SSDeck deck = SSDeck.getInstance();
            SSTurntable turntable = SSTurntable.getInstance();

            SSDeckController deckLeftController = new SSDeckController(BaseLoadingActivity.this,
                    0);
            SSDeckController deckRightController = new SSDeckController(BaseLoadingActivity.this,
                    1);
            SSTurntableController turntableController = new SSTurntableController
                    (BaseLoadingActivity.this);
            turntable.suscribeController(turntableController);
            deck.subscribeController(deckLeftController);
            deck.subscribeController(deckRightController);

            // Settings are applied after subscription, first to the turntable controller and then
            // to both decks with the same values.
            soundSettings.applyTurntableSettings(turntableController);

            soundSettings.applyDeckSettings(deckLeftController);
            soundSettings.applyDeckSettings(deckRightController);

            // Both are released after the controllers are set up; onPostExecute then calls
            // DeckManager.getInstance with the application context.
            AutomixManager.release();
            DeckManager.releaseInstance();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The BPM refresh runs on its own thread and is not joined, so it may still be running
            // when onSoundSystemInitDone is called.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeckManager.getInstance(getApplicationContext()).refreshBpmWhenReady();
                }
            }).start();
            // The subclass callback runs before the flag is set, so soundSystemInitDone still
            // reads false inside it.
            onSoundSystemInitDone();
            soundSystemInitDone = true;
        }
    }
}
