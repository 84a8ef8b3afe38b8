/*
 * Splash screen shown while the base loading class initialises the sound system: it fades out a
 * first logo, swaps in the product logo with a slight zoom, and keeps the system bars hidden. When
 * onSoundSystemInitDone fires, a returning user goes to the deck screen once at least 2500 ms have
 * passed since mTimeStart, while a first-time user gets a fade into a tutorial choice screen whose
 * two buttons open it. It also gives the base class the permissions to request, a full-screen
 * missing-permission overlay, and sound settings read from and written to default shared
 * preferences under resource-string keys.
 */
package com.renvoza.edjingexpert.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.belberio.android.sdk.dynamictuto.library.ShowcaseView;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.loading.BaseLoadingActivity;
import com.renvoza.core.permissions.MissingPermissionView;
import com.renvoza.core.settings.SoundSettings;
import com.renvoza.core.ui.fullscreen.FullscreenController;

/**
 * {@link BaseLoadingActivity} for displaying the splashscreen
 */
public class LoadingActivity extends BaseLoadingActivity {

  //Get handler to launch after delay a Runnable
  private Handler mUIHandler = new Handler();
  //View helper used to manage UI fullscreen
  private FullscreenController mSystemUiHelper;
  /**
   * This view alert the user that is missing an important permission
   */
  private MissingPermissionView mMissingPermissionView;
  /**
   * The splash logo view
   */
  private ImageView splashLogo;
  /**
   * Animation listener that manage animation for the mix with mwm
   */
  private Animator.AnimatorListener splashMWMAnimatorListener;
  /**
   * The animation fading for the tutorial
   */
  private ObjectAnimator mAnimationFadeInTuto;

