/*
 * Drives the two-deck mixing screen. It binds one turntable controller and two deck controllers
 * from the sound system to per-deck views, and a boolean resource picks either the tablet or the
 * phone set of views. Per-deck state lives in two-element arrays indexed by deck id 0 or 1, and
 * the other deck is found with deckId == 0 ? 1 : 0. Sound-system callbacks update views either
 * directly or through runOnUI, which posts to a main-looper Handler. Track-added events arrive
 * through a PlatineReceiver subclass and finished downloads through MultiSourceDownloadListener.
 * onCreate must pass the compatibility and sound-system-started checks before any view or observer
 * is set up, and onDestroy removes the observers registered in initSoundSystemObservers.
 */
package com.renvoza.edjingexpert.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.source.download.DownloadError;

import com.belberio.android.sdk.dynamictuto.library.ShowcaseView;
import com.belberio.android.sdk.dynamictuto.library.TouchTargetTracker;
import com.belberio.android.sdk.localnotifications.library.AppInfo;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.ratings.RatingEventReceiver;
import com.belberio.android.sdk.ratings.RatingManager;
import com.belberio.android.sdk.ratings.RatingStrategy;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSContinuousSynchronisationObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSCrossFaderObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPitchObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPrecueingObserver;
import com.belberio.android.sdk.soundsystem.library.lame.SSEncodingUtils;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableInterface;
import com.belberio.android.sdk.soundsystem.library.ui.spectrums.LargeSpectrumGlSurfaceView;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.core.activities.automix.AutomixActivity;
import com.renvoza.core.activities.library.share.MixActivity;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.automix.DeckTimeTracker;
import com.renvoza.core.compatibility.AppNotCompatibleActivity;
import com.renvoza.core.compatibility.SupportConfigFactory;
import com.renvoza.core.notifications.NotificationHelper;
import com.renvoza.core.receivers.PlatineReceiver;
import com.renvoza.core.receivers.TimerReceiver;
import com.renvoza.core.tasks.SequentialTask;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.dialog.RecorderDialog;
import com.renvoza.core.ui.fullscreen.FullscreenController;
import com.renvoza.core.ui.marker.UiMarker;
import com.renvoza.core.util.AudioFocusHandler;
import com.renvoza.core.util.CompositeFileListener;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.core.util.ScreenUtils;
import com.renvoza.core.util.SoundSystemUtils;
import com.renvoza.core.session.TrackActions;
import com.renvoza.edjingexpert.EditionFlags;
import com.renvoza.edjingexpert.config.RenvozaApplication;
import com.renvoza.edjingexpert.helpers.PlatineGdprFlow;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;
import com.renvoza.edjingexpert.services.PlaybackServiceApp;
import com.renvoza.edjingexpert.ui.platine.customviews.BorderColorRefreshable;
import com.renvoza.edjingexpert.ui.platine.customviews.CrossfaderViewPro;
import com.renvoza.edjingexpert.ui.platine.customviews.FlashingToggleButton;
import com.renvoza.edjingexpert.ui.platine.customviews.OptionBarSmartphone;
import com.renvoza.edjingexpert.ui.platine.customviews.OptionBarTablet;
import com.renvoza.edjingexpert.ui.platine.customviews.OptionsView;
import com.renvoza.edjingexpert.ui.platine.customviews.PullDownMenu;
import com.renvoza.edjingexpert.ui.platine.customviews.RatioButtonView;
import com.renvoza.edjingexpert.ui.platine.customviews.RatioOpenMenuButtonView;
import com.renvoza.edjingexpert.ui.platine.customviews.RatioOpenMenuButtonViewSmartphone;
import com.renvoza.edjingexpert.ui.platine.customviews.RatioSyncView;
import com.renvoza.edjingexpert.ui.platine.customviews.VinylView;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.CenterContainer;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.AbstractMenuPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.ContainerHeaderSmartphone;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.ContainerMenuPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.CueMenuPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.DefaultMenuPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.LoopMenuPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.PitchMenuPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.SpectrumMenuPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.WaitingMenuPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab.ContainerHeaderTablet;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab.CueMenuView;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab.LoopMenuView;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab.PitchMenuView;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab.SpectrumMenuView;
import com.ralvalor.android.sdk.customer.support.CustomerSupport;
import com.ralvalor.android.sdk.customer.support.SupportConfig;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrackSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The activity registers itself as the observer for analysis, playing status, sync, pitch,
 * precueing, crossfader and track loading, so each of those callbacks runs on whatever thread the
 * sound system fires from; several of them post their view work through runOnUI.
 */
