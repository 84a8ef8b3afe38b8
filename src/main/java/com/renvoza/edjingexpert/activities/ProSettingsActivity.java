/*
 * Binds the settings screen's preferences to the sound system's deck and turntable controllers.
 * The activity keeps system bars hidden. It forwards its lifecycle, result and permission
 * callbacks to a ProSettingsHandler, which is built in onCreate, so every forwarding method needs
 * onCreate to have run first. The nested fragment looks up each preference in its onCreate and
 * attaches a shared click listener, or a change listener for split. It turns checkbox states into
 * mode 2 (checked) or 1 (unchecked) on decks 0 and 1. On the lite edition, automix and split open
 * confirmation dialogs whose buttons call back into the fragment.
 */
package com.renvoza.edjingexpert.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.belberio.android.sdk.dynamictuto.library.ShowcaseView;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableInterface;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.permissions.LocationPermissionDialog;
import com.renvoza.core.permissions.PermissionRequester;
import com.renvoza.core.settings.SettingsActivity;
import com.renvoza.core.settings.SettingsFragment;
import com.renvoza.core.settings.SoundSettings;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.fullscreen.FullscreenController;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.edjingexpert.EditionFlags;
import com.renvoza.edjingexpert.helpers.ActivityLifecycleHandler;
import com.renvoza.edjingexpert.helpers.FeatureGate;
import com.renvoza.edjingexpert.helpers.ProSettingsHandler;
import com.renvoza.edjingexpert.utils.ffmpeg.FFmpegLoaderActivity;

/**
 * Hosts a ProSettingsFragment and passes the location permission dialog's access button on to the
 * settings handler.
 */
public class ProSettingsActivity extends SettingsActivity implements LocationPermissionDialog.Callback2 {


    /**
     * Key to retrieve confirmation dialog request code to perform action on limited version
     */
    private static final int CONFIRMATION_DIALOG_LIMITED_VERSION_AUTOMIX = 998;

    /**
     * Confirmation dialog request code for the split feature on the limited version
     */
    private static final int CONFIRMATION_DIALOG_LIMITED_VERSION_SPLIT = 999;

    /**
     * Extra set to true when tutorial has been replayed.
     */
    public static final String RESULT_CODE_REPLAY_TUTO = "result_code_replay_tuto";

    /**
     * Gets this activity's start, stop, destroy, result and permission callbacks; it is assigned
     * in onCreate, so none of the forwarding methods may run before that.
     */
    private ActivityLifecycleHandler mSettingsHandler;

    /**
     * Built while the activity is constructed, so it uses that thread's looper, and the delayed
     * hide below runs on the main thread.
     */
    private Handler mUIHandler = new Handler();

    private FullscreenController mSystemUiHelper;
    @Override
    public Class getClassToLaunchInCaseOfError() {
        return LoadingActivity.class;
    }

