/*
 * Runs the centre area between the two decks: one spectrum per deck, the freeze, pq and edit-BPM
 * options under each spectrum, and the FX/EQ controls, built one way for tablets and another for
 * smartphones depending on the isTablet boolean resource. At construction it registers itself on
 * both deck controllers for playback, analysis, extraction, load and scratch events, and registers
 * an inner EffectStateObserver for every effect, which counts each deck's active effects and
 * expands or collapses the reset controls. A broadcast receiver resets a deck's layout whenever a
 * track is added to it. The host must forward onResume/onPause and must call release and
 * unregisterReceiver when finished, because construction leaves observers and the receiver
 * registered. Layout state, per-deck effect counts and extraction flags survive recreation through
 * a Bundle.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.belberio.android.sdk.dynamictuto.library.ShowcaseView;
import com.belberio.android.sdk.dynamictuto.library.TouchTargetTracker;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSAbsorbObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSBeatGridObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSBlissObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.event.SSEchoObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEchoOutObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEqualizerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSExtractionObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSFlangerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPhaserObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSResonatorObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSReverbObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSScratchObserver;
import com.belberio.android.sdk.soundsystem.library.ui.spectrums.LargeSpectrumGlSurfaceView;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.receivers.PlatineReceiver;
import com.renvoza.core.ui.marker.UiMarker;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.platine.fx.FxItemView;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.edjingexpert.EditionFlags;
import com.renvoza.edjingexpert.ui.platine.customviews.EQ.EQOptionView;
import com.renvoza.edjingexpert.ui.platine.customviews.FX.FxOptionView;
import com.renvoza.edjingexpert.ui.platine.customviews.OptionBarSmartphone;
import com.renvoza.edjingexpert.ui.platine.customviews.OptionBarTablet;
import com.renvoza.edjingexpert.ui.platine.customviews.OptionsView;
import com.renvoza.edjingexpert.ui.platine.customviews.PullDownMenu;
import com.renvoza.edjingexpert.ui.platine.customviews.RatioOpenMenuButtonViewSmartphone;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.ColorFxPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.ContainerFxPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c.EqPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c.RollFilterPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c.WaitingPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.ContainerHeaderSmartphone;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone.ContainerMenuPage;

/**
 * The view receives deck callbacks for playback, analysis, extraction, track loading and scratch
 * mode itself, while effect callbacks go to the separate EffectStateObserver held in
 * effectObserver. It also acts as the callback for the colour FX confirmation dialog.
 */