public class PlatineActivity extends AppCompatActivity
        implements
        RecorderDialog.SaveCallback,
        ConfirmationDialogFragment.ConfirmationCallback,
        SSAnalyseObserver,
        SSPlayingStatusObserver,
        SSContinuousSynchronisationObserver,
        SSPitchObserver,
        SSPrecueingObserver,
        TouchTargetTracker.TouchTargetListener,
        ShowcaseView.OnTouchTargetAreaListener,
        SSCurrentTimeOnTrackListener,
        SSCrossFaderObserver.Value,
        SSPrecueingObserver.State,
        SSPitchObserver.State,
        SSLoadTrackObserver {

    /**
     * Static and bound to the main looper, so runOnUI can post from any thread; all instances
     * share it, and posted runnables are not removed when an activity is destroyed.
     */
    public static final Handler UIHandler = new Handler(Looper.getMainLooper());
    private static final String TAG = "PlatineActivity";
    // Bundle Keys
    private static final String BUNDLE_KEY_IS_FIRST_PLAYING_DECK_A = "Bundle.Keys.IS_FIRST_PLAYING_DECKA_A";
    /**
     * These keys pair with the reads in onRestoreInstanceState; renaming one breaks restoring
     * without an error, because Bundle.getBoolean returns false for a missing key.
     */
    private static final String BUNDLE_KEY_IS_FIRST_PLAYING_DECK_B = "Bundle.Keys.IS_FIRST_PLAYING_DECKA_B";
    private static final String BUNDLE_KEY_VYNIL_TRANSLATION = "Bundle.Keys.VYNIL_TRANSLATION";
    private static final String BUNDLE_KEY_MENU_PAGE_ID_DECK_A = "Bundle.Keys.MENU_PAGE_ID_DECK_A";
    private static final String BUNDLE_KEY_MENU_PAGE_ID_DECK_B = "Bundle.Keys.MENU_PAGE_ID_DECK_B";
    private static final String BUNDLE_KEY_IS_MENU_OPENED_DECK_A = "Bundle.Keys.IS_MENU_OPENED_DECK_A";
    private static final String BUNDLE_KEY_IS_MENU_OPENED_DECK_B = "Bundle.Keys.IS_MENU_OPENED_DECK_B";
    /**
     * The timer value is stored only while recording, and onRestoreInstanceState does not read it
     * back; it takes the duration from the turntable instead.
     */
    private static final String BUNDLE_KEY_IS_RECORDING = "Bundle.Keys.IS_RECORDING";
    private static final String BUNDLE_KEY_RECORD_TIMER = "Bundle.Keys.RECORD_TIMER";
    // Intent extra set when the app is opened for the first time
    public static final String BUNDLE_KEY_FIRST_OPENING = "Bundle.BUNDLE_KEY_FIRST_OPENING";
    /**
     * Built in onCreate only after the sound system is known to be running;
     * OpeningProcess.tryFallbackOption delegates to it, and onStart, onStop and onDestroy drive
     * it.
     */
    PlatineGdprFlow mGdprFlow;
    // SoundSystem
    /// Define turntable and deck controller
    private SSTurntableController mTurntable = null;
    /**
     * Fetched again in onDestroy before the three turntable observers are removed, so the observer
     * registrations and removals must stay in matching pairs.
     */
    private SSTurntableControllerCallbackManager mSSTurntableControllerCallbackManager = null;
    /// Controller for SoundSystem
    private SSDeckController[] mSSDeckController;
    /// Progress bar
    private ProgressBar[] mProgressMultiSource;

    // UI
    /// AudioFocus
    private AudioManager mAudioManager;
    /**
     * Passed to requestAudioFocus each time a deck starts playing and to abandonAudioFocus in
     * onDestroy.
     */
    private AudioFocusHandler mAudioFocusChangeListener;
    /**
     * Index 0 is deck A and 1 is deck B; both start disabled and are enabled when the receiver
     * reports a track added to that deck.
     */
    private ToggleButton[] mPlay_BT;
    /**
     * User moves go to the turntable through its change listener, and turntable changes come back
     * through onCrossFaderValueChanged and mCrossfaderUpdaterRunnable.
     */
    private CrossfaderViewPro mCrossfaderViewPro;
    //CenterContainer
    private CenterContainer mCenterContainer;
    /// Sync Bpm
    private RatioSyncView[] mSyncView;
    /// PQ
    private LinearLayout[] mPq_LL;
    /**
     * Per-deck background for the active precueing state; the inactive state is restored from the
     * shared spectrum_options_selector drawable.
     */
    private Drawable[] mDrawablePrecueingActive;
    /// Vinyl
    private View mVinyl_RL;
    /**
     * Both vinyl views are set spinning when the overlay is shown and stopped by
     * VinylAnimatorListener once it has slid out.
     */
    private VinylView[] mVinyls;
    /**
     * One animator serves both sliding in and sliding out; displayVynil sets its values before
     * each start, and VinylAnimatorListener keeps track of which direction finished.
     */
    private ObjectAnimator mTranslationVynil;
    /// Record
    private FlashingToggleButton mFlashingButtonRecord;
    /**
     * Tablet only; shows the REC label while idle and the elapsed time while recording, and
     * tapping it toggles the record button.
     */
    private TextView mTopBarRectText;
    // Tablet header buttons
    private RatioOpenMenuButtonView[] buttonOpenMenuCue;
    /**
     * Tablet-only arrays; they stay null on phones, which MenuButtonAnimatorListener checks before
     * comparing buttons.
     */
    private RatioOpenMenuButtonView[] buttonOpenMenuLoop;
    private RatioOpenMenuButtonView[] buttonOpenMenuTempo;
    /**
     * Placeholder header per deck, shown until a track is added and then hidden in favour of
     * mContainerHeaderTablet.
     */
    private LinearLayout[] mDefaultContainerHeaderTablet;
    private ContainerHeaderTablet[] mContainerHeaderTablet;
    /**
     * Tablet only; the images open the library for their deck and pulse through
     * mAnimatorFadeAddMusic and mAnimatorBackgroundImage until the first track is added.
     */
    private ImageView[] mAddSongImgView;
    /**
     * Null on phones; onResume and onPause check for null before starting or cancelling it.
     */
    private ObjectAnimator mAnimatorFadeAddMusic;
    private ValueAnimator[] mAnimatorBackgroundImage;
    /**
     * Artist, title and cover URL are cached per deck in onTrackAddedToDeck, because the download
     * listener only receives a file and a deck id.
     */
    private String[] mArtistName;
    private String[] mCoverUrl;
    /// Container options Smartphone
    private ContainerHeaderSmartphone[] mContainerHeaderSmartphone;
    /**
     * Phone only; each container shows one page per deck, chosen from the page arrays below.
     */
    private ContainerMenuPage[] mMenuPageSmartphone;
    /**
     * Deck A's slide animators for the tablet open-menu buttons, index 0 cue, 1 loop, 2 tempo; the
     * arrays exist on both layouts but are filled only in the tablet branch of onCreate.
     */
    private ObjectAnimator[] mObjectAnimatorsA = new ObjectAnimator[3];
    /**
     * Deck A's animators for the menu views themselves, indexed like mObjectAnimatorsA so each
     * button and its menu slide together.
     */
    private ObjectAnimator[] mMenuAnimatorsA = new ObjectAnimator[3];
    private ObjectAnimator[] mObjectAnimatorsB = new ObjectAnimator[3];
    private ObjectAnimator[] mMenuAnimatorsB = new ObjectAnimator[3];
    /// ToggleButton
    private RatioOpenMenuButtonViewSmartphone[] mButtonOpenMenu;
    /**
     * Phone-only buttons selecting the spectrum, cue, loop or tempo page of a deck.
     */
    private Button[] mButtonSpectrum;
    private Button[] mButtonCue;
    private Button[] mButtonLoop;
    private Button[] mButtonTempo;
    private SpectrumMenuPage[] mSpectrumMenuPages;
    private PitchMenuPage[] mPitchMenuPages;
    private LoopMenuPage[] mLoopMenuPages;
    private CueMenuPage[] mCueMenuPages;
    private DefaultMenuPage[] mDefaultMenuPages;
    private WaitingMenuPage[] mWaitingMenuPages;
    /**
     * Tablet only; stays null on phones.
     */
    private ToggleButton mAutomix_BT;
    /// Spectrum
    private LargeSpectrumGlSurfaceView[] mSpectrums;
    /// Container Record
    private LinearLayout mContainerInfoRecord;
    /**
     * Phone record indicator; updateCurrentTime switches between the two drawables every second.
     */
    private Drawable mDrawableRecord;
    private Drawable mDrawableRecordBlink;
    private ImageView mImageRecord;
    private TextView mTimerSmartphone;
    ///  Runnable for Record
    private Handler mHandlerRecord;
    /**
     * Reschedules itself every TIMER_RECORD_DELAY milliseconds and is removed when recording stops
     * and in onDestroy.
     */
    private Runnable mRunnableRecord;
    /// Tuto
    private ShowcaseView mShowcaseView;
    /**
     * Holds the single-step settings hint started by startSettingsTutorialDeck; stopTutorials
     * tells it apart from mShowcaseView by identity.
     */
    private ShowcaseView mShowcaseViewBPM;
    /**
     * The DeckManager singleton; onDestroy uses it to remove the download listeners registered in
     * onCreate.
     */
    private DeckManager mTrackManager;
    /**
     * Per-deck show flag from the last onTrackAddedToDeck, passed to loadFileIntoDeck when a
     * download finishes.
     */
    private boolean[] bIsReadyToPlay;
    /**
     * True until a deck receives its first track; while true a play tap opens the library and the
     * tablet menu listeners have not been set yet. It is saved and restored with the instance
     * state.
     */
    private boolean[] bIsFirstPlaying;
    /**
     * A deck's entry becomes true when its BPM analysis completes and false when a new track is
     * added; the sync buttons are enabled only when both are true.
     */
    private boolean[] mBpmComputed;
    private boolean mAlreadyComputed;
    private String[] mTracksId;
    /**
     * Started on resume and when a deck starts playing, stopped when playback stops, on pause and
     * on destroy.
     */
    private DeckTimeTracker mTimerThreadManager;
    private String[] mTitle;
    private OptionsView mOptionsViewSmartphone;
    private OptionBarSmartphone mOptionBarSmartphone;
    private OptionBarTablet mOptionBarTablet;
    /**
     * Created early in onCreate because PlatineGdprFlow takes it as a parameter and onNewIntent
     * may cancel it.
     */
    private OpeningProcess mOpeningProcess;
    private FullscreenController mSystemUiHelper;
    /**
     * Guards onWindowFocusChanged so the tutorial tracks are loaded at most once per activity
     * instance.
     */
    private boolean mIsTutoStarted;
    private boolean mIsTablet;
    /**
     * Two-step flag used by checkIfCanStartTutorial; it is never reset once set.
     */
    private boolean mPlatineInitializeForTuto;
    private PlatineReceiver mPlatineReceiver;
    /**
     * One listener per deck, registered with DeckManager under the same deck id and removed in
     * onDestroy.
     */
    private MultiSourceDownloadListener[] mMultiSourceDownloadListener;
    /**
     * True between onStart and onStop; showDialogForLimitedOptions shows nothing while it is
     * false.
     */
    private boolean mIsStarted = false;
    private boolean mIsRecording = false;
    private boolean mVinylOpened = false;
    /**
     * Pull-down state per deck, set by openMenuSmartphone and closeMenuSmartphone;
     * MenuButtonAnimatorListener reads it on both layouts.
     */
    private boolean[] mIsMenuOpened;
    /**
     * Per deck, -1 when no tablet menu is open, otherwise the highest open position 0 to 2 (cue,
     * loop, tempo).
     */
    private int[] mMenuOpenedIndex;
    private boolean mToolsOpened = false;
    /**
     * Set in onActivityResult on return from automix with a network available, and consumed once
     * in onPostResume.
     */
    private boolean mReturningWithRatingResult = false;
    /**
     * Bound to the looper of the thread that builds the activity; used to re-hide the system UI
     * after a delay.
     */
    private Handler mUIHandler = new Handler();
    /**
     * Elapsed recording time in seconds, increased by mRunnableRecord and reset to 0 when
     * recording stops.
     */
    private int mRecordTimer;
    /**
     * Listener for the current time on the track.
     */
    private SSCurrentTimeOnTrackListener mCurrentTimeOnTrackListener = new SSCurrentTimeOnTrackListener() {
        @Override
        public void onTimeChangedOnTrack(final int deckId, int[] time) {
            // One listener serves both spectrums; the deck id from the callback picks the header,
            // the tablet spectrum time or the phone timecode.
            if (mIsTablet) {
                mContainerHeaderTablet[deckId].setSpectrumTime(time);
            } else {
                mContainerHeaderSmartphone[deckId].setTimecode(time);
            }
        }
    };
    private CenterContainer.EditBpmListener mOpenEditBpmView = new CenterContainer.EditBpmListener() {
        @Override
        public void onEditBpmRequested(int deckId) {
            // Opens the BPM editor for the requesting deck; IS_CLICKABLE carries whether that deck
            // was playing at the moment of the request and is not updated later.
            Intent editBpmIntent = new Intent(PlatineActivity.this, EditBpmActivity.class);
            editBpmIntent.putExtra("Bundle_Key.DECK", deckId);
            editBpmIntent.putExtra("Bundle_Key.IS_CLICKABLE", mSSDeckController[deckId].isPlaying());
            startActivity(editBpmIntent);
            overridePendingTransition(R.anim.slide_out_to_in_left, 0);
        }
    };
    /**
     * Current crossfader value (written in Sound System Thread, read in UI Thread).
     */
    private float mCrossfaderValue = 0.5f;
    /**
     * Runnable using mCrossfaderValue.
     */
    private Runnable mCrossfaderUpdaterRunnable = new Runnable() {
        // Reads mCrossfaderValue when it runs rather than when it is posted, so a burst of posts
        // all show the latest value.
        @Override
        public void run() {
            mCrossfaderViewPro.setCrossfaderValue(mCrossfaderValue, false);
        }
    };
    /**
     * Set only when onCreate redirects to LoadingActivity; onDestroy then skips stopping the sound
     * system and releasing the managers, and clears the flag afterwards.
     */
    private boolean mNoStopSoundSystem = false;
    /**
     * Rating request receiver.
     */
    @NonNull
    private RatingEventReceiver mRatingReceiver = new RatingEventReceiver() {
        @Override
        public void checkRating(float rating) {
            super.checkRating(rating);

            // A rating of 4 or more opens the store, anything lower opens customer support with
            // the FAQ URL and support email, e.g. 4.0 goes to the store and 3.5 to support.
            if (rating >= 4f) {
                RatingManager.openStore(PlatineActivity.this);
            } else {
                SupportConfig config = SupportConfigFactory.create(
                        PlatineActivity.this,
                        R.string.faq_url,
                        R.string.activity_support_email);

                CustomerSupport.getInstance().start(PlatineActivity.this, config);
            }
        }
    };
    /**
     * Called when a tutorial asks to close; with needToAsk a confirmation dialog decides,
     * otherwise the tutorial is stopped at once.
     */
    private ShowcaseView.OnCloseTutoListener mCloseTutoListener = new ShowcaseView.OnCloseTutoListener() {
        @Override
        public void onCloseTuto(ShowcaseView showcaseView, boolean needToAsk) {
            if (needToAsk) {
                showConfirmDialogToCloseTutorial(showcaseView);
            } else {
                stopTutorials(showcaseView, false);
            }
            // Cleared whether or not the user then confirms closing, so isTutoAlreadyPlayed
            // returns false afterwards.
            mTutoHasBeenPlayed = false;
        }
    };
    /**
     * True once the tutorial has been started.
     */
    private boolean mTutoHasBeenPlayed;
    /**
     * Define boolean to know when a Pulldown menu is visible during the Tutorial
     */
    private boolean mIsPulldownMenuVisible;
    /**
     * Each tutorial option-bar step is shown twice; the first touch of the FX or EQ area moves the
     * highlight and sets its flag, the next touch advances to the following step. onActivityResult
     * clears both flags before replaying the tutorial.
     */
    private boolean mIsFirstClickOptionBarFX;
    private boolean mIsFirstClickOptionBarEQ;
    /**
     * Listener for the phone OptionsView; opening the menu may start the one-time settings hint.
     */
    private OptionsView.MenuListener mOnClickOnMenu = new OptionsView.MenuListener() {
        @Override
        public void onMenuOpened() {
            startSettingsTutorialDeck();
        }

        /**
         * Callback when an option is selected.
         * @param position : option position.
         */
        @Override
        public void onOptionSelected(int position) {
            // Positions map to 0 vinyl overlay, 1 automix, 2 recording and 3 settings; in the lite
            // edition automix and recording only show the limited-options dialog.
            switch (position) {
                case 0: {
                    mVinylOpened = !mVinylOpened;
                    displayVynil(mVinylOpened);
                    break;
                }
                case 1: {
                    if(EditionFlags.liteEdition) {
                        showDialogForLimitedOptions("automix");
                    } else {
                        AutomixActivityApp.checkAndStartAutomixActivity(PlatineActivity.this);
                    }
                    break;
                }
                case 2: {
                    if(EditionFlags.liteEdition) {
                        showDialogForLimitedOptions("record");
                        break;
                    }

                    // mIsRecording flips only when playback is allowed, so a refused tap leaves
                    // the recording state as it was.
                    if (TrackActions.checkPlaybackAllowed(getApplicationContext())) {
                        mIsRecording = !mIsRecording;
                        triggerRecording(mIsRecording);
                    }
                    break;
                }
                case 3: {
                    // Besides flipping mToolsOpened, this opens the settings screen; its result
                    // comes back in onActivityResult under REQUEST_CODE_SETTINGS.
                    mToolsOpened = !mToolsOpened;
                    startOptions();
                }
                default: {
                    break;
                }
            }
        }
    };
    /**
     * Request codes tell the shared positive-click handler which confirmation dialog was answered;
     * each must stay distinct.
     */
    private static final int CONFIRMATION_DIALOG_TRACK_LOAD_FAILED = 997;
    private static final int CONFIRMATION_DIALOG_LIMITED_VERSION = 998;
    private static final int CONFIRMATION_DIALOG_CLOSE_APP_REQUEST_CODE = 999;
    private static final int CONFIRMATION_DIALOG_PRECUEING_REQUEST_CODE = 1000;
    /**
     * Record timer tick interval in milliseconds.
     */
    private static final int TIMER_RECORD_DELAY = 1000;
    private static final String KEY_CONFIRMATION_DIALOG_EXTRA_DECK = "Bundle.Key.DialogConfirmationExtraDeck";
    /**
     * Directory name handed to SSEncodingUtils.startRecord for the temporary recording.
     */
    private static final String RECORD_DIR_NAME = "renvoza";

    /**
     * Slide duration in milliseconds for the vinyl overlay and the deck menus.
     */
    private static final int DEFAULT_ANIMATION_DURATION = 150;
    /**
     * One full pulse of the add-music animations, in milliseconds.
     */
    private static final int DEFAULT_ADD_MUSIC_ANIMATION_DURATION = 1250;

    /**
     * Preference keys; PREF_KEY_TUTO_SETTINGS marks the settings hint as already shown.
     */
    public static final String PREF_KEY_TUTO_RESET = "pref_key_tuto_reset";
    public static final String PREF_KEY_TUTO_SETTINGS = "pref_key_tuto_settings";
    private static final int REQUEST_LIBRARY = 4242;
    private static final int REQUEST_TUTORIAL = 58;
    public static final int REQUEST_CODE_SETTINGS = 4856;

    /**
     * Passed to the ShowcaseView played-state checks.
     */
    public static final boolean SINGLE_SHOW = true;
    public static final String PREF_KEY_TUTO_EDIT_BPM = "pref_key_tuto_edit_bpm";
    /**
     * Ids of the option bar areas targeted by the tutorial.
     */
    private static final int ID_VIEW_OPTION_BAR_PHONE = 456;
    /**
     * Ids are handed to showRectTarget and come back in onTouchTargetArea, which switches on them,
     * so the three must differ.
     */
    private static final int ID_VIEW_OPTION_BAR_TAB_FX = 457;
    private static final int ID_VIEW_OPTION_BAR_TAB_EQ = 458;

    /**
     * Visibility time in milliseconds for a single tutorial hint.
     */
    private static final int DEFAULT_DURATION_VISIBILITY_SINGLE_TUTO = 6000;

    /**
     * Phone page positions used by MenuPageClickListener and changeImageOpenMenuButton; the tablet
     * menus use 0 cue, 1 loop, 2 tempo instead.
     */
    private static final int POSITION_SPECTRUM = 0;
    private static final int POSITION_CUE = 1;
    private static final int POSITION_LOOP = 2;
    private static final int POSITION_TEMPO = 3;

    /**
     * Builds an intent that opens this activity from a local notification.
     *
     * @param intent : intent whose extras are copied
     * @return intent : new intent starting this activity
     */
    public static Intent getIntentToStartFromLocalNotification(Context context, Intent intent) {
        // CLEAR_TOP with NEW_TASK reuses an existing instance, and the action string is the one
        // onCreate checks before forwarding extras to LoadingActivity.
        Intent exposeMixIntent = new Intent(context, PlatineActivity.class);
        exposeMixIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        exposeMixIntent.setAction("LocalNotificationBuilderExpert.ACTION_LOCAL_NOTIFICATION_OPEN");
        exposeMixIntent.putExtras(intent.getExtras());
        return exposeMixIntent;
    }

    /**
     * Starts the tutorial on the second call; the first call only sets the mPlatineInitializeForTuto flag.
     */
    private void checkIfCanStartTutorial() {
        // onTrackAddedToDeck calls this for every added track, so while the tutorial tracks load,
        // the first one sets the flag and the second starts the tutorial. Later calls reach
        // startTutorial, which returns at once once the tutorial is marked played.
        if (mPlatineInitializeForTuto) {
            startTutorial();
        } else {
            mPlatineInitializeForTuto = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code -40 from any request starts the automix check; otherwise a return from
        // automix with network schedules the rating dialog, and request 0 with result 42 and the
        // saving extra shows the saved-mix toast.
        if (resultCode == -40) {
            AutomixActivityApp.checkAndStartAutomixActivity(this);
        } else if (requestCode == AutomixActivity.REQUEST_CODE && CoreUtils.isNetworkAvailable(this)) {
            mReturningWithRatingResult = true;
        } else if (requestCode == 0 && resultCode == 42
                && data != null
                && data.getBooleanExtra("MixActivity.EXTRA_OPEN_FOR_SAVING", false)) {
                    Toast.makeText(this, R.string.popup_mix_library_save_mix, Toast.LENGTH_SHORT).show();
        }

        if (requestCode == REQUEST_CODE_SETTINGS) {
            if (resultCode == RESULT_OK) {
                // Replaying the tutorial clears the step flags, loads the two tutorial tracks and
                // then starts it; startTutorial still returns at once if ShowcaseView reports it
                // already played.
                if (data.getExtras().getBoolean("result_code_replay_tuto")) {
                    mIsPulldownMenuVisible = false;
                    mIsFirstClickOptionBarFX = false;
                    mIsFirstClickOptionBarEQ = false;
                    this.initializePlatineForTuto();
                    this.startTutorial();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back only opens a confirmation; the real back navigation happens in
        // onConfirmationDialogFragmentPositiveButtonClick through super.onBackPressed.
        ConfirmationDialogFragment.newInstance(
                CONFIRMATION_DIALOG_CLOSE_APP_REQUEST_CODE,
                R.string.dialog_close_app_message,
                R.string.dialog_close_app_validate_button,
                R.string.dialog_close_app_cancel_button,
                null).show(getSupportFragmentManager(), null);
    }

    private void triggerRecording(boolean isRecording) {
        Resources resources = getResources();
        if (isRecording) {
            if (mFlashingButtonRecord != null) {
                // Tablet only; mFlashingButtonRecord is never assigned on phones.
                mFlashingButtonRecord.setFlashing(-1, true);
            }

            // Recording starts before the loop so each deck already playing is added as a previous
            // track; decks started later are added in clickOnPlayButton.
            SSEncodingUtils.startRecord(this, mTurntable, RECORD_DIR_NAME);

            for (int deckId = 0; deckId < mSSDeckController.length; deckId++) {
                if (mSSDeckController[deckId].isPlaying()) {
                    DeckManager.getInstance(getApplicationContext()).addPreviousTrack(deckId);
                }
            }

            // The display starts at 0 and the first tick comes one second later, so the timer
            // reads 1 after the first second.
            updateCurrentTime(0);
            mHandlerRecord.postDelayed(mRunnableRecord, TIMER_RECORD_DELAY);

            if (!mIsTablet) {
                mContainerInfoRecord.setVisibility(View.VISIBLE);
                mOptionsViewSmartphone.setIsRecording(true);
            } else {
                mTopBarRectText.setTextColor(resources.getColor(R.color.topbar_active_recttext));
            }

        } else {
            if (mFlashingButtonRecord != null) {
                mFlashingButtonRecord.stopFlashing();
            }

            // A stop request saves only when the turntable reports an active recording; otherwise
            // the UI is simply reset.
            if (mTurntable.isRecording()) {
                File recordingFile = SSEncodingUtils.stopRecord();

                // The path is still passed on after the toast; onClickSave shows its own failure
                // toast when no mix can be built from the copy.
                if(!recordingFile.exists()){
                    Toast.makeText(this, resources.getString(R.string.recorder_fail_toast), Toast.LENGTH_SHORT).show();
                }
                showRecorderDialog(recordingFile);
            }

            // Stopping the ticks before resetting the counter keeps a pending tick from increasing
            // it again.
            mHandlerRecord.removeCallbacks(mRunnableRecord);
            mRecordTimer = 0;

            if (mIsTablet) {
                mTopBarRectText.setText(resources.getString(R.string.platine_topbar_rec_text));
                mTopBarRectText.setTextColor(resources.getColor(R.color.topbar_recttext));
            } else {
                mContainerInfoRecord.setVisibility(View.INVISIBLE);
                mOptionsViewSmartphone.setIsRecording(false);
            }
        }
    }

    private void showRecorderDialog(File recordingFile) {
            // Passes the path straight to onClickSave; no dialog is shown here.
            onClickSave(recordingFile.getAbsolutePath());
    }

    private void updateCurrentTime(int elapsedRecordingSecs) {
        this.mRecordTimer = elapsedRecordingSecs;
        // The counter is in seconds and formatDuration takes milliseconds, so 75 seconds becomes
        // 75000.
        final String dateString = CoreUtils.formatDuration(elapsedRecordingSecs * 1000);
        // The text views exist only on one layout each, which is why both are null-checked.
        final TextView timeTextView = mTopBarRectText;
        if (timeTextView != null) {
            timeTextView.setText(dateString);
        }
        if (mTimerSmartphone != null) {
            mTimerSmartphone.setText(dateString);
        }
        if (mImageRecord != null) {
            // Even seconds show mDrawableRecord and odd ones the blink drawable, so 0 shows
            // record, 1 blink, 2 record again.
            mImageRecord.setImageDrawable((elapsedRecordingSecs % 2 == 0 ? mDrawableRecord : mDrawableRecordBlink));
        }
    }

    private void startOptions() {
        Intent settingsIntent = new Intent(this, ProSettingsActivity.class);
        startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS);
    }

    /**
     * Launch the tutorial for the Settings
     */
    private void startSettingsTutorialDeck() {
        // Shows the settings hint once; the key is marked as played right after showing, so
        // closing it early does not bring it back.
        if (ShowcaseView.isPlayedWithKey(this, SINGLE_SHOW, PREF_KEY_TUTO_SETTINGS)) {
            return;
        }

        // Sets the target
        TouchTargetTracker target = new TouchTargetTracker(R.id.optionsView, this);
        // The activity listens to touches on the target so the hint can react to them.
        target.setListener(this);

        mShowcaseViewBPM = new ShowcaseView.ShowcaseBuilder(this)
                .withViewTarget(target,
                        getResources().getString(R.string.tuto_single_settings),
                        2,
                        4)
                .withCustomPrefKey(PREF_KEY_TUTO_SETTINGS)
                .withDrawCircles(false)
                .withShowButton(true)
                .withTimer(DEFAULT_DURATION_VISIBILITY_SINGLE_TUTO)
                .withSavePref(true)
                .withManualDismiss(true)
                .withTouchNotBlocked(true)
                .showWithKey(this, PREF_KEY_TUTO_SETTINGS, false);

        mShowcaseViewBPM.setCloseTutoListener(mCloseTutoListener);
        // Marks the key immediately, not on dismissal, so the hint cannot show twice even if the
        // screen is left mid-way.
        ShowcaseView.markPlayedWithKey(this, PREF_KEY_TUTO_SETTINGS);
    }

    /**
     * Function to show the tutorial.
     */
    private void startTutorial() {
        // Returns at once if the main tutorial is marked played; otherwise it starts on deck A's
        // play button and is marked played immediately.
        if (ShowcaseView.isAlreadyPlayed(this, SINGLE_SHOW)) {
            return;
        }

        // Sets the target
        TouchTargetTracker target = new TouchTargetTracker(R.id.platineLeftBandButtonPlayerDeckA, this);
        // Touches on each target reach onTouchViewTarget, which chains the tutorial from one step
        // to the next.
        target.setListener(this);

        mShowcaseView = new ShowcaseView.ShowcaseBuilder(this)
                .withViewTarget(target,
                        getResources().getString(R.string.tuto_step_1),
                        2,
                        4)
                .withAutoIncrement(true)
                .withSavePref(true)
                .show(this, false);

        mShowcaseView.setCloseTutoListener(mCloseTutoListener);
        ShowcaseView.markAlreadyPlayed(this);
        // Read and cleared by isTutoAlreadyPlayed.
        mTutoHasBeenPlayed = true;
    }

    private void showConfirmDialogToCloseTutorial(final ShowcaseView showcaseView) {
        // The callback is set on this dialog instance, so REQUEST_TUTORIAL never reaches the
        // activity's own positive-click handler.
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(
                REQUEST_TUTORIAL,
                R.string.splash_tuto_title_quit,
                android.R.string.yes,
                android.R.string.no,
                null);
        dialog.setCallback(new ConfirmationDialogFragment.ConfirmationCallback() {
            @Override
            public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle metaData) {
                stopTutorials(showcaseView, false);
            }

            @Override
            public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle metaData) {
                // Do nothing
            }

            @Override
            public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle metaData) {
                // Do nothing
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }
    /**
     * Stop the current tutorial
     *
     * @param showcaseView : ShowcaseView to dismiss
     */
    private void stopTutorials(ShowcaseView showcaseView, boolean justHide) {
        // Targets are matched by identity; the main tutorial is always dismissed with true
        // whatever justHide says, and an unmatched view is left alone.
        if (mShowcaseView == showcaseView) {
            mShowcaseView.dismiss(true);
            return;
        }

        if (mShowcaseViewBPM == showcaseView) {
            mShowcaseViewBPM.dismiss(justHide);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check App is compatible
        int compatibilityCode = RenvozaApplication.get(this).getSoundSystemLoadedState();


        // Any loaded state other than 100 sends the user to the incompatibility screen and ends
        // this activity before any view or observer exists.
        if (compatibilityCode != 100) {
            AppNotCompatibleActivity.startActivity(this,
                    compatibilityCode,
                    R.string.faq_url,
                    R.string.activity_support_email);
            finish();
            return;
        }

        // Used as the little spectrum size for both decks and as the width of the phone spectrum
        // pages.
        final short screenWidth = ScreenUtils.getScreenWidth(this);

        AppInfo appInfo = new AppInfo(this);
        appInfo.recordActivation();

        // Register rating listener
        RatingEventReceiver.register(this, mRatingReceiver);

        mOpeningProcess = new OpeningProcess();

        Intent intent = getIntent();
        String action = intent.getAction();

        // Without a running sound system the activity redirects to LoadingActivity, forwarding the
        // local-notification action and extras, and marks onDestroy to skip the sound-system
        // shutdown.
        if (!SoundSystem.isSoundSystemStarted()) {
            // Sound system not started yet: go through the loading screen.
            mNoStopSoundSystem = true;
            Intent loadingIntent = new Intent(this, LoadingActivity.class);

            if ("LocalNotificationBuilderExpert.ACTION_LOCAL_NOTIFICATION_OPEN".equals(action)) {
                loadingIntent.setAction("LocalNotificationBuilderExpert.ACTION_LOCAL_NOTIFICATION_OPEN");
                loadingIntent.putExtras(intent.getExtras());
            }
            startActivity(loadingIntent);
            finish();
            return;
        }

        // A first-opening launch cancels the opening sequence before PlatineGdprFlow receives it.
        if (intent.getBooleanExtra(BUNDLE_KEY_FIRST_OPENING, false)) {
            mOpeningProcess.cancel();
        }

        // Hide the system UI, and hide it again shortly after it becomes visible
        mSystemUiHelper = new FullscreenController(this, 3, 2, new FullscreenController.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Whenever the system bars become visible, they are hidden again one second later.
                if (visible) {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSystemUiHelper.hide();
                        }
                    }, 1000L);
                }
            }
        });

        // Initialize the GDPR flow.
        mGdprFlow = new PlatineGdprFlow(this, mOpeningProcess);
        mGdprFlow.start();

        // Every findViewById below needs this layout, so nothing that looks up views may move
        // above it.
        setContentView(R.layout.activity_platine);
        final Resources resources = getResources();
        View view = findViewById(R.id.platineBackground);

        // Selects which branch below builds the deck views; the arrays of the other branch stay
        // null.
        mIsTablet = resources.getBoolean(R.bool.isTablet);

        mTrackManager = DeckManager.getInstance(getApplicationContext());
        mTimerThreadManager = new DeckTimeTracker(getApplicationContext());
        // Two entries each, one per deck, filled by onTrackAddedToDeck.
        mTracksId = new String[2];
        mTitle = new String[2];
        mArtistName = new String[2];
        mCoverUrl = new String[2];
        mAlreadyComputed = false;

        // Init SoundSystem & his observers
        initSoundSystemObservers(screenWidth);

        // Progress bar
        mProgressMultiSource = new ProgressBar[2];
        mProgressMultiSource[0] = (ProgressBar) findViewById(R.id.progress_bar_a);
        mProgressMultiSource[1] = (ProgressBar) findViewById(R.id.progress_bar_b);

        // Each listener is registered under its deck id and removed in onDestroy through
        // mTrackManager.
        mMultiSourceDownloadListener = new MultiSourceDownloadListener[2];
        mMultiSourceDownloadListener[0] = new MultiSourceDownloadListener();
        mMultiSourceDownloadListener[1] = new MultiSourceDownloadListener();

        DeckManager.getInstance(mProgressMultiSource[0].getContext()).addDeckListener(mMultiSourceDownloadListener[0], 0);
        DeckManager.getInstance(mProgressMultiSource[1].getContext()).addDeckListener(mMultiSourceDownloadListener[1], 1);

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusChangeListener = new AudioFocusHandler();

        mPlay_BT = new ToggleButton[2];

        mSyncView = new RatioSyncView[2];
        mSyncView[0] = (RatioSyncView) view.findViewById(R.id.platineBpmDeckA);
        // Each sync view gets a listener bound to its own deck id.
        mSyncView[0].setOnCheckedChangeListener(new SyncCheckedListener(0));
        mSyncView[1] = (RatioSyncView) view.findViewById(R.id.platineBpmDeckB);
        mSyncView[1].setOnCheckedChangeListener(new SyncCheckedListener(1));

        mCenterContainer = (CenterContainer) findViewById(R.id.centerContainer);

        // Setting a click listener makes the container consume taps, so they do not reach views
        // behind it.
        mCenterContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // do nothing, just intercept click
            }
        });

        mCenterContainer = (CenterContainer) findViewById(R.id.centerContainer);
        // Lets the center container open the BPM editor for a deck.
        mCenterContainer.setEditBpmListener(mOpenEditBpmView);

        mPq_LL = new LinearLayout[2];
        mPq_LL[0] = (LinearLayout) view.findViewById(R.id.pqOption_layout_a);
        // Each precue area toggles precueing for its own deck through PrecueingClickListener.
        mPq_LL[0].setOnClickListener(new PrecueingClickListener(0));
        mPq_LL[1] = (LinearLayout) view.findViewById(R.id.pqOption_layout_b);
        mPq_LL[1].setOnClickListener(new PrecueingClickListener(1));

        mDrawablePrecueingActive = new Drawable[2];
        mDrawablePrecueingActive[0] = resources.getDrawable(R.drawable.spectrum_options_selected_a_selector);
        mDrawablePrecueingActive[1] = resources.getDrawable(R.drawable.spectrum_options_selected_b_selector);

        mSpectrums = new LargeSpectrumGlSurfaceView[2];
        mSpectrums[0] = (LargeSpectrumGlSurfaceView) findViewById(R.id.spectrumA);
        mSpectrums[1] = (LargeSpectrumGlSurfaceView) findViewById(R.id.spectrumB);
        // Both spectrums share mCurrentTimeOnTrackListener, which tells the decks apart by the id
        // it receives.
        mSpectrums[0].setOnCurrentTimeOnTrackListener(mCurrentTimeOnTrackListener);
        mSpectrums[1].setOnCurrentTimeOnTrackListener(mCurrentTimeOnTrackListener);

        mVinyl_RL = (View) findViewById(R.id.vynils);
        // display cover
        ToggleButton displayCover = (ToggleButton) findViewById(R.id.topbar_bt_display_cover);
        // The cover toggle is null-checked because not every layout contains it.
        if (displayCover != null) {
            displayCover.setOnCheckedChangeListener(new DisplayCoverCheckedListener());
        }

        mVinyls = new VinylView[2];
        mVinyls[0] = (VinylView) findViewById(R.id.vynilA);
        mVinyls[1] = (VinylView) findViewById(R.id.vynilB);
        // The single value 0 is a placeholder; displayVynil sets the real values before every
        // start.
        mTranslationVynil = ObjectAnimator.ofFloat(mVinyl_RL, "translationX", 0);
        mTranslationVynil.setInterpolator(new LinearInterpolator());
        mTranslationVynil.setDuration(DEFAULT_ANIMATION_DURATION);
        mTranslationVynil.addListener(new VinylAnimatorListener());

        // Define the receiver on this activity.
        mPlatineReceiver = new PlatineReceiver(this) {
            @Override
            public void onTrackAddedToDeck(final int deckId, String title, final String artist,
                                           String artworkUrl, double duration, String trackId, final boolean show,boolean forceOverwrite,boolean fromLibrary) {
                // Called for each track added to a deck; it enables the deck's controls, refreshes
                // its header when forceOverwrite is set and resets the sync state until analysis
                // finishes.
                final int otherDeckId = (deckId == 0) ? 1 : 0;
                mTracksId[deckId] = trackId;
                bIsReadyToPlay[deckId] = show;
                // With forceOverwrite, show checks the play button; otherwise it is unchecked only
                // if the deck is playing or already had a track, so a deck's first track leaves it
                // unchanged.
                if (forceOverwrite) {
                    if (show) {
                        mPlay_BT[deckId].setChecked(true);
                    } else {
                        if (mSSDeckController[deckId].isPlaying() || !bIsFirstPlaying[deckId]) {
                            mPlay_BT[deckId].setChecked(false);
                        }
                    }
                }
                mPlay_BT[deckId].setEnabled(true);

                if (mIsTablet) {
                    // Tablet: deck A's placeholder text turns orange and deck B's white, and the
                    // cue, loop and tempo buttons become usable.
                    int id = (deckId == 0) ? R.id.default_add_track_text_deck_a : R.id.default_add_track_text_deck_b;
                    int color = resources.getColor((deckId == 0) ? R.color.renvoza_orange
                            : R.color.white);
                    ((TextView) findViewById(id)).setTextColor(color);

                    buttonOpenMenuCue[deckId].setEnabled(true);
                    buttonOpenMenuLoop[deckId].setEnabled(true);
                    buttonOpenMenuTempo[deckId].setEnabled(true);
                    if (forceOverwrite) {
                        mContainerHeaderTablet[deckId].resetMenus();
                        mContainerHeaderTablet[deckId].spectrumMenu.setTrackInfo(title, artist, artworkUrl);
                        mContainerHeaderTablet[deckId].cueMenu.refreshCueIndicators();
                        mContainerHeaderTablet[deckId].setVisibility(View.VISIBLE);
                        mDefaultContainerHeaderTablet[deckId].setVisibility(View.GONE);
                        mCenterContainer.showDeckSpectrum(deckId);
                    }
                    // Menu button listeners are only registered for the first track loaded on the deck
                    if (bIsFirstPlaying[deckId]) {
                        // Offset the tablet menus slide by: spectrum menu width minus cover width
                        // minus the cover's horizontal padding. A 800 px menu with a 120 px cover
                        // and 10 px padding each side gives 660, so the menus move by -660. It is
                        // measured once, at the deck's first track.
                        ContainerHeaderTablet ch = mContainerHeaderTablet[deckId];
                        float trueOriginX = (float) ch.spectrumMenu.getWidth() - ch.spectrumMenu.coverView.getWidth()
                                - (ch.spectrumMenu.coverView.getPaddingRight() + ch.spectrumMenu.coverView.getPaddingLeft());
                        // CUE
                        RatioOpenMenuButtonView btnMenuCue = buttonOpenMenuCue[deckId];
                        btnMenuCue.setOnClickListener(new DeckMenuClickListener(-trueOriginX, deckId, 0));
                        // LOOP
                        RatioOpenMenuButtonView btnMenuLoop = buttonOpenMenuLoop[deckId];
                        btnMenuLoop.setOnClickListener(new DeckMenuClickListener(-trueOriginX, deckId, 1));
                        // TEMPO
                        RatioOpenMenuButtonView btnMenuTempo = buttonOpenMenuTempo[deckId];
                        btnMenuTempo.setOnClickListener(new DeckMenuClickListener(-trueOriginX, deckId, 2));
                    }
                    // closeMenus(deckId, p) slides positions p down to 0 back to translation 0,
                    // and setMenuOpenedIndexForDeck(-1) unchecks every open button of the deck.
                    closeMenus(deckId, 0);
                    setMenuOpenedIndexForDeck(-1, deckId);
                    closeMenus(deckId, 1);
                    setMenuOpenedIndexForDeck(-1, deckId);
                    closeMenus(deckId, 2);
                    setMenuOpenedIndexForDeck(-1, deckId);
                    // Stops the add-music pulses on both decks as soon as any track is added.
                    disableAddAnimation();
                } else {
                    // Phone: the open-menu button becomes active, and with forceOverwrite the
                    // spectrum page shows the new track and the page buttons go back to spectrum.
                    mButtonOpenMenu[deckId].setIsActive(true);
                    mButtonOpenMenu[deckId].setEnabled(true);

                    if (forceOverwrite) {
                        mMenuPageSmartphone[deckId].setPage(mSpectrumMenuPages[deckId]);
                        mSpectrumMenuPages[deckId].setTrackInfo(title, artist, artworkUrl);
                        mContainerHeaderSmartphone[deckId].setTrackInformation(artworkUrl);
                        // Select the spectrum button
                        reinitializePullDownMenu(deckId);
                        mCenterContainer.showDeckSpectrum(deckId);
                    }
                    // Marks the pull-down closed without animating it.
                    mIsMenuOpened[deckId] = false;
                    // Reset both headers
                    mContainerHeaderSmartphone[deckId].reset();
                    mContainerHeaderSmartphone[otherDeckId].reset();
                }
                // From now on a play tap plays or pauses instead of opening the library.
                bIsFirstPlaying[deckId] = false;
                mSyncView[deckId].setIsComputeBpm(false);
                mSyncView[deckId].setIsSync(false);
                // Both sync buttons are disabled until analysis completes, and this deck is marked
                // as not yet computed. When the shared toggle is false, it is flipped.
                mSyncView[deckId].setIsEnable(false);
                mSyncView[otherDeckId].setIsEnable(false);
                mBpmComputed[deckId] = false;
                if (!mAlreadyComputed) {
                    mAlreadyComputed = !mAlreadyComputed;
                }

                // Title, artist and cover are cached for every added track.
                // MultiSourceDownloadListener reads these cached values when the file
                // arrives.
                mTitle[deckId] = title;
                mArtistName[deckId] = artist;
                mCoverUrl[deckId] = artworkUrl;

                // The playback notification is refreshed for the new track.
                PlaybackServiceApp.updateNotification(getApplicationContext());

                // Advances the tutorial start sequence; see checkIfCanStartTutorial.
                checkIfCanStartTutorial();
            }

            @Override
            public void onTrackDownloading(final int deckId) {
                super.onTrackDownloading(deckId);
                // The progress bar stays visible until the download listener reports a finished
                // file or an error.
                mProgressMultiSource[deckId].setVisibility(View.VISIBLE);
            }
        };
        // Register the receiver
        PlatineReceiver.registerPlatineReceiver(mPlatineReceiver);

        // Play buttons stay disabled until a track is added to their deck.
        mPlay_BT[0] = (ToggleButton) findViewById(R.id.platineLeftBandButtonPlayerDeckA);
        mPlay_BT[0].setEnabled(false); // Disable the button
        mPlay_BT[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnPlayButton(0);
            }
        });
        mPlay_BT[1] = (ToggleButton) findViewById(R.id.platineLeftBandButtonPlayerDeckB);
        mPlay_BT[1].setEnabled(false); // Disable the button
        mPlay_BT[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOnPlayButton(1);
            }
        });

        mCrossfaderViewPro = (CrossfaderViewPro) findViewById(R.id.platineLeftBandCrossfader);
        mCrossfaderViewPro.setOnCrossfaderValueChangeListener(new CrossfaderViewPro.OnCrossfaderValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Every user move is sent to the turntable, which reports back through
                // onCrossFaderValueChanged.
                mTurntable.setCrossfader(value);
            }
        });
        bIsReadyToPlay = new boolean[2];
        bIsReadyToPlay[0] = false;
        bIsReadyToPlay[1] = false;
        bIsFirstPlaying = new boolean[2];
        bIsFirstPlaying[0] = true;
        bIsFirstPlaying[1] = true;

        if (mIsTablet) {
            // Tapping the REC text flips the record button, whose own change listener then starts
            // or stops recording.
            View.OnClickListener startRecorderCommonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Simulate press on button
                    mFlashingButtonRecord.setChecked(!mIsRecording);
                }
            };
            mTopBarRectText = (TextView) findViewById(R.id.topbar_rec_text);
            mTopBarRectText.setOnClickListener(startRecorderCommonListener);

            // Button recording
            mFlashingButtonRecord = (FlashingToggleButton) findViewById(R.id.topbar_bt_record);
            if (mFlashingButtonRecord != null) {
                mFlashingButtonRecord.setChecked(false);
                mFlashingButtonRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unchecking here re-enters this listener with isChecked false; when
                        // playback is allowed that runs triggerRecording(false), which only resets
                        // the record UI because nothing is recording.
                        if (EditionFlags.liteEdition && isChecked) {
                            showDialogForLimitedOptions("record");
                            mFlashingButtonRecord.setChecked(false);
                        } else if (TrackActions.checkPlaybackAllowed(getApplicationContext())) {
                            mIsRecording = isChecked;
                            triggerRecording(mIsRecording);
                        }
                    }
                });
            }

            //dual ContainerHeaderButton
            mContainerHeaderTablet = new ContainerHeaderTablet[2];
            mDefaultContainerHeaderTablet = new LinearLayout[2];
            PitchMenuView pitchMenuA;

            LoopMenuView loopMenuA;

            ObjectAnimator animator;

            // PLAYER A

            mContainerHeaderTablet[0] = (ContainerHeaderTablet) findViewById(R.id.platineHeaderDeckA);
            mDefaultContainerHeaderTablet[0] = (LinearLayout) findViewById(R.id.defaultHeaderA);

            // Tablet open-menu buttons, one per deck for cue, loop and tempo, enabled when a track
            // is added.
            buttonOpenMenuCue = new RatioOpenMenuButtonView[2];
            buttonOpenMenuLoop = new RatioOpenMenuButtonView[2];
            buttonOpenMenuTempo = new RatioOpenMenuButtonView[2];

            // Open buttons Cue, Loop and Tempo
            buttonOpenMenuCue[0] = (RatioOpenMenuButtonView) findViewById(R.id.platineHeaderButtonOpenMenuCueA);
            buttonOpenMenuLoop[0] = (RatioOpenMenuButtonView) findViewById(R.id.platineHeaderButtonOpenMenuLoopA);
            buttonOpenMenuTempo[0] = (RatioOpenMenuButtonView) findViewById(R.id.platineHeaderButtonOpenMenuTempoA);

            // Menus Cue, Loop and Tempo
            CueMenuView cueMenuA = (CueMenuView) findViewById(R.id.platineHeaderCueMenuViewA);
            pitchMenuA = (PitchMenuView) findViewById(R.id.platineHeaderPitchMenuViewA);
            loopMenuA = (LoopMenuView) findViewById(R.id.platineHeaderLoopMenuViewA);

            // CUE
            animator = ObjectAnimator.ofFloat(buttonOpenMenuCue[0], "translationX", 0);
            // Each animator is built with a placeholder 0; openMenu and closeMenu set the real
            // target value. Indexes 0, 1 and 2 must match the cue, loop and tempo positions
            // DeckMenuClickListener uses.
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            // Only the button animators get this listener; the menu animators carry none.
            animator.addListener(new MenuButtonAnimatorListener(buttonOpenMenuCue[0]));
            mObjectAnimatorsA[0] = animator;
            // LOOP
            animator = ObjectAnimator.ofFloat(buttonOpenMenuLoop[0], "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new MenuButtonAnimatorListener(buttonOpenMenuLoop[0]));
            mObjectAnimatorsA[1] = animator;
            // TEMPO
            animator = ObjectAnimator.ofFloat(buttonOpenMenuTempo[0], "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new MenuButtonAnimatorListener(buttonOpenMenuTempo[0]));
            mObjectAnimatorsA[2] = animator;

            // CUE
            animator = ObjectAnimator.ofFloat(cueMenuA, "translationX", 0);
            // The menu views move with the same offsets as their buttons so each button stays
            // attached to its menu.
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            mMenuAnimatorsA[0] = animator;
            // LOOP
            animator = ObjectAnimator.ofFloat(loopMenuA, "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            mMenuAnimatorsA[1] = animator;
            // TEMPO
            animator = ObjectAnimator.ofFloat(pitchMenuA, "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            mMenuAnimatorsA[2] = animator;

            // PLAYER B
            mContainerHeaderTablet[1] = (ContainerHeaderTablet) findViewById(R.id.platineHeaderDeckB);
            // Deck B is wired exactly like deck A but fills the B animator arrays.
            mDefaultContainerHeaderTablet[1] = (LinearLayout) findViewById(R.id.defaultHeaderB);

            // Open buttons Cue, Loop and Tempo
            buttonOpenMenuCue[1] = (RatioOpenMenuButtonView) findViewById(R.id.platineHeaderButtonOpenMenuCueB);
            buttonOpenMenuLoop[1] = (RatioOpenMenuButtonView) findViewById(R.id.platineHeaderButtonOpenMenuLoopB);
            buttonOpenMenuTempo[1] = (RatioOpenMenuButtonView) findViewById(R.id.platineHeaderButtonOpenMenuTempoB);

            // Menus Cue, Loop and Tempo
            final CueMenuView cueMenuB = (CueMenuView) findViewById(R.id.platineHeaderCueMenuViewB);
            final PitchMenuView pitchMenuB = (PitchMenuView) findViewById(R.id.platineHeaderPitchMenuViewB);
            final LoopMenuView loopMenuB = (LoopMenuView) findViewById(R.id.platineHeaderLoopMenuViewB);

            // CUE
            animator = ObjectAnimator.ofFloat(buttonOpenMenuCue[1], "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new MenuButtonAnimatorListener(buttonOpenMenuCue[1]));
            mObjectAnimatorsB[0] = animator;
            // LOOP
            animator = ObjectAnimator.ofFloat(buttonOpenMenuLoop[1], "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new MenuButtonAnimatorListener(buttonOpenMenuLoop[1]));
            mObjectAnimatorsB[1] = animator;
            // TEMPO
            animator = ObjectAnimator.ofFloat(buttonOpenMenuTempo[1], "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new MenuButtonAnimatorListener(buttonOpenMenuTempo[1]));
            mObjectAnimatorsB[2] = animator;

            // CUE
            animator = ObjectAnimator.ofFloat(cueMenuB, "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            mMenuAnimatorsB[0] = animator;
            // LOOP
            animator = ObjectAnimator.ofFloat(loopMenuB, "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            mMenuAnimatorsB[1] = animator;
            // TEMPO
            animator = ObjectAnimator.ofFloat(pitchMenuB, "translationX", 0);
            animator.setDuration(DEFAULT_ANIMATION_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            mMenuAnimatorsB[2] = animator;

            // Add music images:
            mAddSongImgView = new ImageView[2];

            // Deck A
            mAddSongImgView[0] = (ImageView) findViewById(R.id.addsong_A_IV);
            // Each add-music image opens the library for its deck.
            mAddSongImgView[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLibraryActivity(0);
                }
            });
            // Deck B
            mAddSongImgView[1] = (ImageView) findViewById(R.id.addsongb_B_IV);
            mAddSongImgView[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLibraryActivity(1);
                }
            });

            // The settings icon opens the same settings screen as the phone options menu.
            ImageView configuration = (ImageView) findViewById(R.id.platineButtonSettings);
            configuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOptions();
                }
            });

            mAutomix_BT = (ToggleButton) findViewById(R.id.automix_btn);
            mAutomix_BT.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // In the lite edition a check shows the limited-options dialog and is undone;
                    // outside it, both checking and unchecking call checkAndStartAutomixActivity.
                    if (EditionFlags.liteEdition && isChecked) {
                        showDialogForLimitedOptions("automix");
                        mAutomix_BT.setChecked(false);
                    } else {
                        AutomixActivityApp.checkAndStartAutomixActivity(PlatineActivity.this);
                    }
                }
            });

            // Must run after mAddSongImgView is filled, since the animators write to those images.
            loadPlusButtonAnimation();
        } else {
            // Phone branch: one pull-down menu per deck with spectrum, cue, loop and tempo pages.
            mButtonOpenMenu = new RatioOpenMenuButtonViewSmartphone[2];

            // ContainerHeaderButton
            mContainerHeaderSmartphone = new ContainerHeaderSmartphone[2];
            mContainerHeaderSmartphone[0] = (ContainerHeaderSmartphone) findViewById(R.id.platineHeaderDeckA);
            mContainerHeaderSmartphone[1] = (ContainerHeaderSmartphone) findViewById(R.id.platineHeaderDeckB);

            // Menu record
            mContainerInfoRecord = (LinearLayout) findViewById(R.id.container_time_record_smartphone);
            // Record indicator parts for the phone; updateCurrentTime swaps the two drawables.
            mImageRecord = (ImageView) findViewById(R.id.img_record_smartphone);
            mDrawableRecord = resources.getDrawable(R.drawable.pro_bt_record);
            mDrawableRecordBlink = resources.getDrawable(R.drawable.pro_bt_record_blink);
            mTimerSmartphone = (TextView) mContainerInfoRecord.findViewById(R.id.time_record_smartphone);

            // MenuPages
            mSpectrumMenuPages = new SpectrumMenuPage[2];
            mPitchMenuPages = new PitchMenuPage[2];
            mLoopMenuPages = new LoopMenuPage[2];
            mCueMenuPages = new CueMenuPage[2];
            mDefaultMenuPages = new DefaultMenuPage[2];
            mWaitingMenuPages = new WaitingMenuPage[2];

            // Every page is created in code with its deck index; the phone spectrum page also gets
            // the screen width.
            for (int i = 0; i < 2; i++) {
                mSpectrumMenuPages[i] = new SpectrumMenuPage(this, i, screenWidth);
                mPitchMenuPages[i] = new PitchMenuPage(this, i);
                mLoopMenuPages[i] = new LoopMenuPage(this, i);
                mCueMenuPages[i] = new CueMenuPage(this, i);
                mDefaultMenuPages[i] = new DefaultMenuPage(this, i);
                mWaitingMenuPages[i] = new WaitingMenuPage(this, i);
            }

            // ContainerMenu
            mMenuPageSmartphone = new ContainerMenuPage[2];

            // Button for main menu
            mButtonTempo = new Button[2];
            mButtonLoop = new Button[2];
            mButtonCue = new Button[2];
            mButtonSpectrum = new Button[2];

            // PLAYER A
            // Get different component about container menu a
            mMenuPageSmartphone[0] = (ContainerMenuPage) view.findViewById(R.id.platineHeaderMenuDeckA);
            // The pull-down menu for deck A, slid by animatorA.
            PullDownMenu pullDownMenuA = (PullDownMenu) view.findViewById(R.id.platineHeaderPullDownMenuA);
            mButtonTempo[0] = (RatioButtonView) view.findViewById(R.id.platineHeaderButtonTempoDeckA);
            mButtonLoop[0] = (RatioButtonView) view.findViewById(R.id.platineHeaderButtonLoopDeckA);
            mButtonCue[0] = (RatioButtonView) view.findViewById(R.id.platineHeaderButtonCueDeckA);
            mButtonSpectrum[0] = (RatioButtonView) view.findViewById(R.id.platineHeaderButtonSpectrumDeckA);
            mButtonOpenMenu[0] = (RatioOpenMenuButtonViewSmartphone) view.findViewById(R.id.platineHeaderButtonOpenMenuA);
            // The placeholder 0 is replaced in openMenuSmartphone and closeMenuSmartphone; the
            // listener refreshes the open-menu button border when a slide ends.
            ObjectAnimator animatorA = ObjectAnimator.ofFloat(pullDownMenuA, "translationX",
                    0);
            animatorA.setDuration(DEFAULT_ANIMATION_DURATION);
            animatorA.setInterpolator(new LinearInterpolator());
            animatorA.addListener(new MenuButtonAnimatorListener(mButtonOpenMenu[0]));
            // Each page button gets itself as the selected button, the other three to deselect,
            // the open-menu toggle, its page and deck A's pull-down animator.
            mButtonSpectrum[0].setOnClickListener(new MenuPageClickListener(POSITION_SPECTRUM, mMenuPageSmartphone[0],
                    mButtonSpectrum[0], mButtonTempo[0], mButtonLoop[0], mButtonCue[0], mButtonOpenMenu[0],
                    mSpectrumMenuPages[0], 0, animatorA));
            mButtonTempo[0].setOnClickListener(new MenuPageClickListener(POSITION_TEMPO, mMenuPageSmartphone[0],
                    mButtonTempo[0], mButtonLoop[0], mButtonCue[0], mButtonSpectrum[0], mButtonOpenMenu[0],
                    mPitchMenuPages[0], 0, animatorA));
            mButtonLoop[0].setOnClickListener(new MenuPageClickListener(POSITION_LOOP, mMenuPageSmartphone[0],
                    mButtonLoop[0], mButtonTempo[0], mButtonCue[0], mButtonSpectrum[0], mButtonOpenMenu[0],
                    mLoopMenuPages[0], 0, animatorA));
            mButtonCue[0].setOnClickListener(new MenuPageClickListener(POSITION_CUE, mMenuPageSmartphone[0],
                    mButtonCue[0], mButtonTempo[0], mButtonLoop[0], mButtonSpectrum[0], mButtonOpenMenu[0],
                    mCueMenuPages[0], 0, animatorA));

            // The phone options menu reports its choices through mOnClickOnMenu.
            mOptionsViewSmartphone = (OptionsView) findViewById(R.id.optionsView);
            mOptionsViewSmartphone.setOnClickOnMenu(mOnClickOnMenu);

            mOptionsViewSmartphone = (OptionsView) findViewById(R.id.optionsView);
            mOptionsViewSmartphone.setOnClickOnMenu(mOnClickOnMenu);
            //Open the pulldown menu A
            mButtonOpenMenu[0].setOnClickListener(new PullDownClickListener(animatorA, pullDownMenuA, 0));
            // Default page of deck A
            mMenuPageSmartphone[0].setPage(mDefaultMenuPages[0]);

            // PLAYER B
            // Get different component about container menu b
            mMenuPageSmartphone[1] = (ContainerMenuPage) view.findViewById(R.id.platineHeaderMenuDeckB);
            // Deck B mirrors deck A with animatorB and the deck-B pages.
            final PullDownMenu pullDownMenuB = (PullDownMenu) view.findViewById(R.id.platineHeaderPullDownMenuB);
            mButtonTempo[1] = (RatioButtonView) view.findViewById(R.id.platineHeaderButtonTempoDeckB);
            mButtonLoop[1] = (RatioButtonView) view.findViewById(R.id.platineHeaderButtonLoopDeckB);
            mButtonCue[1] = (RatioButtonView) view.findViewById(R.id.platineHeaderButtonCueDeckB);
            mButtonSpectrum[1] = (RatioButtonView) view.findViewById(R.id.platineHeaderButtonSpectrumDeckB);
            mButtonOpenMenu[1] = (RatioOpenMenuButtonViewSmartphone) view.findViewById(R.id.platineHeaderButtonOpenMenuB);
            final ObjectAnimator animatorB = ObjectAnimator.ofFloat(pullDownMenuB, "translationX",
                    0);
            animatorB.setDuration(DEFAULT_ANIMATION_DURATION);
            animatorB.setInterpolator(new LinearInterpolator());
            animatorB.addListener(new MenuButtonAnimatorListener(mButtonOpenMenu[1]));
            mButtonSpectrum[1].setOnClickListener(new MenuPageClickListener(POSITION_SPECTRUM, mMenuPageSmartphone[1],
                    mButtonSpectrum[1], mButtonTempo[1], mButtonLoop[1], mButtonCue[1], mButtonOpenMenu[1],
                    mSpectrumMenuPages[1], 1, animatorB));
            mButtonTempo[1].setOnClickListener(new MenuPageClickListener(POSITION_TEMPO, mMenuPageSmartphone[1],
                    mButtonTempo[1], mButtonLoop[1], mButtonCue[1], mButtonSpectrum[1], mButtonOpenMenu[1],
                    mPitchMenuPages[1], 1, animatorB));
            mButtonLoop[1].setOnClickListener(new MenuPageClickListener(POSITION_LOOP, mMenuPageSmartphone[1],
                    mButtonLoop[1], mButtonTempo[1], mButtonCue[1], mButtonSpectrum[1], mButtonOpenMenu[1],
                    mLoopMenuPages[1], 1, animatorB));
            mButtonCue[1].setOnClickListener(new MenuPageClickListener(POSITION_CUE, mMenuPageSmartphone[1],
                    mButtonCue[1], mButtonTempo[1], mButtonLoop[1], mButtonSpectrum[1], mButtonOpenMenu[1],
                    mCueMenuPages[1], 1, animatorB));
            //Open the pulldown menu B
            mButtonOpenMenu[1].setOnClickListener(new PullDownClickListener(animatorB, pullDownMenuB, 1));
            // Default page of deck B
            mMenuPageSmartphone[1].setPage(mDefaultMenuPages[1]);
        }

        // Runs for both layouts after the branch; -1 in mMenuOpenedIndex means no tablet menu is
        // open.
        mIsMenuOpened = new boolean[2];
        mIsMenuOpened[0] = false;
        mIsMenuOpened[1] = false;
        mMenuOpenedIndex = new int[2];
        mMenuOpenedIndex[0] = -1;
        mMenuOpenedIndex[1] = -1;
        // Created on the main thread, so record ticks run on the UI thread.
        mHandlerRecord = new Handler();
        mRunnableRecord = new Runnable() {

            @Override
            public void run() {
                // The counter grows and the next tick is scheduled before the recording check, so
                // the runnable keeps ticking until removed, but the display and broadcast update
                // only while the turntable records.
                mRecordTimer++;
                mHandlerRecord.postDelayed(this, TIMER_RECORD_DELAY);
                if (mTurntable.isRecording()) {
                    // Other screens receive the elapsed seconds through this broadcast.
                    TimerReceiver.sendUpdateTimeRecord(PlatineActivity.this, mRecordTimer);
                    updateCurrentTime(mRecordTimer);

                    if (mIsTablet) {
                        // Tablet only; the record button flashes again on every tick.
                        mFlashingButtonRecord.startFlashing();
                    }
                }
            }
        };

        // Both decks start unanalysed, which keeps the sync buttons disabled.
        mBpmComputed = new boolean[2];
        Arrays.fill(mBpmComputed, false);
    }

    /**
     * Update the SoundSystem and Observers.
     *
     * @param littleSpectrumSize : size given to the little spectrums of the decks
     */
    private void initSoundSystemObservers(int littleSpectrumSize) {
        // Define SoundSystem before creating the layout
        mTurntable = (SSTurntableController)SSTurntable.getInstance().getTurntableControllers().get(0);

        // Initialize turntable
        mSSTurntableControllerCallbackManager = mTurntable.getSSTurntableControllerCallbackManager();
        // The activity observes crossfader value, precueing state and continuous sync on the
        // turntable; onDestroy removes the same three.
        mSSTurntableControllerCallbackManager.addCrosFaderValueObserver(this);
        mSSTurntableControllerCallbackManager.addPrecueingStateObserver(this);
        mSSTurntableControllerCallbackManager.addContinuousSynchronisationObserver(this);
        // Turntable settings applied each time this screen is created.
        mTurntable.setPrecueingMode(1);
        mTurntable.setBrakeOutDuration(0.35f);

        // Initialize decks
        mSSDeckController = new SSDeckController[2];
        // Each deck id takes the first controller listed for it, and the activity observes its
        // analysis, pitch, track loading and playing status.
        for (int i = 0; i < mSSDeckController.length; i++) {
            mSSDeckController[i] = (SSDeckController)SSDeck.getInstance().getDeckControllersForId(i).get(0);
            SSDeckControllerCallbackManager myCallbackManager = mSSDeckController[i].getSSDeckControllerCallbackManager();
            myCallbackManager.addAnalyseObserver(this);
            myCallbackManager.addPitchStateObserver(this);
            myCallbackManager.addLoadTrackObserver(this);
            myCallbackManager.addPlayingStatusObserver(this);
            // The little spectrum gets the screen width passed in from onCreate.
            mSSDeckController[i].setLittleSpectrumSize(littleSpectrumSize);
        }
    }

    /**
     * Loads two offline tracks onto the decks for the tutorial.
     */
    private void initializePlatineForTuto() {
        // Takes the offline tracks of source 11 and loads the first two onto decks A and B; the
        // list needs at least two entries or get(1) throws.
        @SuppressWarnings("unchecked")
        List<Track> offlineTracks = ((MwmRenvozaTrackSource) (MultiSourceLibrary.getInstance()
                .getSource(11))).getOfflineTracks();

        // Add the first offline track.
        DeckManager.getInstance(this).loadTrack(0, offlineTracks.get(0), false);

        // Add the second offline track.
        DeckManager.getInstance(this).loadTrack(1, offlineTracks.get(1), false);

        // Moves the crossfader fully to 0 for the tutorial, passing true as the second argument.
        mCrossfaderViewPro.setCrossfaderValue(0f, true);
    }

    /**
     * This class is used for launching activities, or async tasks, sequentially.
     */
    private class OpeningProcess extends SequentialTask {

        /**
         * Constructor.
         */
        @SuppressWarnings("WeakerAccess")
        public OpeningProcess() {
            super();
        }

        @Override
        protected void onFinished() {
            // Calls hasToDisplayWhatsNewActivity and discards the result.
            WhatsNewActivity.hasToDisplayWhatsNewActivity(PlatineActivity.this);
        }

        @Override
        protected boolean tryLastOption() {
            return false;
        }

        @Override
        public void cancel() {
            super.cancel();
        }

        @Override
        protected boolean tryFallbackOption() {
            // The fallback option delegates to the GDPR flow and returns whether it showed.
            return mGdprFlow.showGdprFlow();
        }

        @Override
        protected boolean tryFirstOption() {
            return false;
        }

        @Override
        protected boolean trySecondOption() {
            return false;
        }

        @Override
        protected boolean tryThirdOption() {
            // True while the main tutorial has not been played; nothing is started here, since the
            // tutorial is launched from onWindowFocusChanged and onTrackAddedToDeck.
            return !ShowcaseView.isAlreadyPlayed(PlatineActivity.this, SINGLE_SHOW);
        }

        @Override
        protected boolean tryFourthOption() {
            // The lite edition never shows the What's New screen.
            if(EditionFlags.liteEdition){
                return false;
            }

            if (WhatsNewActivity.hasToDisplayWhatsNewActivity(PlatineActivity.this)){
                WhatsNewActivity.startFromActivity(PlatineActivity.this);
                return true;
            }
            return false;
        }
    }

    // Listens to the download of a multisource track and loads it into the deck once downloaded.
    class MultiSourceDownloadListener implements CompositeFileListener.FileTaskListener {

        /**
         * Progress is not shown; the bar stays indeterminate until the file finishes or fails.
         */
        @Override
        public void onProgress(long downloadedBytes, long totalBytes, int deckId) {
        }

        @Override
        public void onFileFinished(File downloadedFile, int deckId) {
            // something was downloaded from multisource, let's open it
            Track track = DeckManager.getInstance(getApplicationContext()).getLoadedTrack(deckId);

            // With no track loaded on the deck nothing happens, and the progress bar stays
            // visible.
            if (track == null) {
                return;
            }
            // While automix runs the file is not loaded here, but the deck UI below is still
            // refreshed.
            if (!AutomixManager.getInstance(getApplicationContext()).isRunning()) {
                // The show flag stored by onTrackAddedToDeck is passed on as the last argument.
                DeckManager.getInstance(getApplicationContext()).loadFileIntoDeck(track, downloadedFile.getAbsolutePath(), deckId, bIsReadyToPlay[deckId]);
            }

            mProgressMultiSource[deckId].setVisibility(View.GONE);

            mCenterContainer.showDeckSpectrum(deckId);
            // Cover, title and artist come from the values cached when the track was added.
            mVinyls[deckId].loadCover(mCoverUrl[deckId]);

            // Tablet shows the deck header with the track info; phone refreshes the FX page, shows
            // the spectrum page and selects the spectrum button.
            if (mIsTablet) {
                mContainerHeaderTablet[deckId].resetMenus();
                mContainerHeaderTablet[deckId].spectrumMenu.setTrackInfo(mTitle[deckId], mArtistName[deckId], mCoverUrl[deckId]);
                mContainerHeaderTablet[deckId].cueMenu.refreshCueIndicators();
                mContainerHeaderTablet[deckId].setVisibility(View.VISIBLE);
                mDefaultContainerHeaderTablet[deckId].setVisibility(View.GONE);
            } else {
                mCenterContainer.refreshFxPage(deckId);
                mMenuPageSmartphone[deckId].setPage(mSpectrumMenuPages[deckId]);
                mSpectrumMenuPages[deckId].setTrackInfo(mTitle[deckId], mArtistName[deckId], mCoverUrl[deckId]);
                mContainerHeaderSmartphone[deckId].setTrackInformation(mCoverUrl[deckId]);
                mSpectrumMenuPages[deckId].onShow();
                reinitializePullDownMenu(deckId);
            }
        }

        @Override
        public void onError(int deckId, int errorCode, DownloadError downloadError) {
            // Errors hide the progress bar and show a toast unless automix is running.
            mProgressMultiSource[deckId].setVisibility(View.GONE);
            if (!AutomixManager.getInstance(getApplicationContext()).isRunning()) {
                Toast.makeText(mProgressMultiSource[deckId].getContext(), getResources().getString(R.string.multisource_download_failed), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Failed files need no action here; onError handles the visible feedback.
         */
        @Override
        public void onFileFailed(File file, int deckId) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the time updates that onPause stopped.
        if (this.mTimerThreadManager != null) {
            this.mTimerThreadManager.startUpdates();
        }

        // Hide the system UI
        mSystemUiHelper.hide();

        // Resumes the center container and the spectrum displays of the current layout; the other
        // layout's arrays are null, hence the checks.
        this.mCenterContainer.onResume();
        if (mIsTablet) {
            if (mContainerHeaderTablet[0].spectrumMenu != null) {
                mContainerHeaderTablet[0].spectrumMenu.resume();
            }
            if (mContainerHeaderTablet[1].spectrumMenu != null) {
                mContainerHeaderTablet[1].spectrumMenu.resume();
            }
        } else {
            if (mSpectrumMenuPages[0] != null) {
                mSpectrumMenuPages[0].onShow();
            }
            if (mSpectrumMenuPages[1] != null) {
                mSpectrumMenuPages[1].onShow();
            }
        }

        // Restarts the add-music pulses whenever they exist, that is on tablets.
        if (mAnimatorFadeAddMusic != null) {
            mAnimatorFadeAddMusic.start();
        }

        if (mAnimatorBackgroundImage != null) {
            mAnimatorBackgroundImage[0].start();
            mAnimatorBackgroundImage[1].start();
        }
    }

    /**
     * Nothing is shown when analysis starts.
     */
    @Override
    public void onComputationStarted(SSDeckController ssDeckController) {
    }

    @Override
    public void onComputationComplete(final float bpm, int status, final SSDeckController ssDeckController) {
        // Both runnables go to the same main-looper handler, so they run in posting order: the
        // first marks this deck analysed, the second checks both decks. If deck 0 finishes first,
        // deck 1 is still false and sync stays off; once deck 1 finishes, both sync buttons are
        // enabled.
        final int deckId = ssDeckController.getDeckId();
        final int otherDeckId = (deckId == 0) ? 1 : 0;

        // This deck is marked before the both-decks check below reads the array. State and view
        // changes in this callback all go through runOnUI instead of touching them directly.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mBpmComputed[deckId] = true;

                // mAlreadyComputed is one toggle shared by both decks. It flips on every completed
                // analysis and also in onTrackAddedToDeck when it is false.
                // It therefore does not say which deck has been analysed; mBpmComputed does that.
                mAlreadyComputed = !mAlreadyComputed;
                // Shown BPM is the analysed BPM times the current pitch read when the runnable
                // runs, e.g. 120 at pitch 1.05 shows 126.
                mSyncView[deckId].setBpm(bpm * mSSDeckController[deckId].getPitch());
                mSyncView[deckId].setIsComputeBpm(true);
            }
        });

        runOnUI(new Runnable() {
            @Override
            public void run() {
                if (mBpmComputed[0] && mBpmComputed[1]) {
                    mSyncView[deckId].setIsEnable(true);
                    mSyncView[otherDeckId].setIsEnable(true);
                }
            }
        });
    }

    @Override
    public void onPlayingStatusDidChange(boolean isPlaying, final SSDeckController ssDeckControllerThatNotified) {
        // The tracker is recreated if missing before being started or stopped.
        if (this.mTimerThreadManager == null) {
            this.mTimerThreadManager = new DeckTimeTracker(this);
        }

        final int deckId = ssDeckControllerThatNotified.getDeckId();
        mPlay_BT[deckId].setChecked(isPlaying);
        if (isPlaying) {
            this.mTimerThreadManager.startUpdates();
        } else {
            // Stopping passes false here, while onPause and onDestroy pass true.
            this.mTimerThreadManager.stopUpdates(false);
        }

        PlaybackServiceApp.updateNotification(getApplicationContext());

        if (isPlaying) {
            // Audio focus is requested on every start and never released on pause; onDestroy
            // abandons it.
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (mReturningWithRatingResult) {
            // The flag is cleared first so the rating dialog shows at most once per return; it
            // stays hidden once the user has rated.
            mReturningWithRatingResult = false;
            RatingManager.newBuilder(this)
                    .setTheme(R.style.RatingDialog)
                    .setLayoutIds(R.layout.fragment_rating_pro, R.id.fragment_rating_rating_bar)
                    .show(getSupportFragmentManager(), new RatingStrategy() {
                        @Override
                        public boolean shouldShowRating() {
                            return !RatingManager.hasRated(PlatineActivity.this);
                        }
                    });
        }
    }

    @Override
    public void onCrossFaderValueChanged(float crossfaderValue, SSTurntableInterface ssTurntableInterface) {
        // The view is updated only when the new value differs from what it shows, while both
        // spectrums are told about every change.
        mCrossfaderValue = crossfaderValue;
        if (mCrossfaderValue != mCrossfaderViewPro.getCrossfaderValue()) {
            mCrossfaderViewPro.post(mCrossfaderUpdaterRunnable);
        }
        mSpectrums[0].onCrossFaderValueDidChanged(mCrossfaderValue);
        mSpectrums[1].onCrossFaderValueDidChanged(mCrossfaderValue);
    }

    @Override
    protected void onDestroy() {
        // Shutdown is skipped when onCreate redirected to LoadingActivity; the remaining steps
        // check for null because onCreate may have returned before creating them.
        if (!mNoStopSoundSystem) {
            if (mGdprFlow != null) {
                mGdprFlow.onDestroy();
            }
            if (mSSDeckController != null) {
                for (int i = 0; i < 2; i++) {
                    // Removes the four deck observers added in initSoundSystemObservers and the
                    // download listener of each deck.
                    SSDeckControllerCallbackManager callbackManager = mSSDeckController[i]
                            .getSSDeckControllerCallbackManager();
                    callbackManager.removeAnalyseObserver(this);
                    callbackManager.removePlayingStatusObserver(this);
                    callbackManager.removePitchStateObserver(this);
                    callbackManager.removeLoadTrackObserver(this);
                    mTrackManager.removeDeckListener(mMultiSourceDownloadListener[i], i);
                }
            }
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            }
            PlaybackServiceApp.dismissNotification(getApplicationContext());
            // The sound system is stopped only under the same loaded state 100 that onCreate
            // requires.
            if (RenvozaApplication.get(this).getSoundSystemLoadedState() == 100) {
                SoundSystem.getInstance().stop();
            }
            // Both managers are released along with the sound system.
            AutomixManager.release();
            DeckManager.releaseInstance();
            mNoStopSoundSystem = false;
        }
        if (mHandlerRecord != null) {
            // Removing the pending tick before dropping the runnable keeps a late tick from
            // running after destruction.
            mHandlerRecord.removeCallbacks(mRunnableRecord);
            mRunnableRecord = null;
        }
        RatingEventReceiver.unregister(this, mRatingReceiver);
        if (mTurntable != null) {
            mSSTurntableControllerCallbackManager = mTurntable.getSSTurntableControllerCallbackManager();
            // Removes the three turntable observers registered in initSoundSystemObservers.
            mSSTurntableControllerCallbackManager.removeCrosFaderValueObserver(this);
            mSSTurntableControllerCallbackManager.removePrecueingStateObserver(this);
            mSSTurntableControllerCallbackManager.removeContinuousSynchronisationObserver(this);
            mTurntable = null;
        }
        if (mCenterContainer != null) {
            mCenterContainer.release();
            mCenterContainer.unregisterReceiver();
        }
        if (mMenuPageSmartphone != null) {
            mMenuPageSmartphone[0].release();
            mMenuPageSmartphone[1].release();
        }
        if (mPlatineReceiver != null) {
            PlatineReceiver.unregisterPlatineReceiver(mPlatineReceiver);
        }
        if (mOptionsViewSmartphone != null) {
            mOptionsViewSmartphone.unregisterTimer();
        }
        if (mTimerThreadManager != null) {
            // Passes true, as onPause does.
            mTimerThreadManager.stopUpdates(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // A first-opening intent cancels the opening sequence, and the close-app action from the
        // notification ends this activity.
        if (intent.getBooleanExtra(BUNDLE_KEY_FIRST_OPENING, false)) {
            mOpeningProcess.cancel();
        }
        if ("NotificationPlayerReceiver.Actions.ACTION_CLOSE_APP".equals(action)) {
            finish();
        }
    }

    @Override
    public void onTimeChangedOnTrack(int deckId, int[] time) {

    }

    @Override
    public void onTrackLoaded(boolean success, SSDeckController deckController) {
        // Mode 1 is set on the controller and its spectrum view whether or not loading succeeded.
        deckController.setLargeSpectrumMode(1);
        mSpectrums[deckController.getDeckId()].setMode(1);
        final SSDeckController controller = deckController;
        // Only the tablet cue menu needs refreshing after a load.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if(mIsTablet) {
                    mContainerHeaderTablet[controller.getDeckId()].cueMenu.refreshCueIndicators();
                }
            }
        });
    }

    @Override
    public void onTrackUnloaded(boolean success, SSDeckController ssDeckController) {
    }

    @Override
    public void onEndOfMusic(SSDeckController ssDeckController) {
        final int deckId = ssDeckController.getDeckId();
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Unchecks the deck's play button when its track reaches the end.
                mPlay_BT[deckId].setChecked(false);
            }
        });
    }

    @Override
    public void onPrecueingRenderingStatusForDeckChanged(boolean deckIsRenderingPrecueing, int deckId, SSTurntableController turntableController) {

    }

    @Override
    @SuppressLint("NewApi")
    public void onPrecueingRenderingStatusChanged(final boolean turntableIsRendingPrecueing, SSTurntableController turntableController) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // When precueing rendering turns off for the turntable, both decks go back to
                // their inactive icon and background; turning it on changes nothing here, since
                // setPrecueingButtonActive handles that.
                if (!turntableIsRendingPrecueing) {
                    for (int i = 0; i < 2; i++) {
                        if (i == 0) {
                            ((ImageView) mPq_LL[i].getChildAt(0))
                                    .setImageResource(R.drawable.pro_precueing_icon_a);
                        } else {
                            ((ImageView) mPq_LL[i].getChildAt(0))
                                    .setImageResource(R.drawable.pro_precueing_icon_b);
                        }
                        // View.setBackground exists only from API 16 (JELLY_BEAN), so older
                        // devices use setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mPq_LL[i].setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.spectrum_options_selector));
                        } else {
                            mPq_LL[i].setBackground(getResources().getDrawable(
                                    R.drawable.spectrum_options_selector));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onContinuousSynchronisationStatusChanged(boolean isSynchronized, int slaveDeckId, SSTurntableController turntableController) {
        // The slave deck's sync view mirrors the synchronisation status.
        mSyncView[slaveDeckId].setIsSync(isSynchronized);
    }

    @Override
    public void onContinuousSynchronisationFailedForSlaveId(int slaveDeckId, SSTurntableController turntableController) {
        // A failed sync unchecks the slave deck's view and makes it blink.
        mSyncView[slaveDeckId].setIsSync(false);
        mSyncView[slaveDeckId].startBlink();
    }


    @Override
    public void onPitchChanged(final float newPitch, final SSDeckController ssDeckControllerThatNotified) {
        final int deckId = ssDeckControllerThatNotified.getDeckId();
        // The BPM is computed on the callback thread and only the view update is posted; 128 at
        // pitch 0.98 shows 125.44.
        final float bpm = ssDeckControllerThatNotified.getBpm() * newPitch;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mSyncView[deckId].setBpm(bpm);
            }
        });
    }


    /**
     * Save a recorded file given its absolute path.
     *
     * @param absolutePath : absolute path of the audio file to save.
     */
    @Override
    public void onClickSave(final String absolutePath) {
        // Copies the temporary recording to a new file named "mix_" plus a yyyy-MM-dd_HH-mm-ss
        // timestamp, scans it, deletes the temporary file and builds a mix from the copy, all off
        // the UI thread, then opens the mix screen or reports failure.
        final Resources resources = getResources();

        (new AsyncTask<Void, Void, Void>() {
            // The same id is used for the ongoing and the final notification, so the final one
            // replaces it and cancel removes it.
            final int notificationId = 56;
            private RenriDex savedMix;

            @Override
            protected Void doInBackground(Void... voids) {
                NotificationHelper.showOngoingNotification(getApplicationContext(),
                        resources.getString(R.string.title_record_notif),
                        resources.getString(R.string.content_record_notif),
                        R.drawable.ic_stat_icon_notifications,
                        notificationId);

                File file = null;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                String fileName = "mix_" + dateFormat.format(new Date());

                file = CoreUtils.createRecordingFile(fileName, "wav");
                File fileTmp = new File(absolutePath);
                // A failed copy is only logged; the checks below decide what happens next.
                try {
                    CoreUtils.copyFile(fileTmp, file);

                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
                // The temporary file is deleted only when the copy exists, so a failed copy leaves
                // the recording in place.
                if (null != file && file.exists() && fileTmp.exists()) {
                    fileTmp.delete();
                }

                // A mix is built only from an existing copy and gets source id 1.
                if (null != file && file.exists()) {
                    savedMix = DeckManager.getInstance(getApplicationContext()).buildMix(file);
                    if (savedMix != null) {
                        savedMix.setSourceId(1);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread once the background work is done.
                super.onPostExecute(aVoid);

                // Without a mix, the ongoing notification is removed, the user is told, and no mix
                // screen opens.
                if (savedMix != null) {
                    NotificationHelper.showNotification(getApplicationContext(),
                            resources.getString(R.string.title_ended_record_notif),
                            resources.getString(R.string.content_ended_record_notif),
                            R.drawable.ic_stat_icon_notifications, notificationId);

                    MixActivity.startActivityForSaving(PlatineActivity.this, savedMix);
                } else {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
                    Toast.makeText(PlatineActivity.this, resources.getString(R.string.recorder_fail_toast), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    @SuppressLint("NewApi")
    public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle metaData) {
        // Closing resets CoreState and calls the superclass back handling, bypassing the
        // confirmation in onBackPressed.
        if (requestCode == CONFIRMATION_DIALOG_CLOSE_APP_REQUEST_CODE) {
            CoreState.resetState();
            super.onBackPressed();
        } else if (requestCode == CONFIRMATION_DIALOG_PRECUEING_REQUEST_CODE) {
            // Accepting the precue dialog turns rendering on if needed, saves the preference and
            // enables precueing for the deck carried in the dialog's extras.
            if (!mTurntable.isPrecueingRenderingOn()) {
                mTurntable.setPrecueingRenderingOn(true);
            }
            updatePreferencePrecueing(true);
            // The deck id was put into the extras by showPrecueingValidationDialog.
            int deckId = metaData.getInt(KEY_CONFIRMATION_DIALOG_EXTRA_DECK);
            mTurntable.setPrecueingOnDeckWithDeckId(true, deckId);
            setPrecueingButtonActive(deckId);
        } else if (requestCode == CONFIRMATION_DIALOG_LIMITED_VERSION) {
            String sourceHit = metaData
                    .getString("PlatineActivity.Popup.Achat.Source", "sourceError");
            // Opens a link for the feature that was tapped, or "sourceError" when no source was
            // stored.
            DialogUtils.openLink(PlatineActivity.this,sourceHit);
        }
    }

    @Override
    public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle metaData) {
    }

    @Override
    public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle metaData) {
    }

    @SuppressLint("NewApi")
    private void setPrecueingButtonActive(int deckId) {
        ((ImageView) mPq_LL[deckId].getChildAt(0))
                .setImageResource(R.drawable.pro_precueing_icon_active);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mPq_LL[deckId].setBackgroundDrawable(mDrawablePrecueingActive[deckId]);
        } else {
            mPq_LL[deckId].setBackground(mDrawablePrecueingActive[deckId]);
        }
    }

    private void showDialogForLimitedOptions(String sourceHit) {
        // Only shown between onStart and onStop; a tap outside that window is ignored. sourceHit
        // names the tapped feature, such as "automix", "record" or "precueing".
        if (mIsStarted) {
            DialogUtils.showConfirmationDialog(
                    getApplicationContext(), getSupportFragmentManager(), CONFIRMATION_DIALOG_LIMITED_VERSION, sourceHit, PlatineActivity.this, null
            );
        }
    }

    private void showPrecueingValidationDialog(int deckId) {
        Bundle extras = new Bundle();
        // The deck id travels with the dialog so the positive click knows which deck to enable.
        extras.putInt(KEY_CONFIRMATION_DIALOG_EXTRA_DECK, deckId);

        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(
                CONFIRMATION_DIALOG_PRECUEING_REQUEST_CODE,
                R.string.precueing_dialog_title, android.R.string.ok, R.string.cancel,
                getString(R.string.precueing_dialog_message), extras, true
        );
        dialog.show(fragmentManager, null);
    }

    /**
     * Saves the precueing state in the default SharedPreferences.
     *
     * @param enabled : true if precueing is enabled
     */
    private void updatePreferencePrecueing(boolean enabled) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // apply writes asynchronously; the key is the R.string.prefKeySplit resource.
        editor.putBoolean(getResources().getString(R.string.prefKeySplit), enabled);
        editor.apply();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On the first window focus of an instance, if the tutorial was never played, the two
        // tutorial tracks are loaded; their arrival through onTrackAddedToDeck then starts the
        // tutorial.
        if (!mIsTutoStarted) {
            if (!ShowcaseView.isAlreadyPlayed(this, SINGLE_SHOW)) {
                // The tutorial was not played yet: load the tutorial tracks.
                this.initializePlatineForTuto();
                // Ensure this code will not be call again.
                mIsTutoStarted = true;
            }
        }
    }

    @Override
    public void onTouchViewTarget(View view, MotionEvent event) {
        // Touches matter only while the main tutorial exists and its content is visible.
        if (mShowcaseView == null || !mShowcaseView.isContentVisible())
            return;

        Resources resources = getResources();

        // Tutorial chain: deck A play leads to the option bar FX area, then on phone the open-menu
        // button, on tablet the EQ area, then deck B play, deck B BPM, the crossfader and the two
        // small covers, whose touch ends it.
        switch (view.getId()) {
            case R.id.platineLeftBandButtonPlayerDeckA:
            int[] location = new int[2];
            if (!mIsTablet) {
                //smartphone
                mOptionBarSmartphone = (OptionBarSmartphone) findViewById(R.id.optionBarSmartphone);
                mOptionBarSmartphone.getLocationInWindow(location);
                // Highlights a band of the option bar from 1/8 to 3/8 of its height; a 400 px bar
                // at y 100 gives top 150 and bottom 250.
                RectF rectPhone = new RectF(
                        location[0],
                        location[1] + mOptionBarSmartphone.getMeasuredHeight()/8,
                        location[0] + mOptionBarSmartphone.getMeasuredWidth(),
                        location[1] + mOptionBarSmartphone.getMeasuredHeight()*3/8);
                mShowcaseView.showRectTarget(ID_VIEW_OPTION_BAR_PHONE,
                        rectPhone,
                        resources.getString(R.string.tuto_phone_step_2),
                        0,
                        4);
                mShowcaseView.setOnTouchTargetArea(this);
            } else {
                //tablet
                mOptionBarTablet = (OptionBarTablet) findViewById(R.id.layoutOptionBarDeckA);
                mOptionBarTablet.getLocationInWindow(location);
                RectF rectTab = new RectF(
                        location[0],
                        location[1] + mOptionBarTablet.getMeasuredHeight() / 8,
                        location[0] + mOptionBarTablet.getMeasuredWidth(),
                        location[1] + mOptionBarTablet.getMeasuredHeight() * 3 / 8);
                mShowcaseView.showRectTarget(ID_VIEW_OPTION_BAR_TAB_FX,
                        rectTab,
                        resources.getString(R.string.tuto_tablet_step_2),
                        0,
                        4);
                mShowcaseView.setOnTouchTargetArea(this);
                mShowcaseView.setTimer(DEFAULT_DURATION_VISIBILITY_SINGLE_TUTO);

            }
            break;
        case R.id.platineHeaderButtonOpenMenuA:
            TouchTargetTracker t1;
            // show pulldown menu if not showed
            if (!mIsPulldownMenuVisible) {
                t1 = new TouchTargetTracker(R.id.platineHeaderButtonOpenMenuA, this);
                t1.setListener(this);

                mShowcaseView.showViewTarget(t1,
                        resources.getString(R.string.tuto_step_5),
                        0,
                        4);
                mIsPulldownMenuVisible = true;
            } else { // show tuto for second player when menu are showing
                t1 = new TouchTargetTracker(R.id.platineLeftBandButtonPlayerDeckB, this);
                t1.setListener(this);

                mShowcaseView.showViewTarget(t1,
                        resources.getString(R.string.tuto_step_6),
                        2,
                        4);
            }

            break;
        case R.id.platineLeftBandButtonPlayerDeckB:
            TouchTargetTracker t2 = new TouchTargetTracker(R.id.platineBpmDeckB, this);
            t2.setListener(this);

            mShowcaseView
                    .showViewTarget(t2,
                            resources.getString(R.string.tuto_step_7),
                            2,
                            4);
            // From the BPM step on, the highlight is drawn with setInsideView(false).
            mShowcaseView.setInsideView(false);
            break;
        case R.id.platineSpectrumSmallCover:

        case R.id.platineSpectrumSmallCoverDeckA:
        case R.id.platineSpectrumSmallCoverDeckB:
            // Touching any small cover removes the tutorial, ending it.
            mShowcaseView.removeShowcase();
            break;

        case R.id.platineLeftBandCrossfader:
            TouchTargetTracker mainTarget;
            TouchTargetTracker secondTarget;
            // Phone targets deck B's small cover and tracks deck A's as a second target; tablet
            // finds the covers inside the two spectrum menu views.
            if (!mIsTablet) {
                mainTarget = new TouchTargetTracker(R.id.platineSpectrumSmallCoverDeckB, this);
                mainTarget.setListener(this);

                secondTarget = new TouchTargetTracker(R.id.platineSpectrumSmallCoverDeckA, this);

                mShowcaseView.showViewTarget(mainTarget,
                        resources.getString(R.string.tuto_step_9),
                        1,
                        4);
            } else {
                RelativeLayout layoutA = (SpectrumMenuView) findViewById(R.id.platineHeaderSpectrumMenuViewA);
                RelativeLayout layoutB = (SpectrumMenuView) findViewById(R.id.platineHeaderSpectrumMenuViewB);
                mainTarget = new TouchTargetTracker(layoutA.findViewById(R.id.platineSpectrumSmallCover));
                secondTarget = new TouchTargetTracker(layoutB.findViewById(R.id.platineSpectrumSmallCover));
                mainTarget.setListener(this);

                mShowcaseView.showViewTarget(mainTarget,
                        resources.getString(R.string.tuto_step_9),
                        1,
                        4);
                mShowcaseView.setInsideView(false);
            }
            mShowcaseView.setSecondViewTarget(secondTarget);
            secondTarget.setListener(this);

            mShowcaseView.setHideArrow(true);
            mShowcaseView.setStrokeWidth(resources.getDimensionPixelOffset(R.dimen.tuto_circle_large_stroke_width));
            break;
        case R.id.platineBpmDeckB:
            TouchTargetTracker t3 = new TouchTargetTracker(R.id.platineLeftBandCrossfader, this);
            t3.setListener(this);

            mShowcaseView.showViewTarget(t3,
                    resources.getString(R.string.tuto_step_8),
                    2,
                    4);
            // The crossfader step has no circles and adds an arrow instead.
            mShowcaseView.setDrawCircles(false);
            mShowcaseView.addArrow(6, 1);
            break;
        default:
            break;
        }
    }
    @Override
    public void onTouchTargetArea(int id) {
        Resources resources = getResources();

        OptionBarTablet optionBarTablet;
        switch (id) {
            case ID_VIEW_OPTION_BAR_PHONE:
                // First touch of the phone option bar moves the highlight to a band starting below
                // the FX container, a quarter of the bar high; the second touch moves to the
                // open-menu button.
                if (!mIsFirstClickOptionBarFX) {
                    LinearLayout containerHeaderSpectrum = (LinearLayout) findViewById(R.id.options_fx_deck_a);
                    int[] containerHeaderSpectrumLocation= new int[2];

                    mOptionBarSmartphone.getLocationInWindow(containerHeaderSpectrumLocation);
                    RectF rectPhone = new RectF(
                            containerHeaderSpectrumLocation[0],
                            containerHeaderSpectrumLocation[1] + containerHeaderSpectrum.getMeasuredHeight(),
                            containerHeaderSpectrumLocation[0] + mOptionBarSmartphone.getMeasuredWidth(),
                            containerHeaderSpectrumLocation[1] + containerHeaderSpectrum.getMeasuredHeight() + mOptionBarSmartphone.getMeasuredHeight()/4);
                    mShowcaseView.showRectTarget(ID_VIEW_OPTION_BAR_PHONE,
                            rectPhone,
                            resources.getString(R.string.tuto_phone_step_3),
                            0,
                            4);
                    mShowcaseView.setOnTouchTargetArea(this);
                    mIsFirstClickOptionBarFX = true;
                } else {
                    TouchTargetTracker t1 = new TouchTargetTracker(R.id.platineHeaderButtonOpenMenuA, this);
                    t1.setListener(this);

                    mShowcaseView.showViewTarget(t1,
                            resources.getString(R.string.tuto_phone_step_4),
                            0,
                            5);
                }
                break;
            case ID_VIEW_OPTION_BAR_TAB_FX:
                // Tablet FX area: the first touch repeats the same band with new text, the second
                // moves to the EQ band from 5/8 to 7/8 of the bar height.
                if (!mIsFirstClickOptionBarFX) {
                    //tablet
                    int[] location = new int[2];

                    // mOptionBarTablet was assigned when deck A's play step was touched.
                    optionBarTablet = mOptionBarTablet;
                    optionBarTablet.getLocationInWindow(location);
                    RectF r1 = new RectF(
                            location[0],
                            location[1] + optionBarTablet.getMeasuredHeight() / 8,
                            location[0] + optionBarTablet.getMeasuredWidth(),
                            location[1] + optionBarTablet.getMeasuredHeight() * 3 / 8);
                    mShowcaseView.showRectTarget(ID_VIEW_OPTION_BAR_TAB_FX,
                            r1,
                            resources.getString(R.string.tuto_step_5),
                            0,
                            4);
                    mShowcaseView.setOnTouchTargetArea(this);
                    mShowcaseView.setTimer(DEFAULT_DURATION_VISIBILITY_SINGLE_TUTO);
                    mIsFirstClickOptionBarFX = true;
                } else {
                    //tablet
                    int[] location = new int[2];

                    mOptionBarTablet = (OptionBarTablet) findViewById(R.id.layoutOptionBarDeckA);
                    optionBarTablet = mOptionBarTablet;
                    optionBarTablet.getLocationInWindow(location);
                    RectF r1 = new RectF(
                            location[0],
                            location[1] + optionBarTablet.getMeasuredHeight() * 5 / 8,
                            location[0] + optionBarTablet.getMeasuredWidth(),
                            location[1] + optionBarTablet.getMeasuredHeight() * 7 / 8);
                    mShowcaseView.showRectTarget(ID_VIEW_OPTION_BAR_TAB_EQ,
                            r1,
                            resources.getString(R.string.tuto_tablet_step_3),
                            0,
                            4);
                    mShowcaseView.setOnTouchTargetArea(this);
                    mShowcaseView.setTimer(DEFAULT_DURATION_VISIBILITY_SINGLE_TUTO);
                }
                break;
            case ID_VIEW_OPTION_BAR_TAB_EQ:
                // Tablet EQ area: the first touch repeats the band with new text, the second moves
                // on to deck B's play button.
                if (!mIsFirstClickOptionBarEQ) {
                    //tablet
                    int[] location = new int[2];

                    optionBarTablet = mOptionBarTablet;
                    optionBarTablet.getLocationInWindow(location);
                    RectF r1 = new RectF(
                            location[0],
                            location[1] + optionBarTablet.getMeasuredHeight() * 5 / 8,
                            location[0] + optionBarTablet.getMeasuredWidth(),
                            location[1] + optionBarTablet.getMeasuredHeight() * 7 / 8);
                    mShowcaseView.showRectTarget(ID_VIEW_OPTION_BAR_TAB_EQ,
                            r1,
                            resources.getString(R.string.tuto_step_5),
                            0,
                            4);
                    mShowcaseView.setOnTouchTargetArea(this);
                    mShowcaseView.setTimer(DEFAULT_DURATION_VISIBILITY_SINGLE_TUTO);
                    mIsFirstClickOptionBarEQ = true;
                } else {
                    // Show the next step
                    TouchTargetTracker t8 = new TouchTargetTracker(R.id.platineLeftBandButtonPlayerDeckB, this);
                    t8.setListener(this);

                    mShowcaseView.showViewTarget(t8,
                            resources.getString(R.string.tuto_step_6),
                            2,
                            4);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves first-play flags, the vinyl overlay offset, pull-down states and recording state;
        // phones also save the id of each deck's current page.
        outState.putBoolean(BUNDLE_KEY_IS_FIRST_PLAYING_DECK_A, bIsFirstPlaying[0]);
        outState.putBoolean(BUNDLE_KEY_IS_FIRST_PLAYING_DECK_B, bIsFirstPlaying[1]);
        outState.putFloat(BUNDLE_KEY_VYNIL_TRANSLATION, mVinyl_RL.getTranslationX());
        outState.putBoolean(BUNDLE_KEY_IS_MENU_OPENED_DECK_A, mIsMenuOpened[0]);
        outState.putBoolean(BUNDLE_KEY_IS_MENU_OPENED_DECK_B, mIsMenuOpened[1]);
        outState.putBoolean(BUNDLE_KEY_IS_RECORDING, mIsRecording);
        if (mIsRecording) {
            outState.putInt(BUNDLE_KEY_RECORD_TIMER, mRecordTimer);
        }

        if (!mIsTablet) {
            outState.putString(BUNDLE_KEY_MENU_PAGE_ID_DECK_A, ((AbstractMenuPage) mMenuPageSmartphone[0].getCurrentPage()).getPageId());
            outState.putString(BUNDLE_KEY_MENU_PAGE_ID_DECK_B, ((AbstractMenuPage) mMenuPageSmartphone[1].getCurrentPage()).getPageId());
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Pages are restored before the superclass call; an id not matched in getCurrentPage gives
        // null to setPage.
        if (!mIsTablet) {
            // restore pages by finding the current pages ids
            String pageIdDeckA = savedInstanceState.getString(BUNDLE_KEY_MENU_PAGE_ID_DECK_A);
            if (pageIdDeckA != null) {
                mMenuPageSmartphone[0].setPage(getCurrentPage(0, pageIdDeckA));
            }

            String pageIdDeckB = savedInstanceState.getString(BUNDLE_KEY_MENU_PAGE_ID_DECK_B);
            if (pageIdDeckB != null) {
                mMenuPageSmartphone[1].setPage(getCurrentPage(1, pageIdDeckB));
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
        bIsFirstPlaying[0] = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FIRST_PLAYING_DECK_A);
        bIsFirstPlaying[1] = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FIRST_PLAYING_DECK_B);
        mVinyl_RL.setTranslationX(savedInstanceState.getFloat(BUNDLE_KEY_VYNIL_TRANSLATION));
        mIsMenuOpened[0] = savedInstanceState.getBoolean(BUNDLE_KEY_IS_MENU_OPENED_DECK_A);
        mIsMenuOpened[1] = savedInstanceState.getBoolean(BUNDLE_KEY_IS_MENU_OPENED_DECK_B);
        mIsRecording = savedInstanceState.getBoolean(BUNDLE_KEY_IS_RECORDING);
        if (!mIsTablet && mIsRecording) {
            mContainerInfoRecord.setVisibility(View.VISIBLE);
            mOptionsViewSmartphone.setIsRecording(true);
        }
        // If the turntable is still recording, the counter resumes from its recorded duration cast
        // to int and ticking restarts.
        if (mTurntable.isRecording()) {
            mRecordTimer = (int) mTurntable.getCurrentRecordDuration();
            mHandlerRecord.postDelayed(mRunnableRecord, TIMER_RECORD_DELAY);
        }
    }

    /**
     * Maps a saved page id back to the deck's page object; any other id returns null.
     */
    private UiMarker getCurrentPage(int deckId, String pageId) {
        switch (pageId) {
            case "MenuCue":
                return mCueMenuPages[deckId];
            case "MenuLoop":
                return mLoopMenuPages[deckId];
            case "MenuDefault":
                return mDefaultMenuPages[deckId];
            case "MenuPitch":
                return mPitchMenuPages[deckId];
            case "MenuSpectrum":
                return mSpectrumMenuPages[deckId];
            default:
                return null;
        }
    }

    @Override
    protected void onPause() {

        // Stops time updates and pauses spectrum drawing while the screen is hidden.
        if (mTimerThreadManager != null) {
            mTimerThreadManager.stopUpdates(true);
        }

        mCenterContainer.onPause();
        if (mIsTablet) {
            if (mContainerHeaderTablet[1].spectrumMenu != null) {
                mContainerHeaderTablet[1].spectrumMenu.pause();
            }
            if (mContainerHeaderTablet[0].spectrumMenu != null) {
                mContainerHeaderTablet[0].spectrumMenu.pause();
            }
        } else {
            if (mSpectrumMenuPages[0] != null) {
                mSpectrumMenuPages[0].onHide();
            }
            if (mSpectrumMenuPages[1] != null) {
                mSpectrumMenuPages[1].onHide();
            }
        }

        // The add-music animations are cancelled here and restarted in onResume.
        if (mAnimatorFadeAddMusic != null) {
            mAnimatorFadeAddMusic.cancel();
        }

        if (mAnimatorBackgroundImage != null) {
            mAnimatorBackgroundImage[0].cancel();
            mAnimatorBackgroundImage[1].cancel();
        }

        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // The limited-options dialog is allowed from here until onStop.
        mIsStarted = true;
        mGdprFlow.checkLimitsAndShow();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (mGdprFlow != null) {
            mGdprFlow.stop();
        }

        // After this the limited-options dialog is no longer shown.
        mIsStarted = false;
    }

    /**
     * Puts the deck UI back into its unloaded state.
     */
    private void resetDeck(final int deckId) {
        // Put the controllers into the first state
        runOnUI(new Runnable() {
            // Posted to the UI thread; resets the deck's effects, disables its sync and play
            // controls and returns its header and center area to the empty state.
            @Override
            public void run() {

                SoundSystemUtils.getInstance().resetDeckEffects(mSSDeckController[deckId]);

                mSyncView[deckId].setIsEnable(false);
                mSyncView[deckId].setIsComputeBpm(false);

                mPlay_BT[deckId].setEnabled(false);
                if (mIsTablet) {
                    mContainerHeaderTablet[deckId].setVisibility(View.GONE);
                } else {
                    mButtonOpenMenu[deckId].setIsActive(false);
                    mButtonOpenMenu[deckId].setEnabled(false);
                    mContainerHeaderSmartphone[deckId].showLoading();
                    mMenuPageSmartphone[deckId].setPage(mDefaultMenuPages[deckId]);
                }
                mCenterContainer.showDefaultDeckImage(deckId);
            }
        });
    }

    /**
     * Called when a track could not be loaded: the deck is reset and an error dialog is shown.
     *
     * @param ssDeckController : the deck controller which gave the notification
     * @param errorCode        : code
     * @param errorMessage     : message
     * @param errorDetails     :  more information about the error
     */
    @Override
    public void onTrackLoadFailed(SSDeckController ssDeckController, int errorCode, String errorMessage, String errorDetails) {
        // The error dialog is skipped during automix and when one with the same tag is already
        // shown, so two failing decks show a single dialog.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Reset the deck UI
        resetDeck(ssDeckController.getDeckId());

        if (!AutomixManager.getInstance(getApplicationContext()).isRunning()
                && fragmentManager.findFragmentByTag("SoundSystemUtils.Tag.LoadError") == null) {
            SoundSystemUtils.getInstance().showLoadErrorDialog(this, fragmentManager, CONFIRMATION_DIALOG_TRACK_LOAD_FAILED, this);
        }
    }

    /**
     * Public with an int parameter because the ObjectAnimator property "customAlpha" finds this
     * setter by reflection; renaming it breaks mAddSongImgView's pulse.
     */
    @SuppressLint("NewApi")
    public void setCustomAlpha(int alphaValue) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mAddSongImgView[0].setImageAlpha(alphaValue);
            mAddSongImgView[1].setImageAlpha(alphaValue);
        } else {
            mAddSongImgView[0].setAlpha(alphaValue);
            mAddSongImgView[1].setAlpha(alphaValue);
        }
    }

    private void loadPlusButtonAnimation() {
        // Alpha goes 80 to 255 and back to 80 over 1250 ms, repeating until cancelled.
        mAnimatorFadeAddMusic = ObjectAnimator.ofInt(this, "customAlpha", 80, 255, 80);
        mAnimatorFadeAddMusic.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimatorFadeAddMusic.setDuration(DEFAULT_ADD_MUSIC_ANIMATION_DURATION);
        mAnimatorFadeAddMusic.setInterpolator(new LinearInterpolator());

        mAnimatorBackgroundImage = new ValueAnimator[2];
        Resources resources = getResources();
        int orange = resources.getColor(R.color.application_orange_color);
        int blue = resources.getColor(R.color.platine_deck_b_white);
        int trans = resources.getColor(R.color.container_header_background);
        int lastValue;
        // Deck 0 pulses towards application_orange_color and deck 1 towards platine_deck_b_white,
        // both from and back to container_header_background.
        for (int i = 0; i < 2; i++) {
            mAnimatorBackgroundImage[i] = new ValueAnimator();
            lastValue = blue;
            if (i == 0) {
                lastValue = orange;
            }
            mAnimatorBackgroundImage[i].setIntValues(trans, lastValue, trans);
            mAnimatorBackgroundImage[i].setEvaluator(new ArgbEvaluator());
            mAnimatorBackgroundImage[i].setRepeatCount(ValueAnimator.INFINITE);
            mAnimatorBackgroundImage[i].setDuration(DEFAULT_ADD_MUSIC_ANIMATION_DURATION);
            // The index is copied into a final local so each listener colours its own deck's
            // image.
            final int index = i;
            mAnimatorBackgroundImage[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    mAddSongImgView[index].setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
        }
    }

    @SuppressLint("NewApi")
    public void disableAddAnimation() {
        // Needs the tablet animators from loadPlusButtonAnimation; it is called only from the
        // tablet branch of onTrackAddedToDeck.
        if (mAnimatorFadeAddMusic.isRunning()) {
            mAnimatorFadeAddMusic.cancel();
        }
        if (mAnimatorBackgroundImage[0].isRunning()) {
            mAnimatorBackgroundImage[0].cancel();
        }
        if (mAnimatorBackgroundImage[1].isRunning()) {
            mAnimatorBackgroundImage[1].cancel();
        }
        Resources resources = getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mAddSongImgView[0].setBackground(ContextCompat.getDrawable(this,
                    R.drawable.background_add_music_deck_a_selector));
            mAddSongImgView[1].setBackground(ContextCompat.getDrawable(this,
                    R.drawable.background_add_music_deck_b_selector));
        } else {
            mAddSongImgView[0]
                    .setBackgroundColor(resources.getColor(R.color.background_add_music_deck_a));
            mAddSongImgView[1]
                    .setBackgroundColor(resources.getColor(R.color.background_add_music_deck_b));
        }
        // Full opacity, 0xff being 255.
        setCustomAlpha(0xff);
    }

    public View getContainerView() {
        return mCenterContainer;
    }

    public boolean getMenuOpened(int deckId) {
        return mIsMenuOpened[deckId];
    }

    public boolean isTutoAlreadyPlayed() {
        // Read-and-clear: the first call after the tutorial starts returns true and any later call
        // returns false.
        boolean wasPlayed = mTutoHasBeenPlayed;
        mTutoHasBeenPlayed = false;

        return wasPlayed;
    }

    private class DeckMenuClickListener implements View.OnClickListener {
        private int deckId;
        private int position;
        private float offset;

        public DeckMenuClickListener(float offset, int deckId, int position) {
            this.offset = offset;
            this.deckId = deckId;
            this.position = position;
        }

        /**
         * Taps are ignored until the deck has a loaded track.
         */
        @Override
        public void onClick(View v) {
            if (!mSSDeckController[deckId].isLoaded()) {
                return;
            }
            // From -1, tapping loop (1) opens cue and loop; tapping tempo (2) then opens up to
            // tempo; tapping cue (0) closes loop and tempo; tapping cue again closes it and
            // returns to -1.
            if (mMenuOpenedIndex[deckId] == -1) {
                openMenu(offset, position, deckId);
                setMenuOpenedIndexForDeck(position, deckId);
            } else if (mMenuOpenedIndex[deckId] == position) {
                closeMenus(deckId, position);
                setMenuOpenedIndexForDeck(-1, deckId);
            } else if (mMenuOpenedIndex[deckId] < position) {
                openMenu(offset, position, deckId);
                setMenuOpenedIndexForDeck(position, deckId);
            } else if (mMenuOpenedIndex[deckId] > position) {
                closeUpperMenus(deckId, position);
                setMenuOpenedIndexForDeck(position, deckId);
            }
        }
    }

    private void openMenu(float offset, int position, int deckId) {
        // Slides every position up to the tapped one, so the menus stack and the lower ones open
        // along with it.
        if (deckId == 0) {
            for (int i = 0; i <= position; i++) {
                mObjectAnimatorsA[i].setFloatValues(offset);
                mObjectAnimatorsA[i].start();
                mMenuAnimatorsA[i].setFloatValues(offset);
                mMenuAnimatorsA[i].start();
            }
        } else {
            for (int i = 0; i <= position; i++) {
                mObjectAnimatorsB[i].setFloatValues(offset);
                mObjectAnimatorsB[i].start();
                mMenuAnimatorsB[i].setFloatValues(offset);
                mMenuAnimatorsB[i].start();
            }
        }
    }

    private void closeMenu(int aDeckId, int aPosition) {
        if (aDeckId == 0) {
            // Only the button animator is cancelled before restarting; the menu animator is just
            // restarted towards 0.
            if (mObjectAnimatorsA[aPosition].isRunning()) {
                mObjectAnimatorsA[aPosition].cancel();
            }
            mObjectAnimatorsA[aPosition].setFloatValues(0);
            mObjectAnimatorsA[aPosition].start();
            mMenuAnimatorsA[aPosition].setFloatValues(0);
            mMenuAnimatorsA[aPosition].start();
        } else {
            if (mObjectAnimatorsB[aPosition].isRunning()) {
                mObjectAnimatorsB[aPosition].cancel();
            }
            mObjectAnimatorsB[aPosition].setFloatValues(0);
            mObjectAnimatorsB[aPosition].start();
            mMenuAnimatorsB[aPosition].setFloatValues(0);
            mMenuAnimatorsB[aPosition].start();
        }
    }

    private void closeMenuSmartphone(ObjectAnimator aAnimator, int aDeckId) {
        // The open flag is cleared at once, before the slide ends, so MenuButtonAnimatorListener
        // already sees the menu as closed.
        if (aAnimator.isRunning()) {
            aAnimator.cancel();
        }
        aAnimator.setFloatValues(0);
        aAnimator.start();
        setIsMenuOpened(aDeckId, false);
    }

    private void closeMenus(int aDeckId, int position) {
        if (aDeckId == 0) {
            // Closes from the given position down to 0.
            for (int i = position; i > -1; i--) {
                if (mObjectAnimatorsA[i].isRunning()) {
                    mObjectAnimatorsA[i].cancel();
                }
                mObjectAnimatorsA[i].setFloatValues(0);
                mObjectAnimatorsA[i].start();
                mMenuAnimatorsA[i].setFloatValues(0);
                mMenuAnimatorsA[i].start();
            }
        } else {
            for (int i = position; i > -1; i--) {
                if (mObjectAnimatorsB[i].isRunning()) {
                    mObjectAnimatorsB[i].cancel();
                }
                mObjectAnimatorsB[i].setFloatValues(0);
                mObjectAnimatorsB[i].start();
                mMenuAnimatorsB[i].setFloatValues(0);
                mMenuAnimatorsB[i].start();
            }
        }
    }

    private void closeUpperMenus(int aDeckId, int position) {
        // Closes the positions above the given one; for position 2 the loop does nothing.
        for (int i = position + 1; i <= 2; i++) {
            closeMenu(aDeckId, i);
        }
    }

    public void setIsMenuOpened(int deckId, boolean isMenuOpened) {
        mIsMenuOpened[deckId] = isMenuOpened;
    }

    @SuppressLint("NewApi")
    private class PrecueingClickListener implements View.OnClickListener {
        private int otherDeckId;
        private int deckId;

        PrecueingClickListener(int deckId) {
            this.deckId = deckId;
            this.otherDeckId = (deckId == 0) ? 1 : 0;
        }

        @Override
        public void onClick(View v) {
            // Lite edition only shows the limited-options dialog.
            if (EditionFlags.liteEdition) {
                showDialogForLimitedOptions("precueing");
                return;
            }

            // With rendering off the user must confirm first; the positive click then enables the
            // deck. With rendering on, the tap toggles this deck directly.
            if (!mTurntable.isPrecueingRenderingOn()) {
                showPrecueingValidationDialog(deckId);
            } else {
                if (!mTurntable.isPrecueingForDeckRenderingOn(deckId)) {
                    mTurntable.setPrecueingOnDeckWithDeckId(true, deckId);
                    setPrecueingButtonActive(deckId);
                } else {
                    mTurntable.setPrecueingOnDeckWithDeckId(false, deckId);
                    // Rendering is switched off and saved as false only when neither deck precues:
                    // with both on, tapping A keeps rendering for B, and tapping B next turns it
                    // off.
                    if (!mTurntable.isPrecueingForDeckRenderingOn(otherDeckId)) {
                        mTurntable.setPrecueingRenderingOn(false);
                        updatePreferencePrecueing(false);
                    }
                    if (deckId == 0) {
                        ((ImageView) mPq_LL[deckId].getChildAt(0))
                                .setImageResource(R.drawable.pro_precueing_icon_a);
                    } else {
                        ((ImageView) mPq_LL[deckId].getChildAt(0))
                                .setImageResource(R.drawable.pro_precueing_icon_b);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPq_LL[deckId].setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.spectrum_options_selector));
                    } else {
                        mPq_LL[deckId].setBackground(getResources().getDrawable(
                                R.drawable.spectrum_options_selector));
                    }
                }
            }
        }
    }

    private class DisplayCoverCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking shows the vinyl overlay and unchecking slides it out.
            if (isChecked) {
                displayVynil(true);
            } else {
                displayVynil(false);
            }
        }
    }

    private void displayVynil(boolean activate) {
        if (activate) {
            // Showing makes the overlay visible and slides it from its measured width to 0; on
            // phones, if a slide is running, it goes from where it is back to 0. Hiding slides it
            // out to its width.
            mVinyl_RL.setVisibility(View.VISIBLE);
            if (!mIsTablet && mTranslationVynil.isRunning()) {
                mTranslationVynil.setFloatValues(0);
            } else {
                mTranslationVynil.setFloatValues(mVinyl_RL.getMeasuredWidth(), 0);
            }
            mVinyls[0].setSpinning(true);
            mVinyls[1].setSpinning(true);
        } else {
            mTranslationVynil.setFloatValues(mVinyl_RL.getMeasuredWidth());
        }
        // A little tweak to prevent one animation to be added over an other
        if (mTranslationVynil.isRunning()) {
            mTranslationVynil.cancel();
        }
        mTranslationVynil.start();
    }

    class PullDownClickListener implements View.OnClickListener {
        private ObjectAnimator slideAnimator;
        private PullDownMenu pullDownMenu;
        private int deckId;

        public PullDownClickListener(ObjectAnimator slideAnimator, PullDownMenu pullDownMenu, int deckId) {
            this.slideAnimator = slideAnimator;
            this.pullDownMenu = pullDownMenu;
            this.deckId = deckId;
        }

        @Override
        public void onClick(View view) {
            // Toggles the deck's pull-down and, on phones, tells the header whether it is now
            // open.
            boolean isOpen = getMenuOpened(deckId);
            if (isOpen) {
                if (slideAnimator.isRunning()) {
                    slideAnimator.cancel();
                }
                closeMenuSmartphone(slideAnimator, deckId);
            } else {
                openMenuSmartphone(slideAnimator, pullDownMenu, deckId);
            }
            if (!mIsTablet) {
                mContainerHeaderSmartphone[deckId].setMenuOpen(!isOpen);
            }

        }
    }

    private class MenuButtonAnimatorListener extends AnimatorListenerAdapter {
        private BorderColorRefreshable menuButton;
        private boolean open;

        MenuButtonAnimatorListener(BorderColorRefreshable button) {
            this.menuButton = button;
            open = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Which deck a button belongs to is found by comparing it with the deck-B buttons; the
            // border is refreshed only when that deck's pull-down is closed.
            open = !open;
            // The border refresh is skipped while the pull-down of the button's own deck is open.
            boolean isDeckB = (mButtonOpenMenu != null && menuButton == mButtonOpenMenu[1])
                    || (buttonOpenMenuCue != null && (menuButton == buttonOpenMenuCue[1]
                    || menuButton == buttonOpenMenuLoop[1] || menuButton == buttonOpenMenuTempo[1]));
            if (!mIsMenuOpened[isDeckB ? 1 : 0]) {
                menuButton.refreshBorderColor();
            }
        }
    }

    private class VinylAnimatorListener extends AnimatorListenerAdapter {

        /**
         * vinylShown starts false and flips on each normal end: after sliding in, the center
         * container pauses; after sliding out, the overlay is hidden and the container resumes. A
         * cancel flips it too and skips the end that follows. If hide interrupts show, the cancel
         * makes it true, so the hide's end hides the overlay.
         */
        private boolean vinylShown = false;
        private boolean ignoreNextEnd = false;

        @Override
        public void onAnimationCancel(Animator animation) {
            vinylShown = !vinylShown;
            ignoreNextEnd = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!ignoreNextEnd) {
                if (vinylShown) {
                    mVinyl_RL.setVisibility(View.GONE);
                    mCenterContainer.onResume();
                    if (mIsTablet) {
                        mCenterContainer.setVisibility(View.VISIBLE);
                    }
                    mVinyls[0].setSpinning(false);
                    mVinyls[1].setSpinning(false);
                } else {
                    mCenterContainer.onPause();
                }
                vinylShown = !vinylShown;
            } else {
                ignoreNextEnd = false;
            }

        }
    }

    private class SyncCheckedListener implements RatioSyncView.CheckedChangeListener {
        private int deckId;

        public SyncCheckedListener(int deckId) {
            this.deckId = deckId;
        }

        @Override
        public void onCheckChanged(boolean isChecked) {
            // Both BPMs include pitch; sync starts only when the other deck lies strictly between
            // (1 - interval) and (1 + interval) times this deck. With interval 0.1 and 120, it
            // must be between 108 and 132: 125 syncs, 140 blinks. With the default interval 0,
            // both strict tests cannot hold, so the button only blinks.
            float refBpm = mSSDeckController[deckId].getBpm() * mSSDeckController[deckId].getPitch();
            float otherBpm = mSSDeckController[deckId == 0 ? 1 : 0].getBpm()
                    * mSSDeckController[deckId == 0 ? 1 : 0].getPitch();
            float managePitchInterval = PreferenceManager
                    .getDefaultSharedPreferences(PlatineActivity.this)
                    .getFloat(
                            PlatineActivity.this.getResources().getString(
                                    R.string.prefKeyManagePitchInterval), 0.f);
            if ((1.f - managePitchInterval) * refBpm < otherBpm
                    && refBpm * (1.f + managePitchInterval) > otherBpm) {
                SSTurntableController turntableController = (SSTurntableController) SSTurntable
                        .getInstance().getTurntableControllers().get(0);
                turntableController.setContinuousSynchronisationActive(isChecked, deckId,
                        deckId == 0 ? 1 : 0, managePitchInterval);
            } else {
                mSyncView[deckId].startBlink();
            }
        }
    }

    private void clickOnPlayButton(int deckId) {
        // first play?
        if (bIsFirstPlaying[deckId]) {
            launchLibraryActivity(deckId);
            mPlay_BT[deckId].setChecked(false);
        }// Already running -> pause
        else if (mSSDeckController[deckId].isPlaying()) {
            if (isCuePressed(deckId)) {
                mPlay_BT[deckId].setChecked(true);
            }
            if (mSpectrums[deckId].getMode() == 2) {
                mPlay_BT[deckId].setChecked(true);
            }
            mSSDeckController[deckId].pause();
            PlaybackServiceApp.updateNotification(getApplicationContext());
        }
        // Loaded -> play
        else if (mSSDeckController[deckId].isLoaded()) {
            mSSDeckController[deckId].play();
            // A deck started during a recording is added as a previous track, as triggerRecording
            // does for decks already playing.
            if (mTurntable.isRecording()) {
                DeckManager.getInstance(getApplicationContext()).addPreviousTrack(deckId);
            }
        }
    }

    private boolean isCuePressed(int deckId) {
        boolean isCuePressed = false;
        // Only cue indices 0 and 1 are checked.
        for (int i = 0; i < 2; i++) {
            if (mSSDeckController[deckId].isCuePressForCueIndex(i)) {
                isCuePressed = true;
            }
        }
        return isCuePressed;
    }

    private void launchLibraryActivity(int deckId) {
        // Update the App Mode
        CoreState.setAppMode(deckId);
        CoreState.setEnabled(true);

        Intent library = new Intent(this, ExpertLibraryActivity.class);
        startActivityForResult(library, REQUEST_LIBRARY);
        overridePendingTransition(R.anim.slide_bottom_to_normal, 0);
    }

    // A utility method used to run an action on the UI.
    private void runOnUI(Runnable runnable) {
        // Posting happens even from the UI thread, so the runnable runs after the current work
        // finishes.
        PlatineActivity.UIHandler.post(runnable);
    }

    class MenuPageClickListener implements View.OnClickListener {
        private int menuIndex;
        private ContainerMenuPage containerMenuPage;
        private Button selectedButton;
        private Button firstOtherButton;
        private Button secondOtherButton;
        private Button thirdOtherButton;
        private ToggleButton openMenuButton;
        private int deckId;
        private ObjectAnimator slideAnimator;
        private AbstractMenuPage menuPage;

        public MenuPageClickListener(int menuIndex, ContainerMenuPage containerMenuPage, Button selectedButton,
                                     Button firstOtherButton, Button secondOtherButton, Button thirdOtherButton, ToggleButton openMenuButton,
                                     AbstractMenuPage menuPage, int deckId, ObjectAnimator slideAnimator) {
            this.menuIndex = menuIndex;
            this.containerMenuPage = containerMenuPage;
            this.selectedButton = selectedButton;
            this.firstOtherButton = firstOtherButton;
            this.secondOtherButton = secondOtherButton;
            this.thirdOtherButton = thirdOtherButton;
            this.openMenuButton = openMenuButton;
            this.deckId = deckId;
            this.slideAnimator = slideAnimator;
            this.menuPage = menuPage;
        }

        @Override
        public void onClick(View view) {
            // A page tap deselects the other three buttons, closes the pull-down if its toggle is
            // checked, and switches page only if this button was not already selected.
            firstOtherButton.setSelected(false);
            secondOtherButton.setSelected(false);
            thirdOtherButton.setSelected(false);
            if (openMenuButton.isChecked()) {
                openMenuButton.setChecked(false);
                closeMenuSmartphone(slideAnimator, deckId);
                mContainerHeaderSmartphone[deckId].setMenuOpen(false);
            }

            if (!selectedButton.isSelected()) {
                containerMenuPage.setPage(menuPage);
                selectedButton.setSelected(true);
                changeImageOpenMenuButton(openMenuButton, menuIndex, deckId);
            }
        }
    }

    private void openMenuSmartphone(ObjectAnimator aAnimator, PullDownMenu aMenu, int deckId) {
        // Slides the pull-down left by its measured width; before layout that width is 0 and the
        // menu does not move.
        aAnimator.setFloatValues(-aMenu.getMeasuredWidth());
        aAnimator.start();
        setIsMenuOpened(deckId, true);
    }

    /**
     * Change the image of the open Menu button according to the current position
     */
    private void changeImageOpenMenuButton(ToggleButton openMenuButton, int menuIndex, int deckId) {
        // image ids
        int resID = 0;
        // Deck 0 uses the orange icon set; an unknown index leaves resID at 0.
        if (deckId == 0) {
            switch (menuIndex) {
                case POSITION_SPECTRUM:
                    resID = R.drawable.pro_icon_menu1_orange;
                    break;
                case POSITION_CUE:
                    resID = R.drawable.pro_icon_menu2_orange;
                    break;
                case POSITION_LOOP:
                    resID = R.drawable.pro_icon_menu3_orange;
                    break;
                case POSITION_TEMPO:
                    resID = R.drawable.pro_icon_menu4_orange;
                    break;
                default:
                    break;
            }

        } else {
            switch (menuIndex) {
                case POSITION_SPECTRUM:
                    resID = R.drawable.pro_icon_menu1;
                    break;
                case POSITION_CUE:
                    resID = R.drawable.pro_icon_menu2;
                    break;
                case POSITION_LOOP:
                    resID = R.drawable.pro_icon_menu3;
                    break;
                case POSITION_TEMPO:
                    resID = R.drawable.pro_icon_menu4;
                    break;
                default:
                    break;
            }
        }

        if (openMenuButton instanceof RatioOpenMenuButtonViewSmartphone) {
            ((RatioOpenMenuButtonViewSmartphone) openMenuButton).setBitmap(resID);
        }
    }

    private void reinitializePullDownMenu(int deckId) {
        // re-initialize the state of the button
        mButtonSpectrum[deckId].setSelected(true);
        mButtonCue[deckId].setSelected(false);
        mButtonTempo[deckId].setSelected(false);
        mButtonLoop[deckId].setSelected(false);
    }

    public void setMenuOpenedIndexForDeck(int menuOpenedIndex, int deckId) {

        if (deckId == 0) {
            mMenuOpenedIndex[0] = menuOpenedIndex;
        } else {
            mMenuOpenedIndex[1] = menuOpenedIndex;
        }

        // Checks only the button at the open index, so -1 unchecks all three; called from tablet
        // paths only, since on phones the animator arrays hold nulls.
        for (int i = 0; i <= 2; i++) {
            if (deckId == 0) {
                RatioOpenMenuButtonView button = (RatioOpenMenuButtonView) mObjectAnimatorsA[i].getTarget();
                if (button != null) {
                    button.setChecked(i == menuOpenedIndex);
                }
            } else {
                RatioOpenMenuButtonView button = (RatioOpenMenuButtonView) mObjectAnimatorsB[i].getTarget();
                if (button != null) {
                    button.setChecked(i == menuOpenedIndex);
                }
            }
        }
    }

}