  /**
   * Creates a listener that will manage animations for mix with mwm splashscreen
   */
  @NonNull
  private Animator.AnimatorListener createSplashMWMAnimatorListener() {
    // Runs when the first logo's fade-out ends and starts the second stage of the splash.
    return new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        splashLogo.clearAnimation();
        // Posting defers the image swap to the view's message queue, after this animator callback
        // has returned.
        splashLogo.post(new Runnable() {
          @Override
          public void run() {
            splashLogo.setImageResource(R.drawable.renvoza_pro);
            // The fade left alpha at 0, so it must be restored before the new image can be seen.
            splashLogo.setAlpha(1.0f);
            // The view's property animator keeps the listener set in onCreate; clearing it stops
            // this 1300 ms zoom (7.5% larger) from calling this callback again when it ends and
            // looping.
            splashLogo.animate()
                .scaleXBy(0.075f)
                .scaleYBy(0.075f)
                .setListener(null)
                .setDuration(1300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

            // The lite badge is revealed together with the new logo only when the edition flag is
            // set.
            if (com.renvoza.edjingexpert.EditionFlags.liteEdition) {
              ImageView splashLiteEditionImageView =
                  (ImageView) findViewById(R.id.splash_lite_edition);
              splashLiteEditionImageView.setVisibility(View.VISIBLE);
            }
          }
        });
      }
    };
  }

  public static void start(Context context) {
    Intent mixWithMwmLoadingActivity = new Intent(context, LoadingActivity.class);
    // Starting from a non-Activity context such as an application context requires
    // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
    if (!(context instanceof Activity)) {
      mixWithMwmLoadingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(mixWithMwmLoadingActivity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //Get the splash view
    splashLogo = (ImageView) findViewById(R.id.splash_logo_renvoza);
    // The mwm_launcher image is shown first and replaced by the listener once its fade ends.
    splashLogo.setImageResource(R.drawable.mwm_launcher);

    splashMWMAnimatorListener = createSplashMWMAnimatorListener();
    // Waits 800 ms, then fades to 0 over 400 ms, so the image swap happens about 1200 ms after
    // creation.
    splashLogo.animate()
        .setStartDelay(800)
        .alpha(0f)
        .setDuration(400)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .setListener(splashMWMAnimatorListener)
        .start();

    //Full screen system
    mSystemUiHelper =
        new FullscreenController(this, 3, 2,
            new FullscreenController.OnVisibilityChangeListener() {
              @Override
              public void onVisibilityChanged(boolean visible) {
                // Whenever the system bars reappear, they are hidden again one second later
                // through the UI handler.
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
  protected void onDestroy() {
    // Stops any running logo animation so its callbacks do not touch the view after destruction.
    splashLogo.clearAnimation();
    super.onDestroy();
  }

  /**
   * Inflate "activity_loading" layout.
   */
  @Override
  protected int getContentViewId() {
    return R.layout.activity_loading;
  }

  /**
   * Hide missingPermissionView
   */
  @Override
  public void onHideMissingPermissionView() {
    if (mMissingPermissionView != null) {
      // Remove self from view hierarchy
      ViewParent parent = mMissingPermissionView.getParent();
      // Removes the overlay from its parent and clears the reference so the next show builds a new
      // one; without a ViewGroup parent the reference is kept.
      if (parent != null && parent instanceof ViewGroup) {
        ((ViewGroup) parent).removeView(mMissingPermissionView);
        mMissingPermissionView = null;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Hides the system bars again on every resume, because they can come back while the activity
    // is in the background.
    mSystemUiHelper.hide();
  }

  /**
   * Show missingPermission view on typed permission in parameter
   *
   * @param permission Permission needed
   */
  @Override
  public void onShowMissingPermissionView(String[] permission, int rationaleStringId) {
    // Creates the overlay only once; while it is showing, later calls do nothing, and the
    // permissions and rationale passed in are not used here.
    if (mMissingPermissionView == null) {
      mMissingPermissionView = new MissingPermissionView(this, mPermissionRequester);

      ViewGroup.LayoutParams contentLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);

      // Added on top of the existing content at full size, so it covers the splash.
      addContentView(mMissingPermissionView, contentLayout);
    }
  }

  @Override
  protected void onSoundSystemInitDone() {
    // Keeps the splash up for at least 2500 ms: if init finishes after 900 ms the wait is 1600 ms,
    // and if it finishes after 3000 ms the result, -500, is clamped to 0.
    long ellapsedTime = System.currentTimeMillis() - mTimeStart;
    long MIN_TIME_TO_SHOW_LOADING = 2500;

    long remainingTimeToWait = MIN_TIME_TO_SHOW_LOADING - ellapsedTime;

    if (remainingTimeToWait < 0) {
      remainingTimeToWait = 0;
    }

    // Returning users go straight to the deck screen after the remaining wait and never see the
    // tutorial choice.
    if (ShowcaseView.isAlreadyPlayed(this, true)) {
      //launch with a delay
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        public void run() {
          startPlatineActivity(false);
        }
      }, remainingTimeToWait);
    } else {
      final ImageView logo = (ImageView) findViewById(R.id.splash_logo_renvoza);

      // First run: after a 2500 ms start delay the logo fades out over 800 ms, linearly; the set's
      // duration and interpolator are applied to every child animator.
      AnimatorSet set = new AnimatorSet();
      set.setStartDelay(2500);
      set.setDuration(800);
      set.setInterpolator(new LinearInterpolator());

      ObjectAnimator animLogo = ObjectAnimator.ofFloat(logo, "alpha", 1f, 0f);

      animLogo.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          final RelativeLayout container = (RelativeLayout) findViewById(R.id.container_splash_tuto);

          // Once the logo is gone, the tutorial container fades in from 0 to 1 over 800 ms; it is
          // made visible right after the animator starts, so it begins at alpha 0.
          mAnimationFadeInTuto = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);
          mAnimationFadeInTuto.setDuration(800);
          mAnimationFadeInTuto.setInterpolator(new LinearInterpolator());
          mAnimationFadeInTuto.start();

          logo.setVisibility(View.GONE);
          container.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
      });

      // In the lite edition the badge fades out together with the logo, so it does not stay behind
      // over the tutorial screen.
      if (com.renvoza.edjingexpert.EditionFlags.liteEdition) {
        ImageView logoLiteEdition = (ImageView) findViewById(R.id.splash_lite_edition);
        ObjectAnimator logoLiteEditionAnimator = ObjectAnimator.ofFloat(logoLiteEdition, "alpha", 1f, 0f);
        set.playTogether(animLogo, logoLiteEditionAnimator);
      } else {
        set.play(animLogo);
      }
      set.start();

      //Action when click
      View buttonMixNow = findViewById(R.id.btn_mix_right_now);
      buttonMixNow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // "Mix now" records the intro as played, so later launches take the returning-user path;
          // the tutorial button does not record it here.
          ShowcaseView.markAlreadyPlayed(LoadingActivity.this);
          startPlatineActivity(true);
        }
      });

      View buttonStartTuto = findViewById(R.id.btn_start_tuto);
      buttonStartTuto.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startPlatineActivity(true);
        }
      });
    }

    //we can resume the Soundsystem now
    SoundSystem.getInstance().resume();
  }

  /**
   * Launch the platine Activity
   */
  private void startPlatineActivity(boolean isFirstTimeLaunched) {
    Intent myIntent = new Intent().setClass(getApplicationContext(), PlatineActivity.class);
    // NEW_TASK with CLEAR_TASK removes this splash and anything under it, so back from the deck
    // screen does not return here.
    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    // A launch from the local notification passes its action and extras on to the deck screen.
    if ("LocalNotificationBuilderExpert.ACTION_LOCAL_NOTIFICATION_OPEN".equals(getIntent().getAction())) {
      myIntent.setAction("LocalNotificationBuilderExpert.ACTION_LOCAL_NOTIFICATION_OPEN");
      myIntent.putExtras(getIntent().getExtras());
    }

    // Tells the deck screen whether it was opened from the first-run choice screen (true) or
    // directly (false).
    myIntent.putExtra("Bundle.BUNDLE_KEY_FIRST_OPENING", isFirstTimeLaunched);
    startActivity(myIntent);
    finish();
    // Replaces the default transition with a cross-fade.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override
  protected SoundSettings getDefaultSoundSettings() {
    return SoundSettings.createDefaults();
  }

  @Override
  protected SoundSettings getReadySoundSettings() {
    Resources rs = getResources();
    SharedPreferences sharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // Starts from the defaults and only overrides a setting when its key exists, so on first
    // launch the defaults are kept.
    SoundSettings soundSettings = getDefaultSoundSettings();
    String keyCrossFaderCurves = rs.getString(R.string.prefKeyCrossfaderCurves);
    if (sharedPreferences.contains(keyCrossFaderCurves)) {
      // contains() was checked just above, so the fallback argument here and in the reads below is
      // never the value returned.
      soundSettings.setCrossfaderMode(sharedPreferences.getInt(keyCrossFaderCurves, 1));
    }

    String keySlipScratch = rs.getString(R.string.prefKeySlip);
    if (sharedPreferences.contains(keySlipScratch)) {
      boolean slipScratchEnable = sharedPreferences.getBoolean(keySlipScratch, false);
      soundSettings.setScratchEnabled(slipScratchEnable);
    }

    String keySynchroLockPitch = rs.getString(R.string.prefKeyPitchLockDefault);
    if (sharedPreferences.contains(keySynchroLockPitch)) {
      final boolean DEFAULT_SYNCHRO_LOCK_PITCH = false;
      boolean isSynchroLockPitchEnable =
          sharedPreferences.getBoolean(keySynchroLockPitch, DEFAULT_SYNCHRO_LOCK_PITCH);
      soundSettings.setPitchSolaActive(isSynchroLockPitchEnable);
    }

    String keyIntervalJogValue = rs.getString(R.string.prefKeyManagePitchInterval);
    if (sharedPreferences.contains(keyIntervalJogValue)) {
      float interval = 0.3f;
      // Jog sensitivity is stored as a float; 0.3 only serves as the fallback argument.
      interval = sharedPreferences.getFloat(keyIntervalJogValue, interval);
      soundSettings.setJogSensitivity(interval);
    }

    String keyLoopOnBeat = rs.getString(R.string.prefKeyLoopOnBeat);
    if (sharedPreferences.contains(keyLoopOnBeat)) {
      boolean isLoopActive = sharedPreferences.getBoolean(keyLoopOnBeat, false);
      soundSettings.setLoopJumpEnabled(isLoopActive);
    }

    String keyCueOnBeat = rs.getString(R.string.prefKeyCueOnBeat);
    if (sharedPreferences.contains(keyCueOnBeat)) {
      boolean isCueOnActive = sharedPreferences.getBoolean(keyCueOnBeat, false);
      soundSettings.setCueJumpEnabled(isCueOnActive);
    }

    String keySeekOnBeat = rs.getString(R.string.prefKeySeekOnBeat);
    if (sharedPreferences.contains(keySeekOnBeat)) {
      boolean isSeekActive = sharedPreferences.getBoolean(keySeekOnBeat, false);
      soundSettings.setSeekEnabled(isSeekActive);
    }

    String keyFreezeOnBeat = rs.getString(R.string.prefKeyFreezeBeatScale);
    if (sharedPreferences.contains(keyFreezeOnBeat)) {
      boolean isFreezeActive = sharedPreferences.getBoolean(keyFreezeOnBeat, false);
      soundSettings.setFreezeJumpEnabled(isFreezeActive);
    }

    String keyPrecueing = rs.getString(R.string.prefKeySplit);
    if (sharedPreferences.contains(keyPrecueing)) {
      boolean isPrecueingActive = sharedPreferences.getBoolean(keyPrecueing, false);
      soundSettings.setPrecueingRendering(isPrecueingActive);
    }

    String keyPrecueingGain = rs.getString(R.string.prefKeyManagePrecueingVolume);
    if (sharedPreferences.contains(keyPrecueingGain)) {
      float precueinGain = 1.0f;
      // Precueing gain is stored as a float; 1.0 only serves as the fallback argument.
      precueinGain = sharedPreferences.getFloat(keyPrecueingGain, precueinGain);
      soundSettings.setPrecueingGain(precueinGain);
    }

    return soundSettings;
  }

  @Override
  protected String[] getPermissionNeeded() {
    String[] permissionNeeded;
		/*
         * If android version is under Jelly Bean (API 16)
		 * 		only need write external storage.
		 */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // On API 16 and above both read and write external storage are requested; below that, only
      // write.
      permissionNeeded = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    } else {
      permissionNeeded = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    return permissionNeeded;
  }

  /**
   * Fill the sharedPreferences with the given sound settings.
   *
   * @param edit            The sharedPreference Editor that will be filled.
   * @param soundSettings The sound settings to store.
   */
  @Override
  protected void initSharedPreferences(SharedPreferences.Editor edit, SoundSettings soundSettings) {
    // Writes each setting under a resource-string key; the first ten keys are the same ones
    // getReadySoundSettings reads back, and the last four are not read in this class.
    Resources rs = getResources();
    edit.putInt(rs.getString(R.string.prefKeyCrossfaderCurves),
        soundSettings.getCrossfaderMode());
    edit.putBoolean(rs.getString(R.string.prefKeySlip),
        soundSettings.getScratchEnabled());
    edit.putBoolean(rs.getString(R.string.prefKeyPitchLockDefault),
        soundSettings.getPitchSolaActive());
    edit.putFloat(rs.getString(R.string.prefKeyManagePitchInterval),
        soundSettings.getJogSensitivity());
    edit.putBoolean(rs.getString(R.string.prefKeyLoopOnBeat),
        soundSettings.getLoopJumpEnabled());
    edit.putBoolean(rs.getString(R.string.prefKeyCueOnBeat),
        soundSettings.getCueJumpEnabled());
    edit.putBoolean(rs.getString(R.string.prefKeySeekOnBeat),
        soundSettings.getSeekEnabled());
    edit.putBoolean(rs.getString(R.string.prefKeyFreezeBeatScale),
        soundSettings.getFreezeJumpEnabled());
    edit.putBoolean(rs.getString(R.string.prefKeySplit),
        soundSettings.getPrecueingRendering());
    edit.putFloat(rs.getString(R.string.prefKeyManagePrecueingVolume),
        soundSettings.getPrecueingGain());
    edit.putFloat(rs.getString(R.string.prefKeyDurationTransitionAutomix),
        soundSettings.getPitchBendRange());
    edit.putFloat(rs.getString(R.string.prefKeyStartAutomix),
        soundSettings.getBeatGridSpacing());
    edit.putBoolean(rs.getString(R.string.prefKeyActiveAutosync),
        soundSettings.getCrossfaderEnabled());
    edit.putBoolean(rs.getString(R.string.prefKeyActiveShuffle),
        soundSettings.getKeyLock());
  }
}