public class CenterContainer extends FrameLayout
	implements UiMarker
	, SSPlayingStatusObserver
	, SSAnalyseObserver
	, SSExtractionObserver
	, SSLoadTrackObserver
	, ConfirmationDialogFragment.ConfirmationCallback
	, SSScratchObserver
	, SSScratchObserver.Mode
{

	/**
	 * Deck A (index 0) is drawn in colorOrange and deck B (index 1) in colorWhite through
	 * deckColors; colorGrey marks FX option rows that are not selected.
	 */
	private static final int colorOrange = Color.parseColor("#fd9c55");
	private static final int colorGrey = Color.parseColor("#FF747579");
	private static final int colorWhite = Color.parseColor("#FFFFFF");
	/**
	 * Preference key handed to ShowcaseView, so the reset tutorial is shown once and is then
	 * marked as played.
	 */
	private static final String TUTO_RESET_KEY = "pref_key_tuto_reset";

	//CONSTANTS
	private static final String SAVED_INSTANCE_KEY = "Bundle.Keys.SAVED_INSTANCE";
	/**
	 * Hold each spectrum view's visibility; on restore a missing key falls back to View.GONE,
	 * which shows the default deck image in its place.
	 */
	private static final String KEY_SPECTRUM_VISIBILITY_A = "Bundle.Keys.SPECTRUM_VISIBILITY_DECK_A";
	private static final String KEY_SPECTRUM_VISIBILITY_B = "Bundle.Keys.SPECTRUM_VISIBILITY_DECK_B";

	//FX
	private ColorFxPage[] colorPages;
	/**
	 * The page arrays and fxContainers are created only in the smartphone branch of initViews and
	 * stay null on tablets, which is why onResume, onPause and release test fxContainers for null.
	 */
	private EqPage[] eqPages;
	private RollFilterPage[] rollFltFxPages;
	private WaitingPage[] waitingPages;
	private ContainerFxPage[] fxContainers;

	//EQ AND FX OPTION VIEW
	private EQOptionView[] eqOptionViews; //TABLETS
	/**
	 * On smartphones each deck has three option rows: colour (index 0), EQ (index 1) and shape
	 * (index 2). Each row is a LinearLayout whose child 0 carries a tinted background and whose
	 * child 1 is a TextView.
	 */
	private LinearLayout[] equalOptionLayouts; //SMARTPHONES
	private FxOptionView[] fxOptionViews; //TABLETS
	private LinearLayout[] colorOptionLayouts, shapeOptionLayouts; //SMARTPHONES

	/**
	 * Per deck, the option row that is currently highlighted. selectFxOption compares its view id
	 * with the clicked row to decide whether anything has to change.
	 */
	private LinearLayout[] currentOptionLayouts; //SMARTPHONES
	/**
	 * Per deck, the page, row and option index of the last selection that was accepted without the
	 * confirmation dialog. restoreFxOption applies them again after that dialog closes.
	 */
	private FxItemView[] currentFxPages; //SMARTPHONES
	private int[] currentFxOptionIds; //SMARTPHONES
	private LinearLayout[] currentFxViews; //SMARTPHONES

	//HEADERS
	private ContainerHeaderSmartphone[] headerSmartphones;

	//SLIDING ANIMATIONS
	private ObjectAnimator[] fxSlideAnimators, eqSlideAnimators; //TABLETS
	/**
	 * Each deck's animator moves the other deck's menu button and pull-down menu out of the way
	 * while a deck's FX panel is open.
	 */
	private ObjectAnimator[] openMenuAnimators, pullDownAnimators; //SMARTPHONES
	private ObjectAnimator[] optionBarAnimators; //SMARTPHONES
	/**
	 * fxHeightAnimator drives the option bar's "currentHeightFx" property.
	 * centerTranslationAnimator drives this view's own setCenterContainerTranslationY through its
	 * property name.
	 */
	private ObjectAnimator fxHeightAnimator, centerTranslationAnimator; //SMARTPHONES

	//GROUPS
	private ContainerMenuPage[] menuPages; //SMARTPHONES
	private ContainerOptionBarSmartphone containerOptionBar; //SMARTPHONES
	private LinearLayout[] fxOptionsLayouts; //SMARTPHONES

	//OPTIONS MENU
	private OptionsView optionsView; //SMARTPHONES
	private OptionBarSmartphone optionBarSmartphone; //SMARTPHONES
	/**
	 * Only the width of the first option bar is read when measuring and laying out the panels of
	 * both decks.
	 */
	private OptionBarTablet[] optionBarTablets; //TABLETS
	private LinearLayout[] pqOptionLayouts;
	/**
	 * Child 0 of each freeze and edit-BPM layout is cast to ImageView and child 1 to TextView, so
	 * the inflated layout has to keep that order.
	 */
	private LinearLayout[] freezeLayouts;
	private LinearLayout[] editBpmLayouts;
	/**
	 * Selected-state backgrounds loaded once in initViews and set on the freeze layout while
	 * freeze is on.
	 */
	private Drawable[] freezeDrawables;

	//ANIMATORS FOR POPUP SPECTRUMS OPTIONS
	private ObjectAnimator[] spectrumSlideAnimators, pqAlphaAnimators;
	/**
	 * Fade the edit-BPM option together with the pq option. The two are always cancelled and
	 * started as a pair.
	 */
	private ObjectAnimator[] editBpmAnimators;
	/**
	 * Per deck, whether each tablet panel is open. The arrays are created for both layouts but are
	 * read only by the tablet listener and by resetDeckState.
	 */
	private boolean[] eqOpenStates, fxOpenStates; //TABLETS
	/**
	 * openFxOption: 0 is colour, 1 is EQ and 2 is shape (the roll filter page), matching the
	 * indices given to FxOptionClickListener in initViews.
	 */
	private int openFxOption = 2, currentDeck; //SMARTPHONES
	/**
	 * The deck that did not trigger the last smartphone option click.
	 * setCenterContainerTranslationY moves that deck's views.
	 */
	private int otherDeck; //SMARTPHONES
	/**
	 * A deck's edit-BPM option is enabled only when both extraction (this flag) and analysis have
	 * finished. The two callbacks can arrive in either order, so each one checks the other's
	 * condition.
	 */
	private boolean[] allDataExtracted;
	private ShowcaseView showcaseView;
	/**
	 * Flipped at the start of every centre translation animation, pausing and resuming the two
	 * spectrum views in turn; it is saved and restored with the instance state.
	 */
	private boolean spectrumsOnPause = false;
	/**
	 * The deck whose FX container follows the centre translation. It is set just before the
	 * animation starts.
	 */
	private int centerTranslationDeck;
	private Resources resources;
	private boolean isTablet;
	private EditBpmListener editBpmListener;

	//SPECTRUMS
	private LargeSpectrumGlSurfaceView[] spectrumViews;
	private View spectrumsView;
	private ImageView[] defaultDeckImages;
	private View[] spectrumOptionViews;
	private View[] opaqueViews;
	private ImageView[] coverImages;
	private ImageView[] addMusicImages;

	/**
	 * Indexed by deck id: colorOrange for deck A, colorWhite for deck B.
	 */
	private int[] deckColors;

	private RatioOpenMenuButtonViewSmartphone[] openMenuButtons;

	//SSDK
	private PlatineReceiver platineReceiver;
	private SSDeckController[] deckControllers;
	private EffectStateObserver effectObserver;
	private SSDeckControllerCallbackManager[] callbackManagers;
	/**
	 * Number of effects currently on for each deck, kept up to date by EffectStateObserver, set to
	 * 0 by resetDeckEffects, and replaced by the saved array on restore.
	 */
	private int[] activeEffectCounts;

	private OptionSelectionListener[] optionSelectionListeners;

	/**
	 * Dismisses the tutorial only when it is the showcase view this container created last; close
	 * events from any other showcase view are ignored.
	 */
	private ShowcaseView.OnCloseTutoListener closeTutoListener = new ShowcaseView.OnCloseTutoListener() {

		@Override
		public void onCloseTuto(ShowcaseView showcaseView, boolean closedByTimeOut) {
			if (CenterContainer.this.showcaseView == showcaseView) {
				showcaseView.dismiss(false);
			}
		}
	};

	/**
	 * Everything is built in initViews. Once the constructor returns, the deck observers and the
	 * broadcast receiver are already registered.
	 */
	public CenterContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * The two edit-BPM click handlers call this listener directly, so it has to be set before
	 * those layouts can become clickable.
	 */
	public void setEditBpmListener(EditBpmListener listener){
		editBpmListener = listener;
	}

	/**
	 * The GL spectrum views and the smartphone FX containers need the host's lifecycle passed on
	 * to them. fxContainers is null on tablets.
	 */
	public void onResume() {
		if (spectrumViews[0] != null)
			spectrumViews[0].onResume();

		if (spectrumViews[1] != null)
			spectrumViews[1].onResume();

		if (fxContainers != null) {
			fxContainers[0].resume();
			fxContainers[1].resume();
		}
	}

	/**
	 * Counterpart of onResume; the host should call it from its own pause.
	 */
	public void onPause() {
		if (spectrumViews[0] != null)
			spectrumViews[0].onPause();

		if (spectrumViews[1] != null)
			spectrumViews[1].onPause();

		if (fxContainers != null) {
			fxContainers[0].pause();
			fxContainers[1].pause();
		}
	}

    public View getView() {
        return null;
    }

	/**
	 * Swaps a deck's spectrum for its placeholder image and disables its freeze and edit-BPM
	 * options. On tablets it also disables the deck's option bar and sets the displayed effect
	 * count to 0, though activeEffectCounts keeps its value.
	 */
	public void showDefaultDeckImage(int deckId) {
		defaultDeckImages[deckId].setVisibility(View.VISIBLE);
		spectrumViews[deckId].setVisibility(View.GONE);
		if (!isTablet) {
			addMusicImages[deckId].setVisibility(View.GONE);
		}
		disableFreezeOption(deckId);

		if (isTablet) {
			optionBarTablets[deckId].setEnabled(false);
			optionBarTablets[deckId].setNumberActiveEffects(0);
		} else {
			optionBarSmartphone.setDeckActive(deckId, false);
		}
	}

	/**
	 * Setting the current page again redraws it. EQ and waiting pages are left as they are.
	 */
	public void refreshFxPage(int deckId) {
		if (!(fxContainers[deckId].getCurrentPage() instanceof EqPage) &&
				!(fxContainers[deckId].getCurrentPage() instanceof WaitingPage)) {
			fxContainers[deckId].setPage(fxContainers[deckId].getCurrentPage());
		}
	}

	/**
	 * Changes visibility only. The freeze and edit-BPM options are enabled later, from
	 * onComputationComplete and onAllDataExtracted.
	 */
	public void showDeckSpectrum(int deckId) {
		defaultDeckImages[deckId].setVisibility(View.GONE);
		spectrumViews[deckId].setVisibility(View.VISIBLE);
		if (!isTablet) {
			addMusicImages[deckId].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If analysis has already finished, the edit-BPM option is enabled here; otherwise
	 * onComputationComplete enables it later when it finds this flag set.
	 */
	@Override
	public void onAllDataExtracted(SSDeckController deckController) {

		int deckId = deckController.getDeckId();
		allDataExtracted[deckId] = true;
		if (deckController.isComputationComplete()) {
			enableBeatListOption(deckId);
		}
	}

	/**
	 * Analysis finished: the spectrum is told, the tablet FX panel returns from its disabled page
	 * to the default page, and the freeze option becomes usable again.
	 */
	@Override
	public void onComputationComplete(float bpm, int status, SSDeckController deckController) {

		int deckId = deckController.getDeckId();
		spectrumViews[deckId].onComputationComplete();

		if (isTablet) {
			fxOptionViews[deckId].showDefaultPage();
			optionBarTablets[deckId].setEnabled(true);
		}

		// Restores the deck-coloured icon and text that disableFreezeOption greyed out; deck A
		// uses the orange icon, deck B the white one.
		freezeLayouts[deckId].setClickable(true);

		if (deckId == 0) {
			((ImageView) freezeLayouts[deckId].getChildAt(0)).setImageResource(R.drawable.pro_freeze_icon_a);
			((TextView) freezeLayouts[deckId].getChildAt(1)).setTextColor(resources.getColor(R.color.renvoza_orange));
		} else {
			((ImageView) freezeLayouts[deckId].getChildAt(0)).setImageResource(R.drawable.pro_freeze_icon_b);
			((TextView) freezeLayouts[deckId].getChildAt(1)).setTextColor(resources.getColor(R.color.renvoza_white));
		}

		// setBackground exists only from API 16 (JELLY_BEAN), so older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			freezeLayouts[deckId].setBackgroundDrawable(resources.getDrawable(R.drawable.spectrum_options_selector));
		} else {
			freezeLayouts[deckId].setBackground(resources.getDrawable(R.drawable.spectrum_options_selector));
		}

		// Second half of the ordering rule described at onAllDataExtracted.
		if (allDataExtracted[deckId]) {
			enableBeatListOption(deckId);
		}
	}

	//CONFIRMATION
	@Override
	public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle metadata) {
		// Request code 998 is the one showColorFxConfirmation passes. Declining re-applies the
		// deck's last accepted option, which undoes the page switch the click already made.
		if (requestCode == 998) {
			restoreFxOption(metadata);
		}
	}

	@Override
	public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle metadata) {
		// Ignored click
	}

	@Override
	public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle metadata) {
		// Accepting also reverts to the last accepted option, then opens the "fx" link.
		if (requestCode == 998) {
			restoreFxOption(metadata);
			DialogUtils.openLink(getContext(), "fx");
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// On tablets each panel's left edge sits at the left edge of the option bar and the panel
		// extends past this view's right edge, so translationX slides it into view. Example: width
		// 1000, bar 100, panel 460 gives left 900 and right 1360. Deck A's panels are at the top,
		// deck B's at the bottom.
		if (isTablet) {

			//fx and eq panels
			fxOptionViews[0].layout(getMeasuredWidth() - optionBarTablets[0].getMeasuredWidth(), 0, getMeasuredWidth() + fxOptionViews[0].getMeasuredWidth() - optionBarTablets[0].getMeasuredWidth(), fxOptionViews[0].getMeasuredHeight());
			eqOptionViews[0].layout(getMeasuredWidth() - optionBarTablets[0].getMeasuredWidth(), 0, getMeasuredWidth() + eqOptionViews[0].getMeasuredWidth() - optionBarTablets[0].getMeasuredWidth(), eqOptionViews[0].getMeasuredHeight());

			fxOptionViews[1].layout(getMeasuredWidth() - optionBarTablets[0].getMeasuredWidth(), getMeasuredHeight() - fxOptionViews[1].getMeasuredHeight(), getMeasuredWidth() + fxOptionViews[0].getMeasuredWidth() - optionBarTablets[0].getMeasuredWidth(), getMeasuredHeight());
			eqOptionViews[1].layout(getMeasuredWidth() - optionBarTablets[0].getMeasuredWidth(), getMeasuredHeight() - eqOptionViews[1].getMeasuredHeight(), getMeasuredWidth() + eqOptionViews[0].getMeasuredWidth() - optionBarTablets[0].getMeasuredWidth(), getMeasuredHeight());

		} else {

			//fxContainers - headerSmartphones
			fxContainers[0].layout(0, headerSmartphones[0].getMeasuredHeight() - fxContainers[0].getMeasuredHeight(),
					fxContainers[0].getMeasuredWidth(),
					headerSmartphones[0].getMeasuredHeight());

			fxContainers[1].layout(0, getMeasuredHeight() - headerSmartphones[1].getMeasuredHeight(),
					fxContainers[0].getMeasuredWidth(),
					getMeasuredHeight() - headerSmartphones[1].getMeasuredHeight() + fxContainers[1].getMeasuredHeight());

			headerSmartphones[0].layout(0, 0,
					headerSmartphones[0].getMeasuredWidth(),
					headerSmartphones[0].getMeasuredHeight());

			headerSmartphones[1].layout(0, getMeasuredHeight() - headerSmartphones[1].getMeasuredHeight(),
					headerSmartphones[1].getMeasuredWidth(),
					getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// On tablets every panel is measured to exactly half the height and half of (width minus
		// bar width plus the margin). Example: width 1000, bar 100, margin 20, height 800 gives
		// 460 by 400.
		if (isTablet) {

			int heightSpec = MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY);
			int widthSpec = MeasureSpec.makeMeasureSpec((width - optionBarTablets[0].getMeasuredWidth() + resources.getDimensionPixelOffset(R.dimen.spectrum_options_margin)) / 2, MeasureSpec.EXACTLY);

			int heightSpec2 = MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.EXACTLY);
			int widthSpec2 = MeasureSpec.makeMeasureSpec((width - optionBarTablets[0].getMeasuredWidth() + resources.getDimensionPixelOffset(R.dimen.spectrum_options_margin)) / 2, MeasureSpec.EXACTLY);

			fxOptionViews[0].measure(widthSpec2, heightSpec2);
			eqOptionViews[0].measure(widthSpec, heightSpec);
			fxOptionViews[1].measure(widthSpec2, heightSpec2);
			eqOptionViews[1].measure(widthSpec, heightSpec);

		} else {

			// Both headers keep the height super.onMeasure gave header A and take the full width.
			int baseHeightSpec;
			baseHeightSpec = MeasureSpec.makeMeasureSpec(headerSmartphones[0].getMeasuredHeight(), MeasureSpec.EXACTLY);

			headerSmartphones[0].measure(widthMeasureSpec, baseHeightSpec);
			headerSmartphones[1].measure(widthMeasureSpec, baseHeightSpec);

			// The value stored here is a width spec: the width left beside the option bar.
			// Example: width 720, bar 80, height 1200 and header 150 give FX containers of 640 by
			// 1050.
			baseHeightSpec = MeasureSpec.makeMeasureSpec(width - optionBarSmartphone.getMeasuredWidth(), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(height - headerSmartphones[0].getMeasuredHeight(), MeasureSpec.EXACTLY);

			fxContainers[0].measure(baseHeightSpec, heightSpec);
			fxContainers[1].measure(baseHeightSpec, heightSpec);
		}
	}

	@Override
	public void onPlayingStatusDidChange(boolean isPlaying, SSDeckController deckController) {

		int deckId = deckController.getDeckId();

		// Only the start of playback shows the spectrum; stopping does not bring back the default
		// image.
		if (isPlaying) {
			showDeckSpectrum(deckId);
		}
	}

	/**
	 * Reads the Bundle written by onSaveInstanceState. Any other Parcelable is dropped, and super
	 * receives EMPTY_STATE instead.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			super.onRestoreInstanceState(bundle.getParcelable(SAVED_INSTANCE_KEY));

			int spectrumVisibilityA = bundle.getInt(KEY_SPECTRUM_VISIBILITY_A, View.GONE);
			int spectrumVisibilityB = bundle.getInt(KEY_SPECTRUM_VISIBILITY_B, View.GONE);

			spectrumViews[0].setVisibility(spectrumVisibilityA);
			// The default image is shown exactly when the restored spectrum is not VISIBLE.
			defaultDeckImages[0].setVisibility(spectrumVisibilityA == View.VISIBLE ? View.GONE : View.VISIBLE);
			spectrumViews[1].setVisibility(spectrumVisibilityB);
			defaultDeckImages[1].setVisibility(spectrumVisibilityB == View.VISIBLE ? View.GONE : View.VISIBLE);

			int pQOptionVisibilityA = bundle.getInt("Bundle.Keys.SPECTRUM_OPTION_VISIBILITY_DECK_A", View.GONE);
			int pQOptionVisibilityB = bundle.getInt("Bundle.Keys.SPECTRUM_OPTION_VISIBILITY_DECK_B", View.GONE);

			spectrumOptionViews[0].setVisibility(pQOptionVisibilityA);
			spectrumOptionViews[1].setVisibility(pQOptionVisibilityB);
			// Both arrays are replaced by the saved ones, which onSaveInstanceState writes in
			// either layout. EffectStateObserver writes into whichever array activeEffectCounts
			// holds.
			activeEffectCounts = bundle.getIntArray("Bundle.Keys.NUMBER_FX_ACTIVE");
			allDataExtracted = bundle.getBooleanArray("Bundle.Keys.ALL_DATA_EXTRACTED");

			if (!isTablet) {

				//GETTING INTS
				openFxOption = bundle.getInt("Bundle.Keys.ID_OPTION_FX");
				// This is the value getOpenedDeck returned at save time.
				currentDeck = bundle.getInt("Bundle.Keys.OPENED_DECK");
				spectrumsOnPause = bundle.getBoolean("Bundle.Keys.IS_SPECTRUMS_ON_PAUSE");

				//RECUPERATION DU PAGE ID A AFFICHER POUR CHAQUE DECKS
				String[] pageIds = new String[]{bundle.getString("Bundle.Keys.CURRENT_PAGE_ID_DECK_A"), bundle.getString("Bundle.Keys.CURRENT_PAGE_ID_DECK_B")};
				// Only the opened deck's page is restored. getFxPageById throws
				// IllegalStateException for any id other than its three known ones.
				fxContainers[currentDeck].setPage(getFxPageById(currentDeck, pageIds[currentDeck]));

                //ANIMATIONS
                spectrumsView.setTranslationY(bundle.getFloat("Bundle.Keys.SPECTRUM_TRANSLATION"));

                fxOptionsLayouts[0].setTranslationY(bundle.getFloat("Bundle.Keys.OPTIONS_FX_TRANSLATION_DECK_A"));
                fxOptionsLayouts[0].setVisibility(bundle.getInt("Bundle.Keys.OPTIONS_FX_VISIBILITY_DECK_A"));

				 fxOptionsLayouts[1].setTranslationY(bundle.getFloat("Bundle.Keys.OPTIONS_FX_TRANSLATION_DECK_B"));
				 fxOptionsLayouts[1].setVisibility(bundle.getInt("Bundle.Keys.OPTIONS_FX_VISIBILITY_DECK_B"));

				 coverImages[0].setTranslationY(bundle.getFloat("Bundle.Keys.MUSIC_COVER_DECK_A"));
				 coverImages[1].setTranslationY(bundle.getFloat("Bundle.Keys.MUSIC_COVER_DECK_B"));
				 addMusicImages[0].setTranslationY(bundle.getFloat("Bundle.Keys.ADD_MUSIC_DECK_A"));
				 addMusicImages[1].setTranslationY(bundle.getFloat("Bundle.Keys.ADD_MUSIC_DECK_B"));

				//RECUPERATION DE L'OPTION SÉLECTIONNÉE
				currentOptionLayouts[currentDeck] = getCurrentOption();

				//MET A JOUR LA COULEUR DES OPTIONS DU PANNEAU D'OPTIONS
				updateOptionColors();
			}
		} else {
			super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {

		// The super state is wrapped under SAVED_INSTANCE_KEY, and onRestoreInstanceState unwraps
		// it with the same key.
		Parcelable parcel = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable(SAVED_INSTANCE_KEY, parcel);
		bundle.putInt(KEY_SPECTRUM_VISIBILITY_A, spectrumViews[0].getVisibility());
		bundle.putInt(KEY_SPECTRUM_VISIBILITY_B, spectrumViews[1].getVisibility());
		bundle.putInt("Bundle.Keys.SPECTRUM_OPTION_VISIBILITY_DECK_A", spectrumOptionViews[0].getVisibility());
		bundle.putInt("Bundle.Keys.SPECTRUM_OPTION_VISIBILITY_DECK_B", spectrumOptionViews[1].getVisibility());

		bundle.putIntArray("Bundle.Keys.NUMBER_FX_ACTIVE", activeEffectCounts);
		bundle.putBooleanArray("Bundle.Keys.ALL_DATA_EXTRACTED", allDataExtracted);

		if (!isTablet) {

			bundle.putFloat("Bundle.Keys.SPECTRUM_TRANSLATION", spectrumsView.getTranslationY());

			bundle.putFloat("Bundle.Keys.OPTIONS_FX_TRANSLATION_DECK_A", fxOptionsLayouts[0].getTranslationY());
			bundle.putFloat("Bundle.Keys.OPTIONS_FX_TRANSLATION_DECK_B", fxOptionsLayouts[1].getTranslationY());
			bundle.putInt("Bundle.Keys.OPTIONS_FX_VISIBILITY_DECK_A", fxOptionsLayouts[0].getVisibility());
			bundle.putInt("Bundle.Keys.OPTIONS_FX_VISIBILITY_DECK_B", fxOptionsLayouts[1].getVisibility());

			// The page ids stored here are the strings getFxPageById maps back to pages.
			bundle.putString("Bundle.Keys.CURRENT_PAGE_ID_DECK_A", fxContainers[0].getCurrentPage().getItemId());
			bundle.putString("Bundle.Keys.CURRENT_PAGE_ID_DECK_B", fxContainers[1].getCurrentPage().getItemId());

			bundle.putInt("Bundle.Keys.ID_OPTION_FX", openFxOption);
			bundle.putInt("Bundle.Keys.OPENED_DECK", optionBarSmartphone.getOpenedDeck());

			bundle.putFloat("Bundle.Keys.MUSIC_COVER_DECK_A", coverImages[0].getTranslationY());
			bundle.putFloat("Bundle.Keys.MUSIC_COVER_DECK_B", coverImages[1].getTranslationY());
			bundle.putFloat("Bundle.Keys.ADD_MUSIC_DECK_A", addMusicImages[0].getTranslationY());
			bundle.putFloat("Bundle.Keys.ADD_MUSIC_DECK_B", addMusicImages[1].getTranslationY());

			bundle.putBoolean("Bundle.Keys.IS_SPECTRUMS_ON_PAUSE", spectrumsOnPause);
		}
		return bundle;
	}

	@Override
	public void onScratchModeChanged(int scratchMode, SSDeckController deckController) {

		// Mode 1 gets a quick start factor of 0.75 and mode 2 gets 1.0; any other mode leaves the
		// deck controller unchanged.
		if(scratchMode == 1) {
			deckController.setQuickStartFactor(0.75f);
		}else if (scratchMode == 2) {
			deckController.setQuickStartFactor(1.0f);
		}
	}

	@Override
	public void onTrackLoadFailed(SSDeckController deckController, int errorCode, String errorMessage, String filePath) {

	}

	/**
	 * Every load disables freeze and edit-BPM until the new track has been analysed.
	 */
	@Override
	public void onTrackLoaded(boolean playWhenReady, SSDeckController deckController) {

		int deckId = deckController.getDeckId();

		disableFreezeOption(deckId);

		// Tracks loaded without playWhenReady change nothing else here.
		if (!playWhenReady) return;

		// On tablets the FX panel shows its disabled page until onComputationComplete switches it
		// back.
		if (isTablet) {
			fxOptionViews[deckId].showDisabledPage();
		}

		// Only the pq animator is checked, but the edit-BPM animator is started alongside it, so
		// both are cancelled; otherwise a running fade could override the opacity set just below.
		if (pqAlphaAnimators[deckId].isRunning()) {
			pqAlphaAnimators[deckId].cancel();
			editBpmAnimators[deckId].cancel();
		}

		pqOptionLayouts[deckId].setAlpha(1f);
		pqOptionLayouts[deckId].setClickable(true);
		editBpmLayouts[deckId].setAlpha(1f);
	}

	@Override
	public void onTrackUnloaded(boolean canUnload, SSDeckController deckController) {
	}

	@Override
	public void onEndOfMusic(SSDeckController deckController) {
	}

	@Override
	public void onComputationStarted(SSDeckController deckController) {
	}

	/**
	 * Detaches everything registered during construction except the broadcast receiver and the
	 * options timer, which unregisterReceiver handles. The null checks let it run on tablets,
	 * where the smartphone-only groups were never created.
	 */
	public void release() {
		if (deckControllers != null) {
			unregisterDeckObservers(deckControllers[0]);
			unregisterDeckObservers(deckControllers[1]);
		}
		if (fxContainers != null) {
			fxContainers[0].unregisterObserver();
			fxContainers[1].unregisterObserver();
		}
		if (containerOptionBar != null)
			containerOptionBar.removeDeckObservers();
		if (menuPages != null) {
			menuPages[0].release();
			menuPages[1].release();
		}
	}

	public void unregisterReceiver() {
		if (platineReceiver != null) {
			PlatineReceiver.unregisterPlatineReceiver(platineReceiver);
		}
		if (optionsView != null)
			optionsView.unregisterTimer();
	}

	// Property setter driven by the "centerContainerTranslationY" animator
	@SuppressWarnings("unused")
	public void setCenterContainerTranslationY(float translationY) {
		fxContainers[centerTranslationDeck].setTranslationY(translationY);
		spectrumsView.setTranslationY(translationY);
		optionsView.setTranslationY(translationY);

		addMusicImages[otherDeck].setTranslationY(translationY);
		opaqueViews[otherDeck].setTranslationY(translationY);
		menuPages[otherDeck].setTranslationY(translationY);
		coverImages[otherDeck].setTranslationY(translationY);
	}

	@SuppressLint("NewApi")
	private Drawable loadDrawableCompat(Resources resources, int drawableId) {
		// From API 21 (LOLLIPOP) the two-argument getDrawable is used with a null theme; older
		// versions fall back to the deprecated one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return resources.getDrawable(drawableId, null);
		}
		//noinspection deprecation
		return resources.getDrawable(drawableId);
	}

    /**
     * Maps the ids written by onSaveInstanceState back to the deck's page instances; an unknown id
     * throws.
     */
    @NonNull
	private FxItemView getFxPageById(int deckId, @NonNull String pageId) {
		FxItemView fxPage;
		switch (pageId) {
			case "RollFltFx" : {
				fxPage = rollFltFxPages[deckId];
				break;
			}
			case "ColorFx" : {
				fxPage = colorPages[deckId];
				break;
			}
			case "EQPage" : {
				fxPage = eqPages[deckId];
				break;
			}
			default: {
				throw new IllegalStateException("Unknow FX page");
			}
		}

		return fxPage;
	}

	private void initViews(Context c) {

		// The layout is inflated straight into this FrameLayout, so findViewById on this and on v
		// finds the same children.
		View v = LayoutInflater.from(c).inflate(R.layout.layout_center_container, this);

		resources = c.getResources();
		isTablet = resources.getBoolean(R.bool.isTablet);

		effectObserver = new EffectStateObserver();
		deckControllers = new SSDeckController[2];
		callbackManagers = new SSDeckControllerCallbackManager[2];
		//SSDK DECK CONTROLLER
		for (int i = 0; i < callbackManagers.length; i++) {
			// Each deck takes the first controller the SSDeck singleton returns for its id, and
			// the container registers on that controller's callback manager.
			int deckId = i == 0 ? 0 : 1;
			deckControllers[deckId] = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
			callbackManagers[deckId] = deckControllers[deckId].getSSDeckControllerCallbackManager();
			callbackManagers[deckId].addPlayingStatusObserver(this);
			callbackManagers[deckId].addAnalyseObserver(this);
			callbackManagers[deckId].addLoadTrackObserver(this);
			callbackManagers[deckId].addScratchModeObserver(this);
			callbackManagers[deckId].addExtractionObserver(this);
			// A single effectObserver is shared by both decks and tells them apart by the deck id
			// each callback's controller reports.
			callbackManagers[deckId].addAbsorbStateObserver(effectObserver);
			callbackManagers[deckId].addEchoOutStateObserver(effectObserver);
			callbackManagers[deckId].addEchoStateObserver(effectObserver);
			callbackManagers[deckId].addReverbStateObserver(effectObserver);
			callbackManagers[deckId].addBeatGridStateObserver(effectObserver);
			callbackManagers[deckId].addEqualizerObserver(effectObserver);
			callbackManagers[deckId].addFlangerStateObserver(effectObserver);
			callbackManagers[deckId].addBlissStateObserver(effectObserver);
			callbackManagers[deckId].addResonatorStateObserver(effectObserver);
			callbackManagers[deckId].addPhaserStateObserver(effectObserver);
		}

		//SPECTRUMS
		spectrumsView = v.findViewById(R.id.spectrums);

		activeEffectCounts = new int[2];
		activeEffectCounts[0] = 0;
		activeEffectCounts[1] = 0;

		defaultDeckImages = new ImageView[2];
		defaultDeckImages[0] = (ImageView) spectrumsView.findViewById(R.id.defaultDeckA);
		defaultDeckImages[1] = (ImageView) spectrumsView.findViewById(R.id.defaultDeckB);

		spectrumViews = new LargeSpectrumGlSurfaceView[2];
		spectrumViews[0] = (LargeSpectrumGlSurfaceView) spectrumsView.findViewById(R.id.spectrumA);
		// Deck A's spectrum uses the orange frequency colours and deck B's the white ones, over
		// the same background colour.
		spectrumViews[0].initWithDeckId(
				0,
				resources.getColor(R.color.soundsystem_large_spectrum_freq_low_orange),
				resources.getColor(R.color.soundsystem_large_spectrum_freq_med_orange),
				resources.getColor(R.color.soundsystem_large_spectrum_freq_high_orange),
				resources.getColor(R.color.soundsystem_large_spectrum_background_color),
				false);

		spectrumViews[1] = (LargeSpectrumGlSurfaceView) spectrumsView.findViewById(R.id.spectrumB);
		spectrumViews[1].initWithDeckId(
				1,
				resources.getColor(R.color.soundsystem_large_spectrum_freq_low_white),
				resources.getColor(R.color.soundsystem_large_spectrum_freq_med_white),
				resources.getColor(R.color.soundsystem_large_spectrum_freq_high_white),
				resources.getColor(R.color.soundsystem_large_spectrum_background_color),
				false);

		spectrumViews[0].setSmoothnessFactor(0.2f);
		spectrumViews[0].setInertiaFactor(0.5f);
		// The starting quick start factor follows the deck's scratch mode: mode 2 gives 1.0 and
		// any other mode 0.75.
		if(deckControllers[0].getScratchMode() == 2) {
			spectrumViews[0].setQuickStartFactor(1.0f);
		}else{
			spectrumViews[0].setQuickStartFactor(0.75f);
		}

		spectrumViews[1].setSmoothnessFactor(0.2f);
		spectrumViews[1].setInertiaFactor(0.5f);
		if(deckControllers[1].getScratchMode() == 2) {
			spectrumViews[1].setQuickStartFactor(1.0f);
		}else{
			spectrumViews[1].setQuickStartFactor(0.75f);
		}

		// Both spectrums report the track time to one listener, which forwards it only to the
		// smartphone headers.
		spectrumViews[0].setOnCurrentTimeOnTrackListener(timeTrackListener);
		spectrumViews[1].setOnCurrentTimeOnTrackListener(timeTrackListener);

		deckColors = new int[2];
		deckColors[0] = colorOrange;
		deckColors[1] = colorWhite;

		allDataExtracted = new boolean[2];

		//FX
		if (isTablet) {
			eqOptionViews = new EQOptionView[2];
			eqOptionViews[0] = (EQOptionView) findViewById(R.id.container_eq_deck_a);
			eqOptionViews[1] = (EQOptionView) findViewById(R.id.container_eq_deck_b);

			fxOptionViews = new FxOptionView[2];
			fxOptionViews[0] = (FxOptionView) findViewById(R.id.container_fx_deck_a);
			fxOptionViews[1] = (FxOptionView) findViewById(R.id.container_fx_deck_b);

			optionSelectionListeners = new OptionSelectionListener[2];
			optionSelectionListeners[0] = new OptionSelectionListener();
			optionSelectionListeners[1] = new OptionSelectionListener();

			optionBarTablets = new OptionBarTablet[2];
			optionBarTablets[0] = (OptionBarTablet) v.findViewById(R.id.layoutOptionBarDeckA);
			optionBarTablets[0].setDeck(0);

			optionBarTablets[0].setOnOptionSelectionChangedListener(optionSelectionListeners[0]);
			optionBarTablets[1] = (OptionBarTablet) v.findViewById(R.id.layoutOptionBarDeckB);
			optionBarTablets[1].setDeck(1);
			optionBarTablets[1].setOnOptionSelectionChangedListener(optionSelectionListeners[1]);
			// Deck B's option bar draws its option icons in white.
			optionBarTablets[1].setColorDrawableOption(Color.WHITE);

			fxSlideAnimators = new ObjectAnimator[2];
			eqSlideAnimators = new ObjectAnimator[2];
			fxSlideAnimators[0] = ObjectAnimator.ofFloat(fxOptionViews[0], "translationX", 0.f);
			fxSlideAnimators[1] = ObjectAnimator.ofFloat(fxOptionViews[1], "translationX", 0.f);
			eqSlideAnimators[0] = ObjectAnimator.ofFloat(eqOptionViews[0], "translationX", 0.f);
			eqSlideAnimators[1] = ObjectAnimator.ofFloat(eqOptionViews[1], "translationX", 0.f);

			fxSlideAnimators[0].setDuration(150);
			fxSlideAnimators[1].setDuration(150);
			eqSlideAnimators[0].setDuration(150);
			eqSlideAnimators[1].setDuration(150);
			fxSlideAnimators[0].setInterpolator(new LinearInterpolator());
			fxSlideAnimators[1].setInterpolator(new LinearInterpolator());
			eqSlideAnimators[0].setInterpolator(new LinearInterpolator());
			eqSlideAnimators[1].setInterpolator(new LinearInterpolator());

			// Both decks share one reset listener, which receives the deck id.
			optionBarTablets[0].setOnClickResetListener(optionBarResetListener);
			optionBarTablets[1].setOnClickResetListener(optionBarResetListener);

			spectrumSlideAnimators = new ObjectAnimator[2];
			spectrumSlideAnimators[0] = ObjectAnimator.ofFloat(spectrumViews[0], "translationX", 0.f);
			setSlideAnimatorDefaults(spectrumSlideAnimators[0]);

			spectrumSlideAnimators[1] = ObjectAnimator.ofFloat(spectrumViews[1], "translationX", 0.f);
			setSlideAnimatorDefaults(spectrumSlideAnimators[1]);

		} else {

			// The smartphone branch builds the per-deck FX containers, headers, menus and option
			// rows, plus the animators used by the option bar click handler.
			opaqueViews = new View[2];
			opaqueViews[0] = findViewById(R.id.opaqueViewDeckA);
			opaqueViews[1] = findViewById(R.id.opaqueViewDeckB);

			fxContainers = new ContainerFxPage[2];
			fxContainers[0] = (ContainerFxPage) findViewById(R.id.containerOptionsDeckA);
			fxContainers[1] = (ContainerFxPage) findViewById(R.id.containerOptionsDeckB);

			eqPages = new EqPage[2];
			colorPages = new ColorFxPage[2];
			rollFltFxPages = new RollFilterPage[2];
			waitingPages = new WaitingPage[2];

			currentFxPages = new FxItemView[2];
			currentFxViews = new LinearLayout[2];
			currentFxOptionIds = new int[2];

			// These are the same option layouts later stored in fxOptionsLayouts; here they only
			// supply the option rows and the reset buttons.
			LinearLayout[] freezeOptionsLayouts = new LinearLayout[2];
			freezeOptionsLayouts[0] = (LinearLayout) findViewById(R.id.options_fx_deck_a);
			freezeOptionsLayouts[1] = (LinearLayout) findViewById(R.id.options_fx_deck_b);

			Button[] resetFxButtons = new Button[2];
			colorOptionLayouts = new LinearLayout[2];
			equalOptionLayouts = new LinearLayout[2];
			shapeOptionLayouts = new LinearLayout[2];
			currentOptionLayouts = new LinearLayout[2];

			for (int i = 0; i < freezeOptionsLayouts.length; i++) {

				// Each deck gets its own four page instances. The rows are wired with indices 0, 1
				// and 2, the values openFxOption and currentFxOptionIds use.
				eqPages[i] = new EqPage(i, c);
				colorPages[i] = new ColorFxPage(i, c);
				rollFltFxPages[i] = new RollFilterPage(i, c);
				waitingPages[i] = new WaitingPage(i, c);
				resetFxButtons[i] = (Button) freezeOptionsLayouts[i].findViewById(R.id.resetFxButton);

				colorOptionLayouts[i] = (LinearLayout) freezeOptionsLayouts[i].findViewById(R.id.optionColor);
				colorOptionLayouts[i].setOnClickListener(new FxOptionClickListener(colorPages[i], i, 0));
				equalOptionLayouts[i] = (LinearLayout) freezeOptionsLayouts[i].findViewById(R.id.optionEqual);
				equalOptionLayouts[i].setOnClickListener(new FxOptionClickListener(eqPages[i], i, 1));
				shapeOptionLayouts[i] = (LinearLayout) freezeOptionsLayouts[i].findViewById(R.id.optionShape);
				shapeOptionLayouts[i].setOnClickListener(new FxOptionClickListener(rollFltFxPages[i], i, 2));

				// Every deck starts on the roll filter page with the shape row highlighted in the
				// deck colour, matching the initial openFxOption of 2.
				fxContainers[i].setPage(rollFltFxPages[i]);
				currentOptionLayouts[i] = shapeOptionLayouts[i];

				shapeOptionLayouts[i].getChildAt(0).getBackground().mutate().setColorFilter(deckColors[i], PorterDuff.Mode.SRC_ATOP);
				((TextView) shapeOptionLayouts[i].getChildAt(1)).setTextColor(deckColors[i]);

				currentFxPages[i] = rollFltFxPages[i];
				currentFxViews[i] = shapeOptionLayouts[i];
				currentFxOptionIds[i] = 2;
			}

			// The reset button collapses the deck's FX control first and then turns all of the
			// deck's effects off.
			resetFxButtons[0].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    containerOptionBar.collapseFx(0);
                    resetDeckEffects(0);
                }
            });

			resetFxButtons[1].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    containerOptionBar.collapseFx(1);
                    resetDeckEffects(1);
                }
            });

			optionBarSmartphone = (OptionBarSmartphone) v.findViewById(R.id.optionBarSmartphone);

			headerSmartphones = new ContainerHeaderSmartphone[2];
			headerSmartphones[0] = (ContainerHeaderSmartphone) findViewById(R.id.platineHeaderDeckA);
			headerSmartphones[1] = (ContainerHeaderSmartphone) findViewById(R.id.platineHeaderDeckB);

			coverImages = new ImageView[2];
			coverImages[0] = ((ImageView) findViewById(R.id.platineSpectrumSmallCoverDeckA));
			coverImages[1] = ((ImageView) findViewById(R.id.platineSpectrumSmallCoverDeckB));

			addMusicImages = new ImageView[2];
			addMusicImages[0] = ((ImageView) findViewById(R.id.addMusicDeckA));
			addMusicImages[1] = ((ImageView) findViewById(R.id.addMusicDeckB));

			menuPages = new ContainerMenuPage[2];
			menuPages[0] = (ContainerMenuPage) findViewById(R.id.platineHeaderMenuDeckA);
			menuPages[1] = (ContainerMenuPage) findViewById(R.id.platineHeaderMenuDeckB);

			PullDownMenu[] pullDownMenus = new PullDownMenu[2];
			pullDownMenus[0] = (PullDownMenu) findViewById(R.id.platineHeaderPullDownMenuA);
			pullDownMenus[1] = (PullDownMenu) findViewById(R.id.platineHeaderPullDownMenuB);

			openMenuButtons = new RatioOpenMenuButtonViewSmartphone[2];
			openMenuButtons[0] = (RatioOpenMenuButtonViewSmartphone) findViewById(R.id.platineHeaderButtonOpenMenuA);
			openMenuButtons[1] = (RatioOpenMenuButtonViewSmartphone) findViewById(R.id.platineHeaderButtonOpenMenuB);

			fxOptionsLayouts = new LinearLayout[2];
			fxOptionsLayouts[0] = (LinearLayout) findViewById(R.id.options_fx_deck_a);
			fxOptionsLayouts[1] = (LinearLayout) findViewById(R.id.options_fx_deck_b);

			// One listener per deck applies the chosen visibility to that deck's FX container when
			// the centre animation ends.
			VisibilityAnimatorListener[] visibilityListeners = new VisibilityAnimatorListener[]{
					new VisibilityAnimatorListener(fxContainers[0]),
					new VisibilityAnimatorListener(fxContainers[1])
			};

			optionsView = (OptionsView) findViewById(R.id.optionsView);

			// ObjectAnimator resolves the property "centerContainerTranslationY" to
			// setCenterContainerTranslationY by name, so renaming that method breaks this
			// animation.
			centerTranslationAnimator = ObjectAnimator.ofFloat(this, "centerContainerTranslationY", 0.f);
			setSlideAnimatorDefaults(centerTranslationAnimator);

			openMenuAnimators = new ObjectAnimator[2];
			openMenuAnimators[0] = ObjectAnimator.ofFloat(openMenuButtons[0], "translationY", 0.f);
			openMenuAnimators[0].setDuration(150);
			openMenuAnimators[1] = ObjectAnimator.ofFloat(openMenuButtons[1], "translationY", 0.f);
			openMenuAnimators[1].setDuration(150);

			pullDownAnimators = new ObjectAnimator[2];
			pullDownAnimators[0] = ObjectAnimator.ofFloat(pullDownMenus[0], "translationY", 0.f);
			pullDownAnimators[0].setDuration(150);
			pullDownAnimators[1] = ObjectAnimator.ofFloat(pullDownMenus[1], "translationY", 0.f);
			pullDownAnimators[1].setDuration(150);

			fxHeightAnimator = ObjectAnimator.ofInt(optionBarSmartphone, "currentHeightFx", 0);
			fxHeightAnimator.setDuration(150);
			fxHeightAnimator.setInterpolator(new LinearInterpolator());

			// Indices 0 and 1 move each deck's options layout and index 2 moves the option bar
			// itself, so optionBarAnimators[deckId] always selects the clicked deck's layout.
			optionBarAnimators = new ObjectAnimator[3];
			optionBarAnimators[0] = ObjectAnimator.ofFloat(fxOptionsLayouts[0], "translationY", 0.f);
			optionBarAnimators[0].setDuration(150);
			optionBarAnimators[0].setInterpolator(new LinearInterpolator());

			optionBarAnimators[1] = ObjectAnimator.ofFloat(fxOptionsLayouts[1], "translationY", 0.f);
			optionBarAnimators[1].setDuration(150);
			optionBarAnimators[1].setInterpolator(new LinearInterpolator());

			optionBarAnimators[2] = ObjectAnimator.ofFloat(optionBarSmartphone, "translationY", 0.f);
			optionBarAnimators[2].setDuration(150);
			optionBarAnimators[2].setInterpolator(new LinearInterpolator());

			containerOptionBar = (ContainerOptionBarSmartphone) findViewById(R.id.containerOptionBarSmartphone);
			// Opening FX for a deck shows its container and options and hides the other deck's,
			// while closing hides the container only when the animation ends. The target offset is
			// the container height, downwards for deck A and upwards for deck B: a 600-pixel
			// container gives +600 or -600.
			containerOptionBar.setOnClickOptionListener(new ContainerOptionBarSmartphone.OptionClickListener() {
                @Override
                public void onOptionClicked(int deckId, boolean isFx) {
                    otherDeck = (deckId == 0 ? 1 : 0);
                    int containerTranslationY = deckId == 0 ? fxContainers[deckId].getMeasuredHeight() : -fxContainers[deckId].getMeasuredHeight();
                    if (isFx) {
                        fxContainers[deckId].setVisibility(View.VISIBLE);
                        fxOptionsLayouts[deckId].setVisibility(View.VISIBLE);
                        visibilityListeners[deckId].setVisibilityOnEnd(View.VISIBLE);
                        fxContainers[otherDeck].setVisibility(View.GONE);
                        fxOptionsLayouts[otherDeck].setVisibility(View.GONE);
                    } else {
                        visibilityListeners[deckId].setVisibilityOnEnd(View.GONE);
                    }

                    // The animation starts from the spectrums' current offset, so a click made
                    // mid-animation continues from where the views are.
                    centerTranslationAnimator.setFloatValues(spectrumsView.getTranslationY(), isFx ? containerTranslationY : 0);
                    centerTranslationDeck = deckId;

                    if (isFx) {
                        if (deckId == 0) {
                            // Deck A's options move down by their own height, and the bar moves
                            // down by half its height plus header A's height. A bar of 100 and a
                            // header of 150 give 200; deck B mirrors this with negative values.
                            // The halving is integer division.
                            optionBarAnimators[0].setFloatValues((float) fxOptionsLayouts[0].getMeasuredHeight());
                            optionBarAnimators[2].setFloatValues(optionBarSmartphone.getMeasuredHeight() / 2 + headerSmartphones[0].getMeasuredHeight());
                        } else {
                            optionBarAnimators[2].setFloatValues(-optionBarSmartphone.getMeasuredHeight() / 2 - headerSmartphones[1].getMeasuredHeight());
                            optionBarAnimators[1].setFloatValues(-(float) fxOptionsLayouts[1].getMeasuredHeight());
                        }
                    } else {
                        if (deckId == 0)
                            optionBarAnimators[0].setFloatValues(0.f);
                        else
                            optionBarAnimators[1].setFloatValues(0.f);

                        optionBarAnimators[2].setFloatValues(0.f);
                    }

                    // The bar's FX area shrinks to its small height while a panel is open and
                    // returns to its normal height when the panel closes.
                    if (isFx) {
                        fxHeightAnimator.setIntValues(optionBarSmartphone.getCurrentHeightFx(), optionBarSmartphone.getSmallHeightFx());
                    } else {
                        fxHeightAnimator.setIntValues(optionBarSmartphone.getCurrentHeightFx(), optionBarSmartphone.getNormalHeightFx());
                    }

                    if (isFx) {
                        // The other deck's menu button and pull-down move by the height of deck
                        // A's button, in the same direction as the centre shift.
                        float buttonY = openMenuButtons[0].getMeasuredHeight();

                        openMenuAnimators[otherDeck].setFloatValues(deckId == 0 ? buttonY : -buttonY);
                        pullDownAnimators[otherDeck].setFloatValues(deckId == 0 ? buttonY : -buttonY);
                    } else {
                        openMenuAnimators[otherDeck].setFloatValues(0.f);
                        pullDownAnimators[otherDeck].setFloatValues(0.f);
                    }

                    // A new set is built for each click. This one carries the listener that pauses
                    // and resumes the spectrums and the deck's visibility listener.
                    AnimatorSet screenDownAnimators = new AnimatorSet();
                    screenDownAnimators.addListener(spectrumAnimatorListener);
                    screenDownAnimators.addListener(visibilityListeners[deckId]);
                    screenDownAnimators.play(centerTranslationAnimator);
                    screenDownAnimators.start();

                    AnimatorSet delayedAnimators = new AnimatorSet();
                    // The remaining animators start after a 150 ms delay. Each lasts 150 ms, so
                    // they end together with the 300 ms centre translation.
                    delayedAnimators.play(openMenuAnimators[otherDeck]).with(fxHeightAnimator).with(optionBarAnimators[deckId]).with(optionBarAnimators[2]).with(pullDownAnimators[otherDeck]).after(150);
                    delayedAnimators.start();
                }
            });
		}

		eqOpenStates = new boolean[2];
		fxOpenStates = new boolean[2];

		spectrumOptionViews = new View[2];
		spectrumOptionViews[0] = findViewById(R.id.spectrumOptionsA);
		spectrumOptionViews[1] = findViewById(R.id.spectrumOptionsB);

		//FREEZE
		freezeLayouts = new LinearLayout[2];
		// Each deck's freeze layout toggles that deck's spectrum mode through its own
		// FreezeClickListener.
		freezeLayouts[0] = (LinearLayout) spectrumOptionViews[0].findViewById(R.id.freezeOption_layout);
		freezeLayouts[0].setOnClickListener(new FreezeClickListener(0));
		freezeLayouts[1] = (LinearLayout) spectrumOptionViews[1].findViewById(R.id.freezeOption_layout);
		freezeLayouts[1].setOnClickListener(new FreezeClickListener(1));
		freezeDrawables = new Drawable[2];
		// The two selected drawables are loaded once and reused on every freeze click.
		freezeDrawables[0] = loadDrawableCompat(resources, R.drawable.spectrum_options_selected_a);
		freezeDrawables[1] = loadDrawableCompat(resources, R.drawable.spectrum_options_selected_b);

		//PQ
		pqOptionLayouts = new LinearLayout[2];
		pqOptionLayouts[0] = (LinearLayout) spectrumOptionViews[0].findViewById(R.id.pqOption_layout_a);
		pqOptionLayouts[1] = (LinearLayout) spectrumOptionViews[1].findViewById(R.id.pqOption_layout_b);

		// Only the target alpha is given here; FreezeClickListener sets a new target before each
		// start.
		pqAlphaAnimators = new ObjectAnimator[2];
		pqAlphaAnimators[0] = ObjectAnimator.ofFloat(pqOptionLayouts[0], "alpha", 0f);
		pqAlphaAnimators[1] = ObjectAnimator.ofFloat(pqOptionLayouts[1], "alpha", 0f);

		setAnimatorDuration(pqAlphaAnimators[0], 150);
		setAnimatorDuration(pqAlphaAnimators[1], 150);

		editBpmLayouts = new LinearLayout[2];
		editBpmLayouts[0] = (LinearLayout) spectrumOptionViews[0].findViewById(R.id.editBpm_layout);
		editBpmLayouts[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editBpmListener.onEditBpmRequested(0);
			}
		});
		editBpmLayouts[1] = (LinearLayout) spectrumOptionViews[1].findViewById(R.id.editBpm_layout);
		editBpmLayouts[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editBpmListener.onEditBpmRequested(1);
			}
		});

		editBpmAnimators = new ObjectAnimator[2];
		editBpmAnimators[0] = ObjectAnimator.ofFloat(editBpmLayouts[0], "alpha", 0f);
		setAnimatorDuration(editBpmAnimators[0], 150);
		editBpmAnimators[1] = ObjectAnimator.ofFloat(editBpmLayouts[1], "alpha", 0f);
		setAnimatorDuration(editBpmAnimators[1], 150);

		// Both decks start with freeze and edit-BPM disabled until a track has been analysed.
		disableFreezeOption(0);
		disableFreezeOption(1);

		platineReceiver = new PlatineReceiver(c) {
			@Override
			public void onTrackAddedToDeck(int deckId, String title, String artist, String album, double duration, String coverUrl, boolean notify, boolean enableFx, boolean fxSettingsAdded) {
				resetDeckState(deckId);

				if (isTablet) {
					optionBarTablets[deckId].setEnabled(true);
					optionSelectionListeners[deckId].resetOpenOptionCount();
				} else {
					optionBarSmartphone.setDeckActive(deckId, true);
					if(enableFx){
						refreshFxPage(deckId);
					}
				}
			}
		};
		// Stays registered until unregisterReceiver is called.
		PlatineReceiver.registerPlatineReceiver(platineReceiver);
	}

	private void setAnimatorDuration(ObjectAnimator animator, int duration) {
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(duration);
	}

	/**
	 * appelle une mise à jour des couleurs de fonds pour les options d'un deck
	 */
	private void updateOptionColors() {

		int currentColor;

		// The row matching openFxOption takes the deck colour and the other two take colorGrey.
		// mutate() gives each background its own state, so the tint does not spread to other users
		// of the same drawable.
		if (openFxOption == 0)
			currentColor = deckColors[currentDeck];
		else
			currentColor = colorGrey;

		colorOptionLayouts[currentDeck].getChildAt(0).getBackground().mutate().setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
		((TextView) colorOptionLayouts[currentDeck].getChildAt(1)).setTextColor(currentColor);

		if (openFxOption == 1)
			currentColor = deckColors[currentDeck];
		else
			currentColor = colorGrey;

		equalOptionLayouts[currentDeck].getChildAt(0).getBackground().mutate().setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
		((TextView) equalOptionLayouts[currentDeck].getChildAt(1)).setTextColor(currentColor);

		if (openFxOption == 2)
			currentColor = deckColors[currentDeck];
		else
			currentColor = colorGrey;

		shapeOptionLayouts[currentDeck].getChildAt(0).getBackground().mutate().setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
		((TextView) shapeOptionLayouts[currentDeck].getChildAt(1)).setTextColor(currentColor);
	}

	/**
	 * gere la logique des coulisses pour les spectrums et des options FX/EQ
	 */
	private void animateSpectrumSlide(ObjectAnimator spectrumAnimator, ObjectAnimator secondAnimator, LinearLayout currentOption, RelativeLayout currentSpectrum, boolean panelIsHidden, boolean secondPanelIsHidden) {

		// A running slide is cancelled first, so the new target is not overridden.
		if (spectrumAnimator.isRunning())
			spectrumAnimator.cancel();

		// With panelIsHidden the first animator returns to 0; otherwise it moves left by the
		// option's width. When secondPanelIsHidden is set the second animator also moves. Example:
		// option 460, spectrum 460, margin 20 gives -460 for the first and -900 for the second.
		if (panelIsHidden) {
			spectrumAnimator.setFloatValues(0.f);
			if (secondPanelIsHidden) {
				secondAnimator.setFloatValues(-currentSpectrum.getMeasuredWidth());
				secondAnimator.start();
			}
		} else {
			spectrumAnimator.setFloatValues(-currentOption.getMeasuredWidth());
			if (secondPanelIsHidden) {
				secondAnimator.setFloatValues(-currentOption.getMeasuredWidth() - currentSpectrum.getMeasuredWidth() + resources.getDimensionPixelOffset(R.dimen.spectrum_options_margin));
				secondAnimator.start();
			}
		}

		spectrumAnimator.start();
	}

	/**
	 * gère la logique des coulisses pour les options EQ/fx
	 */
	private void animateOptionSlide(ObjectAnimator optionAnimator, RelativeLayout spectrum, LinearLayout currentOption, boolean panelIsHidden, boolean secondPanelIsHidden) {
		if (optionAnimator.isRunning())
			optionAnimator.cancel();

		// Three cases. secondPanelIsHidden without panelIsHidden gives a move from -option width
		// to -(option + spectrum - margin), for example -460 to -900. secondPanelIsHidden with
		// panelIsHidden returns to 0. Neither flag set gives 0 when panelIsHidden, else -spectrum
		// width.
		if (secondPanelIsHidden && !panelIsHidden) {
			optionAnimator.setFloatValues(-currentOption.getMeasuredWidth(), -currentOption.getMeasuredWidth() - spectrum.getMeasuredWidth() + resources.getDimensionPixelOffset(R.dimen.spectrum_options_margin));
		} else if (secondPanelIsHidden) {
			optionAnimator.setFloatValues(0.f);
		} else {
			if (panelIsHidden) {
				optionAnimator.setFloatValues(0.f);
			} else {
				optionAnimator.setFloatValues(-spectrum.getMeasuredWidth());
			}
		}
		optionAnimator.start();
	}

	/**
	 * 300 ms linear: the spectrum slides and the smartphone centre translation share this timing.
	 */
	private void setSlideAnimatorDefaults(ObjectAnimator animator) {
		animator.setDuration(300);
		animator.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Puts a deck's layout back to its initial positions immediately, without animation. On
	 * tablets both panels close and options 0 and 1 are deselected; on smartphones the deck is
	 * closed in the bar and the shared views and the other deck's views return to 0.
	 */
	private void resetDeckState(int deckId) {
		int otherDeckId = deckId == 0 ? 1 : 0;

		allDataExtracted[deckId] = false;

		if (isTablet) {

			//FX et EQ
			fxOptionViews[deckId].setTranslationX(0.f);
			eqOptionViews[deckId].setTranslationX(0.f);

			eqOpenStates[deckId] = false;
			fxOpenStates[deckId] = false;

			spectrumViews[deckId].setTranslationX(0.f);
			optionBarTablets[deckId].setOptionSelected(0, false);
			optionBarTablets[deckId].setOptionSelected(1, false);
		} else {

			//SMARTPHONES ANIMATIONS
			optionBarSmartphone.closeDeck(deckId);

			optionBarSmartphone.setTranslationY(0.f);
			fxOptionsLayouts[deckId].setTranslationY(0.f);
			headerSmartphones[deckId].closeMenu();
			fxContainers[deckId].setTranslationY(0.f);
			spectrumsView.setTranslationY(0.f);
			optionsView.setTranslationY(0.f);
			containerOptionBar.setTranslationY(0.f);

			//DECK INACTIF
			menuPages[otherDeckId].setTranslationY(0.f);
			opaqueViews[otherDeckId].setTranslationY(0.f);
			coverImages[otherDeckId].setTranslationY(0.f);
			addMusicImages[otherDeckId].setTranslationY(0.f);
			openMenuButtons[otherDeckId].setTranslationY(0.f);
		}
	}

	private void resetDeckEffects(int deckId) {

		// The count is cleared first. The "off" callbacks these setters trigger then each subtract
		// 1, and updateEffectState clamps the result at 0. For example, 2 active effects end at 0,
		// not -2.
		activeEffectCounts[deckId] = 0;

		// A gain of 0.5 is the value EffectStateObserver treats as an EQ band being off.
		deckControllers[deckId].setEqLowGain(.5f);
		deckControllers[deckId].setEqMedGain(.5f);
		deckControllers[deckId].setEqHighGain(.5f);
		deckControllers[deckId].setAbsorbActive(false);
		deckControllers[deckId].setReverbActive(false);
		deckControllers[deckId].setEchoActive(false);
		deckControllers[deckId].setEchoOutActive(false);

		deckControllers[deckId].setBeatGridActive(false);
		deckControllers[deckId].setFlangerActive(false);
		deckControllers[deckId].setBlissActive(false);
		deckControllers[deckId].setResonatorActive(false);
		deckControllers[deckId].setPhaserActive(false);
	}

    @NonNull
	private LinearLayout getCurrentOption() {
		LinearLayout option;
		// Maps openFxOption to the current deck's row; any value outside 0 to 2 throws.
		switch (openFxOption) {
			case 0: {
				option = colorOptionLayouts[currentDeck];
				break;
			}
			case 1: {
				option = equalOptionLayouts[currentDeck];
				break;
			}
			case 2: {
				option = shapeOptionLayouts[currentDeck];
				break;
			}
			default: {
				throw new IllegalStateException("Unknow open option FX, 1 <= mOpenOptionFx <= 2");
			}

		}
		return option;
	}

	private void selectFxOption(View view, FxItemView fxPage, int deckId, int optionIndex) {

		// In the lite edition a colour FX click opens the confirmation dialog and is not recorded
		// as accepted. The page still switches below, and the dialog's callbacks switch it back
		// through restoreFxOption.
		if (EditionFlags.liteEdition && "ColorFx".equalsIgnoreCase(fxPage.getItemId())) {
			showColorFxConfirmation(deckId);
		} else {
			currentFxPages[deckId] = fxPage;
			currentFxViews[deckId] = (LinearLayout) view;
			currentFxOptionIds[deckId] = optionIndex;
		}

		// Rows of one deck have distinct view ids, so equal ids mean the clicked row is already
		// selected and nothing changes.
		if (currentOptionLayouts[deckId].getId() != view.getId()) {

			fxContainers[deckId].setPage(fxPage);

			LinearLayout option = (LinearLayout) view;
			option.getChildAt(0).getBackground().mutate().setColorFilter(deckColors[deckId], PorterDuff.Mode.SRC_ATOP);
			((TextView) option.getChildAt(1)).setTextColor(deckColors[deckId]);

			if (currentOptionLayouts[deckId] != null) {
				currentOptionLayouts[deckId].getChildAt(0).getBackground().mutate().setColorFilter(colorGrey, PorterDuff.Mode.SRC_ATOP);
				((TextView) currentOptionLayouts[deckId].getChildAt(1)).setTextColor(colorGrey);
			}

			// openFxOption is a single value shared by both decks, overwritten by whichever deck
			// changed last.
			openFxOption = optionIndex;
			currentOptionLayouts[deckId] = option;
		}
	}

	private void restoreFxOption(Bundle metadata) {

		int deckId = 0;
		// Without metadata, or without the deck key, deck 0 is used.
		if (metadata != null && metadata.containsKey("ConfirmatioDialog.Key.Deck")) {
			deckId = metadata.getInt("ConfirmatioDialog.Key.Deck");
		}

		// currentFxPages exists only on smartphones, so on tablets this does nothing.
		if (currentFxPages != null) {
			selectFxOption(currentFxViews[deckId], currentFxPages[deckId], deckId, currentFxOptionIds[deckId]);
		}
	}

	private void showColorFxConfirmation(int deckId) {
		Bundle metadata = new Bundle();
		metadata.putInt("ConfirmatioDialog.Key.Deck", deckId);
		// The context has to be an AppCompatActivity because its support fragment manager shows
		// the dialog, and this view receives the result as the callback.
		DialogUtils.showConfirmationDialog(getContext(), ((AppCompatActivity) getContext()).getSupportFragmentManager(), 998, "fx", this, metadata);
	}

	private void showResetTutorial(int deckId) {
		final Context context = getContext();
		// Showing the showcase needs an Activity, so any other context throws
		// IllegalStateException.
		if (!(context instanceof Activity))
			throw new IllegalStateException("Context must be an Activity");

		final Activity activity = (Activity) context;

		boolean alreadyShown = ShowcaseView.isPlayedWithKey(activity, true, TUTO_RESET_KEY);
		// The tutorial points at the deck's tablet option bar, closes itself after 6000 ms, and is
		// marked as played at once, so later effect activations skip it.
		if (!alreadyShown) {
			TouchTargetTracker tracker = new TouchTargetTracker(optionBarTablets[deckId]);
			showcaseView = new ShowcaseView.ShowcaseBuilder(activity)
					.withViewTarget(tracker, resources.getString(R.string.tuto_single_reset), 0, 4)
					.withCustomPrefKey(TUTO_RESET_KEY)
					.withDrawCircles(false)
					.withNoNumber(true)
					.withTimer(6000)
					.withCloseTutoClickOnView(true)
					.withSavePref(true)
					.withManualDismiss(true)
					.withTouchNotBlocked(true)
					.showWithKey(activity, TUTO_RESET_KEY, false);

			showcaseView.setCloseTutoListener(closeTutoListener);

			ShowcaseView.markPlayedWithKey(activity, TUTO_RESET_KEY);
		}
	}

	private void unregisterDeckObservers(SSDeckController deckController) {
		// Removes exactly the observers initViews added; a null controller is skipped.
		if (deckController != null) {
			SSDeckControllerCallbackManager ssdkCallbackManager = deckController.getSSDeckControllerCallbackManager();
			ssdkCallbackManager.removePlayingStatusObserver(this);
			ssdkCallbackManager.removeAnalyseObserver(this);
			ssdkCallbackManager.removeLoadTrackObserver(this);
			ssdkCallbackManager.removeScratchModeObserver(this);
			ssdkCallbackManager.removeExtractionObserver(this);
			ssdkCallbackManager.removeAbsorbStateObserver(effectObserver);
			ssdkCallbackManager.removeEchoOutStateObserver(effectObserver);
			ssdkCallbackManager.removeEchoStateObserver(effectObserver);
			ssdkCallbackManager.removeReverbStateObserver(effectObserver);
			ssdkCallbackManager.removeBeatGridStateObserver(effectObserver);
			ssdkCallbackManager.removeEqualizerObserver(effectObserver);
			ssdkCallbackManager.removeFlangerStateObserver(effectObserver);
			ssdkCallbackManager.removeBlissStateObserver(effectObserver);
			ssdkCallbackManager.removeResonatorStateObserver(effectObserver);
			ssdkCallbackManager.removePhaserStateObserver(effectObserver);
		}
	}

	/**
	 * Desactive les options de lecture
	 *
	 * @param deckId int identifiant du deck
	 */
	@SuppressLint("NewApi")
	private void disableFreezeOption(int deckId) {

		// Both freeze and edit-BPM become unclickable and are drawn with inactive icons and the
		// disabled colour. The freeze background goes back to the selector, clearing any selected
		// drawable a freeze click set.
		freezeLayouts[deckId].setClickable(false);
		editBpmLayouts[deckId].setClickable(false);
		((ImageView) freezeLayouts[deckId].getChildAt(0)).setImageResource(R.drawable.pro_freeze_icon_inactive);
		((TextView) freezeLayouts[deckId].getChildAt(1)).setTextColor(resources.getColor(R.color.spectrum_option_disabled));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			freezeLayouts[deckId].setBackgroundDrawable(resources.getDrawable(R.drawable.spectrum_options_selector));
		} else {
			freezeLayouts[deckId].setBackground(resources.getDrawable(R.drawable.spectrum_options_selector));
		}

		((ImageView) editBpmLayouts[deckId].getChildAt(0)).setImageResource(R.drawable.pro_beatlist_icon_inactive);
		((TextView) editBpmLayouts[deckId].getChildAt(1)).setTextColor(resources.getColor(R.color.spectrum_option_disabled));
	}

	/**
	 * Active les options de lecture
	 *
	 * @param deckId int identifiant du deck
	 */
	private void enableBeatListOption(int deckId) {

		// Only edit-BPM is enabled here; freeze is enabled by onComputationComplete.
		editBpmLayouts[deckId].setClickable(true);

		if (deckId == 0) {
			((ImageView) editBpmLayouts[deckId].getChildAt(0)).setImageResource(R.drawable.pro_beatlist_icon_a);
			((TextView) editBpmLayouts[deckId].getChildAt(1)).setTextColor(resources.getColor(R.color.renvoza_orange));
		} else {
			((ImageView) editBpmLayouts[deckId].getChildAt(0)).setImageResource(R.drawable.pro_beatlist_icon_b);
			((TextView) editBpmLayouts[deckId].getChildAt(1)).setTextColor(resources.getColor(R.color.renvoza_white));
		}
	}

	/**
	 * Tracks twelve on/off flags per deck. Indices 0 to 2 are the low, medium and high EQ bands; 3
	 * to 11 are absorb, echo, echo out, reverb, beat grid, flanger, bliss, resonator and phaser.
	 */
	private class EffectStateObserver
			implements SSEqualizerObserver,
			SSAbsorbObserver.State,
			SSBeatGridObserver,
			SSFlangerObserver,
			SSBlissObserver,
			SSResonatorObserver,
			SSPhaserObserver,
			SSEchoObserver.State,
			SSEchoOutObserver.State,
			SSReverbObserver.State,
			SSBeatGridObserver.State,
			SSFlangerObserver.State,
			SSBlissObserver.State,
			SSResonatorObserver.State,
			SSPhaserObserver.State {
		private boolean[][] effectStates = new boolean[2][12];

		private void updateEffectState(final int deckId, final boolean state, final int effect) {
			// The update is posted to the view's UI thread, so the flags, the count and the option
			// bars change only there. A report that repeats a flag's current value is ignored, so
			// duplicates do not change the count.
			post(new Runnable() {
				@Override
				public void run() {
					if (effectStates[deckId][effect] != state) {
						effectStates[deckId][effect] = state;
						// Example: three effects on, and one turns off, so the count drops to 2. A
						// negative count, which reset callbacks can produce, is pulled back to 0.
						activeEffectCounts[deckId] = state ? activeEffectCounts[deckId] + 1 : activeEffectCounts[deckId] - 1;
						if (activeEffectCounts[deckId] < 0) {
							activeEffectCounts[deckId] = 0;
						}
						if (isTablet) {
							// The shown count follows every change. The bar expands when a deck
							// goes from no active effect to one, and collapses when the count
							// drops back to 0.
							optionBarTablets[deckId].setNumberActiveEffects(activeEffectCounts[deckId]);
							if (activeEffectCounts[deckId] == 1 && state) {
								optionBarTablets[deckId].expandReset();
								showResetTutorial(deckId);
							} else if (activeEffectCounts[deckId] == 0) {
								optionBarTablets[deckId].collapseReset();
							}
						} else {
							// On smartphones the first active effect expands the deck's FX
							// control, and a count of 0 collapses it.
							if (activeEffectCounts[deckId] == 1 && state) {
								containerOptionBar.expandFx(deckId);
							} else if (activeEffectCounts[deckId] == 0) {
								containerOptionBar.collapseFx(deckId);
							}
						}
					}
				}
			});
		}

		@Override
		public void onEqLowGainChanged(float newValue, float oldValue, SSDeckController deckController) {
			// The comparison is exact: any gain other than 0.5, however close, counts as an active
			// band.
			updateEffectState(deckController.getDeckId(), newValue != .5f, 0);
		}

		@Override
		public void onEqMedGainChanged(float newValue, float oldValue, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), newValue != .5f, 1);
		}

		@Override
		public void onEqHighGainChanged(float newValue, float oldValue, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), newValue != .5f, 2);
		}

		@Override
		public void onAbsorbActiveChanged(boolean active, SSDeckController deckController) {
			// We do not update the effect state when the roll effect is on.
			final boolean rollIsAlreadyOn = deckController.isRollActive();
			// While roll is on, an absorb change is ignored entirely, so its flag keeps the
			// previous value.
			if(!rollIsAlreadyOn){
				updateEffectState(deckController.getDeckId(), active, 3);
			}
		}

		@Override
		public void onAbsorbAutoSequenceActiveChanged(boolean active, SSDeckController deckController) {
		}

		@Override
		public void onEchoActiveChanged(boolean active, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), active, 4);
		}

		@Override
		public void onEchoOutActiveChanged(boolean active, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), active, 5);
		}

		@Override
		public void onReverbActiveChanged(boolean active, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), active, 6);
		}

		@Override
		public void onBeatGridStatusDidChanged(boolean active, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), active, 7);
		}

		@Override
		public void onFlangerActiveChanged(boolean active, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), active, 8);
		}

		@Override
		public void onBlissActiveChanged(boolean active, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), active, 9);
		}

		@Override
		public void onResonatorActiveChanged(boolean active, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), active, 10);
		}

		@Override
		public void onPhaserActiveChanged(boolean active, SSDeckController deckController) {
			updateEffectState(deckController.getDeckId(), active, 11);
		}
	}

	/**
	 * Counts a deck's open tablet panels to decide where the spectrum slides. The track-added
	 * receiver resets it to 0.
	 */
	class OptionSelectionListener implements OptionBarTablet.OnOptionSelectionChangedListener {
		private int openOptionCount = 0;

		public void resetOpenOptionCount() {
			openOptionCount = 0;
		}

		@Override
		public void onOptionSelected(int deckId, int optionId, boolean isSelected) {

			if (optionId == 0) {

				//si les données n'ont pas été chargées ou s'il n'y a pas de données dans le deck, on n'active pas
				if (!deckControllers[deckId].isComputationComplete() || !deckControllers[deckId].isLoaded()) {
					fxOptionViews[deckId].showDisabledPage();
				}

				// The open flags are read before they are updated, so each slide is computed from
				// the state before this click.
				animateOptionSlide(fxSlideAnimators[deckId], fxOptionViews[deckId], eqOptionViews[deckId], eqOpenStates[deckId], fxOpenStates[deckId]);

				eqOpenStates[deckId] = isSelected;
				openOptionCount = isSelected ? openOptionCount + 1 : openOptionCount - 1;
			} else {

				animateSpectrumSlide(eqSlideAnimators[deckId], fxSlideAnimators[deckId], eqOptionViews[deckId], fxOptionViews[deckId], fxOpenStates[deckId], eqOpenStates[deckId]);

				fxOpenStates[deckId] = isSelected;
				openOptionCount = isSelected ? openOptionCount + 1 : openOptionCount - 1;
			}

			if (isSelected) {
				// An opened panel moves the spectrum left by half the gap between their widths. A
				// spectrum of 900 and a panel of 460 give -220 (integer division).
				if (optionId == 0)
					spectrumSlideAnimators[deckId].setFloatValues(-(spectrumViews[deckId].getMeasuredWidth() - eqOptionViews[deckId].getMeasuredWidth()) / 2);
				else
					spectrumSlideAnimators[deckId].setFloatValues(-(spectrumViews[deckId].getMeasuredWidth() - fxOptionViews[deckId].getMeasuredWidth()) / 2);
				spectrumSlideAnimators[deckId].start();

			} else if (openOptionCount > 0) {

				if (optionId == 1)
					spectrumSlideAnimators[deckId].setFloatValues(-(spectrumViews[deckId].getMeasuredWidth() - eqOptionViews[deckId].getMeasuredWidth()) / 2);
				else
					spectrumSlideAnimators[deckId].setFloatValues(-(spectrumViews[deckId].getMeasuredWidth() - fxOptionViews[deckId].getMeasuredWidth()) / 2);
				spectrumSlideAnimators[deckId].start();
			} else if (openOptionCount == 0) {
				spectrumSlideAnimators[deckId].setFloatValues(0.0f);
				spectrumSlideAnimators[deckId].start();
			}
		}
	}

	/**
	 * Binds a row to its page, deck and option index so that every click goes through
	 * selectFxOption.
	 */
	private class FxOptionClickListener implements OnClickListener {

		private FxItemView fxPage;
		private int deckId, optionIndex;

		public FxOptionClickListener(FxItemView fxPage, int deckId, int optionIndex) {
			this.fxPage = fxPage;
			this.deckId = deckId;
			this.optionIndex = optionIndex;
		}

		@Override
		public void onClick(View v) {
			selectFxOption(v, fxPage, deckId, optionIndex);
		}
	}

	@SuppressLint("WrongConstant")
	private class VisibilityAnimatorListener implements Animator.AnimatorListener {

		private int endVisibility;
		private View targetView;

		public VisibilityAnimatorListener(View targetView) {
			this.targetView = targetView;
		}

		public void setVisibilityOnEnd(int visibility) {
			this.endVisibility = visibility;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			targetView.setVisibility(endVisibility);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
	}

	private Animator.AnimatorListener spectrumAnimatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			// Each centre animation start flips both spectrum views between paused and resumed.
			// Every option click starts one such animation, so opening and closing alternate the
			// two.
			if (spectrumsOnPause) {
				spectrumViews[0].onResume();
				spectrumViews[1].onResume();
			} else {
				spectrumViews[0].onPause();
				spectrumViews[1].onPause();
			}
			spectrumsOnPause = !spectrumsOnPause;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
	};

	/**
	 * Implemented by the host to handle a deck's edit-BPM request.
	 */
	public interface EditBpmListener{
		void onEditBpmRequested(int deckId);
	}

	private SSCurrentTimeOnTrackListener timeTrackListener = new SSCurrentTimeOnTrackListener() {
		@Override
		public void onTimeChangedOnTrack(int deckId, int[] time) {
			// Only smartphone headers show the timecode.
			if (!isTablet) {
				headerSmartphones[deckId].setTimecode(time);
			}
		}
	};

	private OptionBarTablet.OnResetClickListener optionBarResetListener = new OptionBarTablet.OnResetClickListener() {

		@Override
		public void onResetClick(int deckId) {
			// Resets on tablets: collapse the reset control, show 0 effects and turn the deck's
			// effects off, whose callbacks then leave the count clamped at 0.
			optionBarTablets[deckId].collapseReset();
			optionBarTablets[deckId].setNumberActiveEffects(0);
			resetDeckEffects(deckId);
		}
	};

	@SuppressLint("NewApi")
	class FreezeClickListener implements OnClickListener {

		private int deckIndex;

		public FreezeClickListener(int deckIndex) {
			this.deckIndex = deckIndex;
		}

		@Override
		public void onClick(View v) {

			// Mode 1 switches to mode 2: active icon, selected background and black text, with pq
			// and edit-BPM fading to 0 and becoming unclickable. Any other mode switches back to 1
			// in the deck colour and fades both to 1.
			if (spectrumViews[deckIndex].getMode() == 1) {

				spectrumViews[deckIndex].setMode(2);
				((ImageView) freezeLayouts[deckIndex].getChildAt(0)).setImageResource(R.drawable.pro_freeze_icon_active);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					freezeLayouts[deckIndex].setBackgroundDrawable(freezeDrawables[deckIndex]);
				} else {
					freezeLayouts[deckIndex].setBackground(freezeDrawables[deckIndex]);
				}

				((TextView) freezeLayouts[deckIndex].getChildAt(1)).setTextColor(resources.getColor(R.color.renvoza_black));
				// Running fades are cancelled first so the new target is not overwritten by an
				// earlier fade.
				if (pqAlphaAnimators[deckIndex].isRunning()) {
					pqAlphaAnimators[deckIndex].cancel();
					editBpmAnimators[deckIndex].cancel();
				}

				pqAlphaAnimators[deckIndex].setFloatValues(0f);
				pqAlphaAnimators[deckIndex].start();
				pqOptionLayouts[deckIndex].setClickable(false);
				editBpmAnimators[deckIndex].setFloatValues(0f);
				editBpmAnimators[deckIndex].start();
				editBpmLayouts[deckIndex].setClickable(false);
			} else {

				spectrumViews[deckIndex].setMode(1);
				((TextView) freezeLayouts[deckIndex].getChildAt(1)).setTextColor(deckColors[deckIndex]);

				if (deckIndex == 0) {
					((ImageView) freezeLayouts[deckIndex].getChildAt(0)).setImageResource(R.drawable.pro_freeze_icon_a);
				} else {
					((ImageView) freezeLayouts[deckIndex].getChildAt(0)).setImageResource(R.drawable.pro_freeze_icon_b);
				}

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					freezeLayouts[deckIndex].setBackgroundDrawable(resources.getDrawable(R.drawable.spectrum_options_selector));
				} else {
					freezeLayouts[deckIndex].setBackground(resources.getDrawable(R.drawable.spectrum_options_selector));
				}

				if (pqAlphaAnimators[deckIndex].isRunning()) {
					pqAlphaAnimators[deckIndex].cancel();
					editBpmAnimators[deckIndex].cancel();
				}

				pqAlphaAnimators[deckIndex].setFloatValues(1f);
				pqAlphaAnimators[deckIndex].start();
				pqOptionLayouts[deckIndex].setClickable(true);
				editBpmAnimators[deckIndex].setFloatValues(1f);
				editBpmAnimators[deckIndex].start();
				editBpmLayouts[deckIndex].setClickable(true);
			}
		}
	}
}