    @Override
    public SettingsFragment getSettingsFragment() {
        // Returns a new fragment on each call.
        return new ProSettingsFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires mFragment to be a ProSettingsFragment, and it must already be set when
        // this line runs.
        mSettingsHandler = new ProSettingsHandler(this, (ProSettingsFragment) mFragment);

        // Keeps system bars hidden: each time they become visible, a hide is posted 1000 ms later,
        // so a user swipe shows them for about a second.
        mSystemUiHelper = new FullscreenController(
                this,
                3,
                2,
                new FullscreenController.OnVisibilityChangeListener() {

                    @Override
                    public void onVisibilityChanged(boolean visible) {
                        if (visible) {
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSystemUiHelper.hide();
                                }
                            }, 1000);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides at once when returning to the screen, apart from the delayed hide after visibility
        // changes.
        mSystemUiHelper.hide();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 42 with RESULT_OK reloads the crossfader preference; every result, this one
        // included, is then passed to the handler.
        if (requestCode == 42 && resultCode == RESULT_OK) {
            mFragment.refreshCrossfaderPreference();
        }

        mSettingsHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSettingsHandler.onStart();
    }

    @Override
    protected void onStop() {
        // The handler is stopped before super.onStop and destroyed before super.onDestroy, the
        // reverse of onStart, where it runs after super.
        mSettingsHandler.onStop();
        super.onStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        mSettingsHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mSettingsHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLocationPermissionAccessButtonClicked() {
        // The access button only reruns the handler's onCreate; no permission is requested
        // directly here.
        mSettingsHandler.onCreate();
    }

    /**
     * Implements the confirmation dialog callbacks for the lite edition and the change listener
     * used only by the split checkbox.
     */
    public static class ProSettingsFragment extends SettingsFragment implements ConfirmationDialogFragment.ConfirmationCallback,
            Preference.OnPreferenceChangeListener {

        private Preference mixfaderPreference;
        private Preference automixPreference;
        private CheckBoxPreference pitchLockPreference;
        private CheckBoxPreference splitPreference;
        private Preference tutorialVideoPreference;
        private Preference tutorialPreference;
        private Preference ffmpegPreference;
        private Preference replayTutoPreference;
        private CheckBoxPreference autosyncPreference;
        private CheckBoxPreference freezeBeatScalePreference;
        private CheckBoxPreference cueOnBeatPreference;
        private CheckBoxPreference slipPreference;
        protected PermissionRequester permissionHelper;
        /**
         * Shared by every clickable preference: the base class's handlePreferenceClick decides
         * first, and only a result of 1 lets this listener act.
         */
        private class PreferenceClickListener implements Preference.OnPreferenceClickListener {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                if (handlePreferenceClick(preference) != 1) {
                    return false;
                }

                // isChecked already holds the new state, because the framework toggles a checkbox
                // before it calls the click listener.
                if (preference == pitchLockPreference) {
                    setPitchModes(pitchLockPreference.isChecked());
                } else if (preference == cueOnBeatPreference)  {
                    SoundSettings soundSettings = SoundSettings.createDefaults();
                    // Applies the cue jump mode to every slot in the default cue slot range of
                    // both decks.
                    setCueJumpModeAll(soundSettings.getCueSlotStart(), soundSettings.getCueSlotCount(), cueOnBeatPreference.isChecked());
                } else if (preference == slipPreference) {
                    setScratchModeAll(slipPreference.isChecked());
                } else if (preference == tutorialVideoPreference) {
                    openTutorialVideoList();
                } else if (preference == tutorialPreference) {
                    openTutorialList();
                } else if (preference == ffmpegPreference) {
                    openFFmpegLoader();
                    // Returns false right after starting the loader, unlike the other handled
                    // branches, which return true.
                    return false;
                } else if (preference == freezeBeatScalePreference) {
                    setFreezeJumpModes(freezeBeatScalePreference.isChecked());
                } else if (preference == automixPreference) {
                    showAutomixDialog();
                } else if (preference == replayTutoPreference) {
                    replayTutorial();
                } else if (preference == mixfaderPreference) {
                    runPermissionCheck();
                } else if (!CoreUtils.isNetworkAvailable(getActivity())) {
                    showDialogFragment();
                } else {
                    return false;
                }

                return true;
            }

        }

        private void runPermissionCheck() {

            // Does nothing while permissionHelper is null.
            if (permissionHelper != null) {
                permissionHelper.check();
            }
        }

        /**
         * Sets mode 2 when freeze is on and 1 when it is off, on deckControllers 0 and 1; both
         * indexes must exist.
         */
        private void setFreezeJumpModes(boolean freeze) {
            if (freeze) {
                deckControllers[0].setFreezeJumpMode(2);
                deckControllers[1].setFreezeJumpMode(2);
            } else {
                deckControllers[0].setFreezeJumpMode(1);
                deckControllers[1].setFreezeJumpMode(1);
            }
        }

        /**
         * Same 2/1 mapping as setFreezeJumpModes, applied to pitch mode and driven by the pitch
         * lock checkbox.
         */
        private void setPitchModes(boolean pitchLockChecked) {
            if (pitchLockChecked) {
                deckControllers[0].setPitchMode(2);
                deckControllers[1].setPitchMode(2);
            } else {
                deckControllers[0].setPitchMode(1);
                deckControllers[1].setPitchMode(1);
            }
        }

        /**
         * Clears the showcase played state, returns RESULT_OK with RESULT_CODE_REPLAY_TUTO set to
         * true to whoever started this activity, then closes it.
         */
        private void replayTutorial() {
            ShowcaseView.resetAlreadyPlayed(getActivity());
            Intent result = new Intent();
            result.putExtra(RESULT_CODE_REPLAY_TUTO, true);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();

        }

        private boolean showAutomixDialog() {

            // Only the lite edition shows a dialog; on the full edition a click here changes
            // nothing.
            if (EditionFlags.liteEdition) {
                showConfirmationDialog(CONFIRMATION_DIALOG_LIMITED_VERSION_AUTOMIX, "automix");
            }

            return true;
        }

        /**
         * The fragment itself is passed as the callback, so the button handlers below receive the
         * code given here.
         */
        private void showConfirmationDialog(int code, String source) {

            DialogUtils.showConfirmationDialog(getActivity().getApplicationContext(),
                    ((AppCompatActivity) getActivity()).getSupportFragmentManager(),
                    code,
                    source,
                    this,
                    null
            );
        }

        private void openFFmpegLoader() {
            Intent intent = new Intent(getActivity(), FFmpegLoaderActivity.class);
            startActivity(intent);
        }

        private void openTutorialVideoList() {
            Intent i = new Intent(getActivity(), YoutubeListVideoActivity.class);
            startActivity(i);
        }

        /**
         * Acts only on turntable controller 0; turning rendering off also clears precueing on
         * decks 0 and 1 so that neither deck stays selected.
         */
        private void setPrecueingRendering(boolean enabled) {

            turntableControllers.get(0).setPrecueingRenderingOn(enabled);
            if (enabled == false) {
                turntableControllers.get(0).setPrecueingOnDeckWithDeckId(false, 0);
                turntableControllers.get(0).setPrecueingOnDeckWithDeckId(false, 1);
            }
        }


        @Override
        protected void onDataReset() {

            SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            SoundSettings settings = SoundSettings.createDefaults();
            // Default values
            sharedPrefEditor.putInt(
                    resources.getString(R.string.prefKeyCrossfaderCurves),
                    settings.getCrossfaderMode());
            slipPreference
                    .setChecked(settings.getScratchEnabled());
            sharedPrefEditor.putFloat(
                    resources.getString(R.string.prefKeyManagePitchInterval),
                    settings.getJogSensitivity());

            pitchLockPreference.setChecked(settings.getPitchSolaActive());
            loopJumpPreference
                    .setChecked(settings.getLoopJumpEnabled());
            cueOnBeatPreference.setChecked(settings.getCueJumpEnabled());
            seekModePreference.setChecked(settings.getSeekEnabled());
            freezeBeatScalePreference
                    .setChecked(settings.getFreezeJumpEnabled());

            splitPreference.setChecked(settings.getPrecueingRendering());

            sharedPrefEditor.putFloat(
                    resources.getString(R.string.prefKeyManagePrecueingVolume),
                    settings.getPrecueingGain());

            autosyncPreference.setChecked(settings.getCrossfaderEnabled());

            sharedPrefEditor.putFloat(
                    resources.getString(R.string.prefKeyDurationTransitionAutomix),
                    settings.getPitchBendRange());
            sharedPrefEditor.putFloat(resources.getString(R.string.prefKeyStartAutomix),
                    settings.getBeatGridSpacing());
            // apply writes asynchronously; the controller updates below read from settings, not
            // from the preferences, so they do not wait for the write.
            sharedPrefEditor.apply();

            // Apply default settings to controller
            SSTurntableInterface turntable = SSTurntable.getInstance().getTurntableControllers()
                    .get(0);
            turntable.setCrossfaderMode(settings.getCrossfaderMode());
            turntable.setPrecueingRenderingOn(settings.getPrecueingRendering());
            turntable.setPrecueingGain(settings.getPrecueingGain());

            // Only the first controller for each deck id is updated.
            for (int deckId = 0; deckId < 2; deckId++) {
                SSDeckController deck = SSDeck.getInstance().getDeckControllersForId(deckId)
                        .get(0);
                deck.setScratchMode(settings.getScratchEnabled() ? 2
                        : 1);
                deck.setLoopJumpMode(settings.getLoopJumpEnabled() ? 2
                        : 1);
                // end is exclusive: a start of 2 and a count of 3 sets slots 2, 3 and 4.
                int end = settings.getCueSlotStart() + settings.getCueSlotCount();
                for (int slotId = settings.getCueSlotStart(); slotId < end; slotId++) {
                    deck.setCueJumpMode(
                            settings.getCueJumpEnabled() ? 2
                                    : 1, slotId);
                }
                deck.setFreezeJumpMode(
                        settings.getFreezeJumpEnabled() ? 2
                                : 1);
                deck.setSeekMode(settings.getSeekEnabled() ? 2
                        : 1);
                deck.setPitchMode(settings.getPitchSolaActive() ? 2
                        : 1);
            }
        }

        private void openTutorialList() {
            Intent i = new Intent(getActivity(), YoutubeListVideoActivity.class);
            startActivity(i);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            // Assigned before super.onCreate so that it is already set while the base onCreate
            // runs.
            clickListener = new PreferenceClickListener();

            super.onCreate(savedInstanceState);

            // Without a running sound system, the loading screen is started and setup stops here,
            // leaving every preference field below unassigned.
            if (!SoundSystem.isSoundSystemStarted()) {
                startActivity(new Intent(getActivity(), LoadingActivity.class));
                return;
            }

            initControllers();

            PreferenceScreen parent = (PreferenceScreen) findPreference(resources
                    .getString(R.string.prefKeyParent));

            mixfaderPreference = findPreference(resources.getString(R.string.prefKeyMixfader));

            // The mixfader entry stays only on the full edition, on API 18 (JELLY_BEAN_MR2) or
            // later, with FeatureGate enabled; in every other case it is removed from the parent
            // screen.
            if (!EditionFlags.liteEdition) {

                mixfaderPreference.setOnPreferenceClickListener(clickListener);

                boolean listsDisplayed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                        && FeatureGate.isEnabled(getActivity());

                if (!listsDisplayed) {
                    parent.removePreference(mixfaderPreference);
                }
            } else {
                parent.removePreference(mixfaderPreference);
            }

            automixPreference = findPreference(resources.getString(R.string.prefKeyAutomix));
            automixPreference.setOnPreferenceClickListener(clickListener);

            tutorialPreference = findPreference(resources.getString(R.string.prefKeyTutorial));
            tutorialPreference.setOnPreferenceClickListener(clickListener);

            autosyncPreference = (CheckBoxPreference) findPreference(
                    resources.getString(R.string.prefKeyActiveAutosync));

            replayTutoPreference = findPreference(resources.getString(R.string.prefKeyReplayTuto));
            replayTutoPreference.setOnPreferenceClickListener(clickListener);

            ffmpegPreference = findPreference(resources.getString(R.string.prefKeyFFmpeg));
            ffmpegPreference.setOnPreferenceClickListener(clickListener);

            pitchLockPreference = (CheckBoxPreference) findPreference(
                    resources.getString(R.string.prefKeyPitchLockDefault));
            pitchLockPreference.setOnPreferenceClickListener(clickListener);

            cueOnBeatPreference = (CheckBoxPreference) findPreference(
                    resources.getString(R.string.prefKeyCueOnBeat));
            cueOnBeatPreference.setOnPreferenceClickListener(clickListener);

            slipPreference = (CheckBoxPreference) findPreference(
                    resources.getString(R.string.prefKeySlip));
            slipPreference.setOnPreferenceClickListener(clickListener);

            freezeBeatScalePreference = (CheckBoxPreference) findPreference(
                    resources.getString(R.string.prefKeyFreezeBeatScale));
            freezeBeatScalePreference.setOnPreferenceClickListener(clickListener);

            splitPreference = (CheckBoxPreference) findPreference(
                    resources.getString(R.string.prefKeySplit));
            // Split uses a change listener instead of the click listener, so the edition check can
            // reject the new value before it is applied.
            splitPreference.setOnPreferenceChangeListener(this);

            tutorialVideoPreference = findPreference(
                    resources.getString(R.string.prefKeyTutorial));
            tutorialVideoPreference.setOnPreferenceClickListener(clickListener);

        }

        @Override
        public void onConfirmationDialogFragmentNegativeButtonClick(int code, Bundle extras) {
            // Only the automix dialog closes the automix sub-screen; a negative answer to the
            // split dialog needs nothing, since the checkbox was never changed.
            if (code == CONFIRMATION_DIALOG_LIMITED_VERSION_AUTOMIX) {
                ((PreferenceScreen) automixPreference).getDialog().dismiss();
            }
        }

        @Override
        public void onConfirmationDialogFragmentPositiveButtonClick(int code, Bundle extras) {
            // The source is read from extras, falling back to "sourceError" when the key is
            // absent; the link opens whichever dialog answered.
            String source = extras
                    .getString("PlatineActivity.Popup.Achat.Source", "sourceError");

            DialogUtils.openLink(getActivity(), source);
            if (code == CONFIRMATION_DIALOG_LIMITED_VERSION_AUTOMIX) {
                ((PreferenceScreen) automixPreference).getDialog().dismiss();
            }
        }

        @Override
        public void onConfirmationDialogFragmentNeutralButtonClick(int code, Bundle extras) {

        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            if (preference == splitPreference) {

                if (EditionFlags.liteEdition) {
                    showConfirmationDialog(CONFIRMATION_DIALOG_LIMITED_VERSION_SPLIT, "precueing");
                } else {
                    ((CheckBoxPreference) preference).setChecked((boolean) newValue);
                    setPrecueingRendering((boolean) newValue);
                }
            }
            // Always false, so the framework never stores the value itself: the full edition
            // applies it through setChecked, and the lite edition leaves the box as it was.
            return false;
        }

        /**
         * These overrides supply the base fragment with its preference XML and the resource
         * strings for its title, app name, URLs and email text.
         */
        @Override
        protected int getPreferencesXmlRes() {
            return R.xml.activity_settings;
        }

        @Override
        protected int getSupportTitleRes() {
            return R.string.faq_url;
        }

        @Override
        protected int getSupportAppNameRes() {
            return R.string.activity_support_email;
        }

        @Override
        protected String getHelpUrl() {
            return resources.getString(R.string.settings_url_about);
        }

        @Override
        protected String getPrimaryUrl() {
            return resources.getString(R.string.settings_facebook_id);
        }

        @Override
        protected String getSecondaryUrl() {
            return resources.getString(R.string.settings_facebook_url);
        }

        @Override
        protected String getFaqUrl() {
            return getString(R.string.faq_url);
        }

        @Override
        protected String getEmailBody() {
            return resources.getString(R.string.share_mail_body);
        }

        @Override
        protected String getEmailSubject() {
            return resources.getString(R.string.share_mail_object);
        }

        @Override
        protected String getTermsUrl() {
            return resources.getString(R.string.settings_url_cgu);
        }
    }

}
