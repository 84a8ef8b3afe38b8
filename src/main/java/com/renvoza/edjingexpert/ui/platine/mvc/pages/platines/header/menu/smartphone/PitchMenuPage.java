/*
 * Builds the pitch menu for one deck, with a lock toggle, a pitch-bend button, a pitch slider and
 * a floating label that shows the BPM difference. Slider moves go through sliderToPitch to the
 * deck controller. Pitch changes from the sound system go back through pitchToSlider to the slider
 * on the UI thread. Holding either side of the bend button starts a repeating PitchStepRunnable
 * that nudges the pitch away from a saved basePitch, and releasing it restores that pitch.
 * Sound-system observers and the pitch-range broadcast receiver are registered in onShow and
 * removed in onHide, so callbacks only arrive while the page is shown.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSContinuousSynchronisationObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPitchObserver;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.Selector;
import com.renvoza.edjingexpert.ui.platine.customviews.HorizontalSliderViewPro;
import com.renvoza.edjingexpert.ui.platine.customviews.PitchBendButton;

public class PitchMenuPage extends AbstractMenuPage implements
		HorizontalSliderViewPro.OnSliderValueChangeListener, PitchBendButton.PitchBendButtonListener,
		HorizontalSliderViewPro.OnSelectorPressedListener, SSPitchObserver.State,
		SSAnalyseObserver, SSContinuousSynchronisationObserver {

	/**
	 * Pitch added or removed per bend step. At one step every 300 ms this is about 0.111 per
	 * second, so bending from 1.0 to the 1.3 edge of the default range takes about 9 steps, or 2.7
	 * s.
	 */
	private static final float PITCH_BEND_RATE = 0.03333333f;

	/**
	 * Keeps the BPM-difference label beside the slider thumb: it moves the label's X to the
	 * slider's left edge plus the thumb position, minus the label width and the vignette padding.
	 */
	public class PitchSliderPositionListener implements HorizontalSliderViewPro.OnPositionThumbChangeListener {

		@Override
		public void onPositionThumbChanged(float newPosition) {
			pitchDiffText.setX(
					pitchSlider.getLeft() - pitchDiffText.getMeasuredWidth() - vignettePadding
							+ newPosition);
		}

	}

	/**
	 * Handler created on the constructing thread; it runs the bend steps there, one after another.
	 */
	private Handler handler = new Handler();
	private PitchStepRunnable pitchStepRunnable = new PitchStepRunnable();
	/**
	 * bendingUp and bendingDown are set while the matching side of the bend button is held, and
	 * PitchStepRunnable reads them to decide whether to take another step.
	 */
	private boolean bendingUp = false;
	private boolean bendingDown = false;
	/**
	 * Pitch captured when a bend starts and restored on release; pitchOffset is the bend added on
	 * top of it and is 0 whenever no bend is in progress.
	 */
	private float basePitch;
	private float pitchOffset;
	private SharedPreferences preferences;
	PitchToggleListener toggleListener;

	// Pitch Variation
	private float pitchVariation;
	/**
	 * Receives a new range while the page is shown and redraws the slider so the same deck pitch
	 * sits at its new relative position, falling back to 0.3 when the intent has no extra.
	 */
	private BroadcastReceiver variationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			pitchVariation = pIntent.getFloatExtra("Build_Key.PITCH_VARIATION", 0.3f);
			pitchSlider.updatePitchValue(pitchToSlider(deckController.getPitch()), false);
		}
	};

	// Animator
	private ObjectAnimator diffAnimator;
	private TextView pitchDiffText;
	private int vignettePadding;

	private HorizontalSliderViewPro pitchSlider;
	private PitchBendButton pitchBendButton;
	private FrameLayout lockContainer;
	private ImageView pitchToggleButton;
	private Drawable lockedDrawable;
	private Drawable unlockedDrawable;

	private SSDeckController deckController;
	private SSTurntableController turntableController;
	private boolean locked;

	public PitchMenuPage(Context ctx, int deckId) {
		super("MenuPitch", ctx, deckId);

		deckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
		turntableController = SSTurntable.getInstance().getTurntableControllers().get(0);

		toggleListener = new PitchToggleListener();
		basePitch = 1;
		pitchOffset = 0;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		pitchDiffText = (TextView) pageView.findViewById(R.id.diff_pitch);
		vignettePadding =
				pageView.getResources().getDimensionPixelOffset(R.dimen.paddingVignetteWithIndicator);

		// Fades the label's alpha over 150 ms. The start and end values are replaced on every
		// press and release in onSelectorPressed.
		diffAnimator = ObjectAnimator.ofFloat(pitchDiffText, "alpha", 0f);
		diffAnimator.setInterpolator(new LinearInterpolator());
		diffAnimator.setDuration(150);
		diffAnimator.addListener(new PitchAnimationEndListener());

		// Configure pitch slider
		pitchSlider = (HorizontalSliderViewPro) pageView.findViewById(R.id.pitchSliderView);
		pitchVariation =
				preferences.getFloat(context.getString(R.string.prefKeyManagePitchInterval), 0.3f);
		pitchSlider.setSliderValue(pitchToSlider(deckController.getPitch()));
		pitchSlider.setOnSliderValueChangeListener(this);
		pitchSlider.setOnSelectorPressedListener(this);
		pitchSlider.setOnPositionThumbChangeListener(new PitchSliderPositionListener());

		// Configure bend button
		pitchBendButton = (PitchBendButton) pageView.findViewById(R.id.pitchBendButton);
		pitchBendButton.setOnPitchBendButtonListener(this);

		pitchToggleButton = (ImageView) pageView.findViewById(R.id.pitchToggleButton);
		lockContainer = (FrameLayout) pageView.findViewById(R.id.containerImageLock);

		// Flips the lock and sets pitch mode 2 when locked or 1 when unlocked. It uses the
		// drawables assigned further down, which are set by the time a click can arrive.
		lockContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				locked = !locked;
				if (locked) {
					deckController.setPitchMode(2);
					pitchToggleButton.setImageDrawable(lockedDrawable);
				} else {
					deckController.setPitchMode(1);
					pitchToggleButton.setImageDrawable(unlockedDrawable);
				}
			}
		});

		// Initialize drawable
		Resources resources = pageView.getResources();
		unlockedDrawable = resources.getDrawable(R.drawable.pro_unlocked);
		// Deck 1 gets its own locked icon and its own bend-button and slider colors; every other
		// deck keeps the layout colors and gets the deck-A locked icon.
		if (deckIndex == 1) {
			lockedDrawable = resources.getDrawable(R.drawable.pro_locked_b);
			int pitchBendBackgroundInactive = resources.getColor(R.color.pitchBendForegroundInactiveB);
			int pitchBendBackgroundActive = resources.getColor(R.color.pitchBendForegroundActiveB);
			int pitchBendBackgroundPressed = resources.getColor(R.color.pitchBendBackgroundPressedB);
			int centerLineHovered = resources.getColor(R.color.pitchsliderColorCenterLineHoveredB);
			pitchBendButton.setColorBackgroundPressed(pitchBendBackgroundPressed);
			pitchBendButton.setColorForegroundActive(pitchBendBackgroundActive);
			pitchBendButton.setColorForegroundInactive(pitchBendBackgroundInactive);
			pitchSlider.setColorCenterLineHovered(centerLineHovered);
			pitchToggleButton.setImageDrawable(unlockedDrawable);
		} else {
			lockedDrawable = resources.getDrawable(R.drawable.pro_locked_a);
		}

		// The starting icon and the locked flag follow the deck's current pitch mode rather than a
		// default, so the page matches a lock set earlier.
		if (deckController.getPitchMode() == 2) {
			pitchToggleButton.setImageDrawable(lockedDrawable);
			locked = true;
		} else {
			pitchToggleButton.setImageDrawable(unlockedDrawable);
			locked = false;
		}
	}

	private float pitchVariationFromPitchSliderMin() {
		return 1 - pitchVariation;
	}

	private float pitchVariationFromPitchSliderMax() {
		return 1 + pitchVariation;
	}

	/**
	 * Maps a pitch onto 0..1 across the range [1 - pitchVariation, 1 + pitchVariation], clamping
	 * values outside it. With variation 0.3, a pitch of 1.0 gives (1.0 - 0.7) / 0.6 = 0.5, and a
	 * pitch of 1.5 gives 1.33, which is clamped to 1.
	 */
	private float pitchToSlider(float pitch) {
		final float lo = pitchVariationFromPitchSliderMin();
		final float sliderVal = Math.max((pitch - lo) / (pitchVariation * 2.0f), 0.0f);
		return Math.min(sliderVal, 1.0f);
	}

	/**
	 * Inverse of pitchToSlider, clamped to the same range. With variation 0.3, a slider value of
	 * 0.25 gives 0.7 + 0.25 * 0.6 = 0.85.
	 */
	private float sliderToPitch(float sliderValue) {
		final float lo = pitchVariationFromPitchSliderMin();
		final float unormalizedPitch = Math.max(lo + sliderValue * (2.0f * pitchVariation), pitchVariationFromPitchSliderMin());
		return Math.min(unormalizedPitch, pitchVariationFromPitchSliderMax());
	}

	/**
	 * Each run adds or removes one step and reschedules itself after 300 ms, stopping once the
	 * held flag is cleared or the pitch reaches the range edge. The bound is checked before the
	 * step, so the last step can end past the edge by less than one step: from 1.28 it goes to
	 * 1.313.
	 */
	class PitchStepRunnable implements Runnable {

		@Override
		public void run() {
			if (bendingUp && basePitch + pitchOffset < 1 + pitchVariation) {
				pitchOffset += PITCH_BEND_RATE;
				deckController.setPitch(basePitch + pitchOffset);
				handler.postDelayed(this, 300);
			} else if (bendingDown && basePitch + pitchOffset > 1 - pitchVariation) {
				pitchOffset -= PITCH_BEND_RATE;
				deckController.setPitch(basePitch + pitchOffset);
				handler.postDelayed(this, 300);
			}
		}
	}

	private class PitchToggleListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				deckController.setPitchMode(2);
			} else {
				deckController.setPitchMode(1);
			}
		}
	}

	@Override
	public void onSliderValueChanged(float newValue) {
		final float pitchToSet = sliderToPitch(newValue);
		deckController.setPitch(pitchToSet);

		String pitchText;
		if (pitchToSet >= 1) {
			pitchText = "+";
		} else {
			pitchText = "";
		}
		float pitchDiff = (pitchToSet - 1) * deckController.getBpm();
		String pitchRounded = String.format("%.1f", pitchDiff);
		pitchText += pitchRounded;

		pitchDiffText.setText(pitchText);
	}

	@Override
	public void onSelectorPressed(Selector pSelector) {
		// Any running fade is ended first so the new fade starts from a known state. On press the
		// label is made visible and faded in; on release it is faded out, and
		// PitchAnimationEndListener hides it at the end.
		if (pSelector.isPressed()) {
			if (diffAnimator.isRunning()) {
				diffAnimator.end();
			}

			pitchDiffText.setVisibility(View.VISIBLE);
			diffAnimator.setFloatValues(0, 1);
			diffAnimator.start();
		} else {
			if (diffAnimator.isRunning()) {
				diffAnimator.end();
			}

			diffAnimator.setFloatValues(1, 0);
			diffAnimator.start();
		}
	}

	@Override
	public void onLeftPressedChanged(boolean isLeftPressed) {
		// On press the current pitch is saved and any pending step is cancelled before posting, so
		// only one step chain runs at a time. On release the bend is dropped and the saved pitch
		// is restored, even if the pitch was changed in the meantime.
		if (isLeftPressed) {
			bendingDown = true;
			basePitch = deckController.getPitch();
			handler.removeCallbacks(pitchStepRunnable);
			handler.post(pitchStepRunnable);
		} else {
			bendingDown = false;
			pitchOffset = 0;
			deckController.setPitch(basePitch);
		}
	}

	@Override
	public void onRightPressedChanged(boolean isRightPressed) {
		if (isRightPressed) {
			bendingUp = true;
			basePitch = deckController.getPitch();
			handler.removeCallbacks(pitchStepRunnable);
			handler.post(pitchStepRunnable);
		} else {
			bendingUp = false;
			pitchOffset = 0;
			deckController.setPitch(basePitch);
		}
	}

	@Override
	public void layoutContent(int l, int t, int r, int b) {
		super.layoutContent(l, t, r, b);
		int rightPosition = l + lockContainer.getMeasuredWidth();
		lockContainer.layout(l, t + lockContainer.getPaddingTop(), rightPosition,
				b - lockContainer.getPaddingBottom());

		int tempPosition = rightPosition;
		rightPosition = tempPosition + pitchBendButton.getMeasuredWidth();
		pitchBendButton.layout(tempPosition, t + pitchBendButton.getPaddingTop(), rightPosition,
				b - pitchBendButton.getPaddingBottom());

		tempPosition = rightPosition;
		rightPosition = tempPosition + pitchSlider.getMeasuredWidth();
		pitchSlider.layout(tempPosition, t + pitchSlider.getPaddingTop(), rightPosition,
				b - pitchSlider.getPaddingBottom());

		// Layout diffpitch
		pitchDiffText.layout(
				pitchSlider.getLeft() - pitchDiffText.getMeasuredWidth()
						- pitchDiffText.getPaddingRight(),
				t + pitchDiffText.getPaddingTop(),
				pitchSlider.getLeft() - pitchDiffText.getPaddingRight(),
				b - pitchDiffText.getPaddingBottom());
	}

	@Override
	public void measureContent(int w, int h) {
		super.measureContent(w, h);
		pitchSlider = (HorizontalSliderViewPro) pageView.findViewById(R.id.pitchSliderView);
		pitchBendButton = (PitchBendButton) pageView.findViewById(R.id.pitchBendButton);
		lockContainer = (FrameLayout) pageView.findViewById(R.id.containerImageLock);

		int newSize = (int) (pageView.getMeasuredWidth() * 0.5f);

		int finalWidth = View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.EXACTLY);
		int finalHeight =
				View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight() - pitchSlider.getPaddingTop()
						- pitchSlider.getPaddingBottom(), View.MeasureSpec.EXACTLY);

		pitchSlider.measure(finalWidth, finalHeight);

		newSize = (int) (pageView.getMeasuredWidth() * 0.25f);

		finalWidth = View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.EXACTLY);
		finalHeight =
				View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight()
						- pitchBendButton.getPaddingTop() - pitchBendButton.getPaddingBottom(),
						View.MeasureSpec.EXACTLY);

		pitchBendButton.measure(finalWidth, finalHeight);

		newSize = (int) (pageView.getMeasuredWidth() * 0.25f);

		finalWidth = View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.EXACTLY);
		finalHeight =
				View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight()
						- lockContainer.getPaddingTop() - lockContainer.getPaddingBottom(),
						View.MeasureSpec.EXACTLY);

		lockContainer.measure(finalWidth, finalHeight);

		newSize = (int) (pageView.getMeasuredWidth() * 0.15f);

		finalWidth = View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.EXACTLY);
		finalHeight =
				View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight()
						- pitchDiffText.getPaddingTop() - pitchDiffText.getPaddingBottom(),
						View.MeasureSpec.EXACTLY);

		pitchDiffText.measure(finalWidth, finalHeight);

	}

	@Override
	public void onShow() {
		super.onShow();
		// Starts listening for pitch, analysis and sync events, and reloads the saved range in
		// case it changed while the page was hidden.
		deckController.getSSDeckControllerCallbackManager().addPitchStateObserver(this);
		deckController.getSSDeckControllerCallbackManager().addAnalyseObserver(this);
		turntableController.getSSTurntableControllerCallbackManager()
				.addContinuousSynchronisationObserver(this);

		// Pitch variation
		pitchVariation =
				preferences.getFloat(context.getString(R.string.prefKeyManagePitchInterval), 0.3f);
		pitchSlider.updatePitchValue(pitchToSlider(deckController.getPitch()), false);

		final IntentFilter filter = new IntentFilter("Build_Key.NEW_PITCH_VARIATION");
		LocalBroadcastManager.getInstance(context).registerReceiver(variationReceiver, filter);
	}

	@Override
	public void onHide() {
		// Undoes every registration made in onShow before the superclass runs its own hide logic.
		deckController.getSSDeckControllerCallbackManager().removeAnalyseObserver(this);
		deckController.getSSDeckControllerCallbackManager().removePitchStateObserver(this);
		final SSTurntableController turntableController = SSTurntable.getInstance()
				.getTurntableControllers().get(0);
		turntableController.getSSTurntableControllerCallbackManager()
				.removeContinuousSynchronisationObserver(this);

		LocalBroadcastManager.getInstance(context).unregisterReceiver(variationReceiver);
		super.onHide();
	}

	@Override
	public int getLayoutId() {
		return R.layout.platine_composant_menu_pitch;
	}

	@Override
	public void onSaveState(Bundle argBundle) {

	}

	@Override
	public void onRestoreState(Bundle argBundle) {

	}

	@Override
	public void onComputationStarted(SSDeckController deckController) {
		basePitch = 1;
		pitchOffset = 0;
	}

	@Override
	public void onComputationComplete(float bpm, int status,
			SSDeckController deckController) {

	}

	@Override
	public void onContinuousSynchronisationStatusChanged(final boolean pIsSync,
			int deckId, SSTurntableController turntableController) {
		// The slider is only redrawn for this deck and only when no bend is in progress. It is
		// posted through runOnUiThread so the view is touched on the UI thread, which requires the
		// slider's context to be an Activity.
		if (deckId == deckController.getDeckId() && pitchOffset == 0) {
			// Update the slider on the UI thread
			Activity activity = (Activity) pitchSlider.getContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pitchSlider
							.updatePitchValue(pitchToSlider(deckController.getPitch()), false);
				}
			});
		}
	}

	@Override
	public void onContinuousSynchronisationFailedForSlaveId(int deckId,
			SSTurntableController pTurntableController) {

	}

	@Override
	public void onPitchChanged(final float pitch, SSDeckController controller) {
		// Matches the controller's deck id against deckIndex and posts the slider update to the UI
		// thread, without firing the slider's change listener.
		if (controller.getDeckId() == deckIndex) {
			Activity activity = (Activity) pitchSlider.getContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pitchSlider.updatePitchValue(pitchToSlider(pitch), false);
				}
			});
		}
	}

	/**
	 * Tells the fade-in from the fade-out by counting animation ends, since each fade ends exactly
	 * once. The first end, the fade-in, flips the flag to true and keeps the label; the next end,
	 * the fade-out, flips it back and hides the label. This relies on presses and releases
	 * alternating.
	 */
	private class PitchAnimationEndListener extends AnimatorListenerAdapter {

		private boolean toggled = false;

		@Override
		public void onAnimationEnd(Animator animation) {
			toggled ^= true;
			if (!toggled) {
				pitchDiffText.setVisibility(View.GONE);
			}
		}

	}
}
