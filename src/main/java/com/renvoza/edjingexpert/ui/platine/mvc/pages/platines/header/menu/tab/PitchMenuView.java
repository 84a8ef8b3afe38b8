/*
 * Shows the pitch strip for one deck. While the deck's track analysis runs, a loading layout fills
 * the view; once analysis is complete, it is replaced by a slider, a bend button, a pro-mode lock
 * toggle and a BPM-difference label. The slider maps positions 0 to 1 onto pitch rates from 1
 * minus the variation to 1 plus the variation, and writes the rate to the deck controller. Engine
 * callbacks (pitch, analysis, continuous sync) and a local broadcast that changes the variation
 * move the thumb back to the engine's pitch. Bend presses store the current pitch as a base and
 * step an offset on the handler until release restores the base. Observers are added on attach and
 * removed on detach, and measure and layout place the children by fixed shares of the width.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSContinuousSynchronisationObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPitchObserver;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableControllerCallbackManager;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.Selector;
import com.renvoza.edjingexpert.ui.platine.customviews.CustomProgressBar;
import com.renvoza.edjingexpert.ui.platine.customviews.HorizontalSliderViewPro;
import com.renvoza.edjingexpert.ui.platine.customviews.PitchBendButton;

/**
 * The view registers itself as a pitch-state observer, an analysis observer and a continuous-sync
 * observer, and removes that same instance on detach.
 */
public class PitchMenuView extends RelativeLayout implements SSPitchObserver, SSContinuousSynchronisationObserver, SSAnalyseObserver, SSPitchObserver.State {

    /**
     * Read from the PitchMenuView styleable before anything else. It picks the deck controller,
     * the progress bar colour and the colour branch in inflatePitchView, and it filters
     * onPitchChanged.
     */
    protected int deckId = 0;
    private SSDeckController deckController;
    private SSDeckControllerCallbackManager deckCallbackManager;
    private SSTurntableControllerCallbackManager turntableCallbackManager;

    // views
    private boolean proModeEnabled;
    private TextView pitchDiffText;
    private HorizontalSliderViewPro pitchSlider;
    private LinearLayout loadingContainer;
    private ImageView pitchToggleButton;
    private Drawable lockedDrawable, unlockedDrawable;
    private int indicatorPadding;
    private PitchBendButton pitchBendButton;
    private FrameLayout lockContainer;
    private View inflatedView;
    private ObjectAnimator alphaAnimator;

    /**
     * Created during construction, so it posts to that thread's looper; PitchRepeater is run
     * through it.
     */
    private Handler handler = new Handler();
    /**
     * Pitch captured when a bend button goes down and restored on release; pitchOffset is the
     * amount stepped on top of it.
     */
    private float basePitch;
    /**
     * A non-zero offset marks a bend in progress, and onContinuousSynchronisationStatusChanged
     * skips the slider update while it is set.
     */
    private float pitchOffset;
    /**
     * Half-width of the pitch range around 1.0; with 0.3 the slider covers rates 0.7 to 1.3.
     */
    private float pitchVariation;
    private boolean pitchUpHeld = false, pitchDownHeld = false;
    private PitchRepeater pitchRepeater = new PitchRepeater();

    public PitchMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    /**
     * Maps a rate onto 0 to 1 and clamps it. With variation 0.3, pitch 1.15 gives (1.15 - 0.7) /
     * 0.6 = 0.75, and pitch 1.0 gives 0.5. With variation 0 the division gives infinity, which
     * clamps to 0 or 1, or NaN at pitch 1.0, which passes through Math.min and Math.max.
     */
    private float toSliderPosition(float pitch) {
        return Math.min(Math.max((pitch - (1.0f - pitchVariation)) / (2 * pitchVariation), 0.0f), 1.0f);
    }

    /**
     * Inverse of toSliderPosition, clamped to the range. With variation 0.3, position 0.75 gives
     * 0.7 + 0.75 * 0.6 = 1.15, and position 1.2 is held at 1.3.
     */
    private float toPitchRate(float position) {
        return Math.min(
                Math.max(1.0f - pitchVariation + position * (2 * pitchVariation), 1.0f - pitchVariation),
                1.0f + pitchVariation
        );
    }

    private BroadcastReceiver variationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to 0.3 when the broadcast carries no variation extra.
            pitchVariation = intent.getFloatExtra("Build_Key.PITCH_VARIATION", 0.3f);

            // The same pitch maps to a new slider position once the range changes, so the thumb is
            // repositioned without moving the pitch. The receiver is only registered once the
            // pitch view is inflated, so pitchSlider is set by then.
            pitchSlider.updatePitchValue(toSliderPosition(deckController.getPitch()), false);
        }
    };

    /**
     * The order matters: deckId must be read first, because it selects the controller, and the
     * controller must exist before analysis state is checked.
     */
    protected void initFromAttributes(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.getTheme().obtainStyledAttributes(attrs,
                com.renvoza.edjingexpert.R.styleable.PitchMenuView, 0, 0);
        try {
            // The deck id selects the deck controller below and filters pitch callbacks.
            deckId = typedArray.getInt(0, 0);
        } finally {
            typedArray.recycle();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Uses the stored pitch interval, or 0.3 when none is saved; later changes arrive through
        // variationReceiver.
        pitchVariation = preferences.getFloat(ctx.getString(R.string.prefKeyManagePitchInterval), 0.3f);
        // Takes the first controller for this deck id; get(0) throws IndexOutOfBoundsException if
        // the list is empty.
        deckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
        deckCallbackManager = deckController.getSSDeckControllerCallbackManager();
        // Continuous-sync callbacks come only from the first turntable controller, whatever the
        // deck id.
        turntableCallbackManager = SSTurntable.getInstance().getTurntableControllers().get(0)
                .getSSTurntableControllerCallbackManager();
        // Starts with no bend in progress: the base is the neutral rate 1.0 and the offset is
        // zero.
        basePitch = 1.0f;
        pitchOffset = 0;
        // The pitch controls are built once analysis completes (onComputationComplete), or here when
        // it already has. Until then, a loading layout fills the view.
        showLoadingView();
        if (deckController.isComputationComplete()) {
            inflatePitchView();
        }
    }

    /**
     * View.inflate with this view as root attaches the layout and returns this view, so
     * inflatedView is the view itself and removeAllViews clears the previous layout. Deck 0 gets
     * an orange progress bar; any other deck gets a white one.
     */
    public void showLoadingView() {
        if (inflatedView != null) {
            removeAllViews();
        }
        inflatedView = inflate(getContext(), R.layout.waiting_loading_menu, this);
        loadingContainer = inflatedView.findViewById(R.id.container);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.container_header_background));
        int color = deckId == 0 ? inflatedView.getResources().getColor(R.color.application_orange_color)
                : inflatedView.getResources().getColor(R.color.renvoza_white);
        CustomProgressBar progressBar = inflatedView.findViewById(R.id.progress_bar_loading);
        progressBar.setBarColor(color);
        progressBar.start();
    }

    /**
     * Rebuilds the pitch controls from scratch. It can run from the constructor and again from
     * onComputationComplete. The slider and lock icon are read from the controller's current pitch
     * and mode, so re-inflating never resets the engine.
     */
    private void inflatePitchView() {
        if (inflatedView != null) {
            removeAllViews();
        }
        // inflate layout
        inflatedView = inflate(getContext(), R.layout.platine_composant_menu_pitch, this);
        pitchDiffText = inflatedView.findViewById(R.id.diff_pitch);
        // A single target value animates from the current alpha. SelectorPressListener replaces
        // the start and end values before each run.
        alphaAnimator = ObjectAnimator.ofFloat(pitchDiffText, "alpha", 0);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.setDuration(150);
        alphaAnimator.addListener(new HideTextAnimatorListener());
        // Extra offset subtracted when ThumbPositionListener positions the label.
        indicatorPadding = inflatedView.getResources().getDimensionPixelOffset(R.dimen.paddingVignetteWithIndicator);
        pitchSlider = inflatedView.findViewById(R.id.pitchSliderView);
        pitchSlider.updatePitchValue(toSliderPosition(deckController.getPitch()), false);
        pitchSlider.setOnSliderValueChangeListener(new SliderValueListener(deckId));
        pitchSlider.setOnSelectorPressedListener(new SelectorPressListener());
        pitchSlider.setOnPositionThumbChangeListener(new ThumbPositionListener());
        pitchBendButton = inflatedView.findViewById(R.id.pitchBendButton);
        pitchBendButton.setOnPitchBendButtonListener(new PitchBendListener());
        pitchToggleButton = inflatedView.findViewById(R.id.pitchToggleButton);
        lockContainer = inflatedView.findViewById(R.id.containerImageLock);
        // Each click flips the mode between 2 (locked icon) and 1 (unlocked icon) and sends it to
        // the controller.
        lockContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                proModeEnabled = !proModeEnabled;
                if (proModeEnabled) {
                    deckController.setPitchMode(2);
                    pitchToggleButton.setImageDrawable(lockedDrawable);
                } else {
                    deckController.setPitchMode(1);
                    pitchToggleButton.setImageDrawable(unlockedDrawable);
                }
            }
        });

        Resources res = inflatedView.getResources();
        // The unlocked icon is shared; only the locked icon differs per deck.
        unlockedDrawable = res.getDrawable(R.drawable.pro_unlocked);
        // This branch applies the colours for deck 1 and repeats the slider setup with the same
        // deck id.
        if (deckId == 1) {
            lockedDrawable = res.getDrawable(R.drawable.pro_locked_b);
            pitchToggleButton.setImageDrawable(unlockedDrawable);
            pitchSlider.setOnSliderValueChangeListener(new SliderValueListener(1));
            pitchSlider.updatePitchValue(toSliderPosition(deckController.getPitch()), false);
            pitchSlider.setOnSelectorPressedListener(new SelectorPressListener());
            int bendInactiveColor = res.getColor(R.color.pitchBendForegroundInactiveB);
            int bendActiveColor = res.getColor(R.color.pitchBendForegroundActiveB);
            int bendBgColor = res.getColor(R.color.pitchBendBackgroundPressedB);
            int bendLineColor = res.getColor(R.color.pitchsliderColorCenterLineHoveredB);
            pitchBendButton.setColorBackgroundPressed(bendBgColor);
            pitchBendButton.setColorForegroundActive(bendActiveColor);
            pitchBendButton.setColorForegroundInactive(bendInactiveColor);
            pitchSlider.setColorCenterLineHovered(bendLineColor);
        } else {
            lockedDrawable = res.getDrawable(R.drawable.pro_locked_a);
        }

        // set state toggle button
        if (deckController.getPitchMode() == 2) {
            pitchToggleButton.setImageDrawable(lockedDrawable);
            proModeEnabled = true;
        } else {
            pitchToggleButton.setImageDrawable(unlockedDrawable);
            proModeEnabled = false;
        }

        registerVariationReceiver();
    }

    /**
     * Unregistering first means calls from both inflatePitchView and onAttachedToWindow never
     * leave the receiver registered twice.
     */
    private void registerVariationReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
        manager.unregisterReceiver(variationReceiver);
        manager.registerReceiver(variationReceiver,
                new IntentFilter("Build_Key.NEW_PITCH_VARIATION"));
    }

    /**
     * Observers are added on every attach, and the receiver only once the slider exists, because
     * the receiver dereferences pitchSlider.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        turntableCallbackManager.addContinuousSynchronisationObserver(this);
        deckCallbackManager.addPitchStateObserver(this);
        deckCallbackManager.addAnalyseObserver(this);
        if (pitchSlider != null) {
            registerVariationReceiver();
        }
    }

    /**
     * The reported bpm and status are ignored; the label later reads the BPM from the controller
     * on each slider change.
     */
    @Override
    public void onComputationComplete(float bpm, int status, SSDeckController deckController) {
        inflatePitchView();
    }

    /**
     * A new analysis clears any bend state, so a release after this restores 1.0 rather than the
     * old base.
     */
    @Override
    public void onComputationStarted(SSDeckController deckController) {
        basePitch = 1.0f;
        pitchOffset = 0;
    }

    /**
     * from continuous synchronization manager
     */

    @Override
    public void onContinuousSynchronisationFailedForSlaveId(int slaveDeckId, SSTurntableController turntableController) {
    }

    @Override
    public void onContinuousSynchronisationStatusChanged(boolean active, int masterDeckId, SSTurntableController turntableController) {
        // Acts only when this deck is the master and no bend offset is applied. It moves the thumb
        // to the controller's pitch, whether sync turned on or off.
        if (pitchSlider != null && deckController.getDeckId() == masterDeckId && pitchOffset == 0) {
            if (pitchSlider != null) {
                pitchSlider.updatePitchValue(toSliderPosition(deckController.getPitch()), false);
            }
        }
    }

    /**
     * Mirrors onAttachedToWindow: both observer registrations and the receiver are removed before
     * the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        turntableCallbackManager.removeContinuousSynchronisationObserver(this);
        deckCallbackManager.removePitchStateObserver(this);
        deckCallbackManager.removeAnalyseObserver(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(variationReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Places the children left to right from the widths set in onMeasure. With a 400 px view, the
     * lock container spans -6 to 94, the bend button 94 to 194 and the slider 194 to 394.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (deckController.isComputationComplete()) {
            int start = r;
            if (lockContainer != null) {
                // the lock container is shifted 6px past the left edge
                start = lockContainer.getMeasuredWidth() - 6;
                lockContainer.layout(-6, lockContainer.getPaddingTop(),
                        start, b - t - lockContainer.getPaddingBottom());
            }
            if (pitchBendButton != null) {
                // b - t is the view's own height, so each child fills it minus its own top and
                // bottom padding.
                pitchBendButton.layout(start, pitchBendButton.getPaddingTop(),
                        start + pitchBendButton.getMeasuredWidth(), b - t - pitchBendButton.getPaddingBottom());
                start = start + pitchBendButton.getMeasuredWidth();
            }
            if (pitchSlider != null) {
                pitchSlider.layout(start, pitchSlider.getPaddingTop(),
                        start + pitchSlider.getMeasuredWidth(), b - t - pitchSlider.getPaddingBottom());
            }
            if(pitchDiffText != null && pitchSlider != null) {
                // The label's right edge sits at the slider's left edge minus the label's right
                // padding; ThumbPositionListener later moves it with setX.
                pitchDiffText.layout(pitchSlider.getLeft() - pitchDiffText.getMeasuredWidth() - pitchDiffText.getPaddingRight(),
                        pitchDiffText.getPaddingTop(),
                        pitchSlider.getLeft() - pitchDiffText.getPaddingRight(),
                        b - t - pitchDiffText.getPaddingBottom());
            }
        } else {
            // While analysis runs, the loading container fills the full height at its measured
            // width.
            loadingContainer.layout(0, 0, loadingContainer.getMeasuredWidth(), b);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After super.onMeasure, the children are re-measured to shares of the view's width:
        // slider 50%, bend button 25%, lock container 25% and label 15%. With 400 px, these are
        // 200, 100, 100 and 60 px.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (deckController.isComputationComplete()) {
            // These lookups also refresh the fields. If analysis has finished but the pitch layout
            // is not yet inflated, they return null from the loading layout, hence the null checks
            // below.
            pitchSlider = inflatedView.findViewById(R.id.pitchSliderView);
            pitchBendButton = inflatedView.findViewById(R.id.pitchBendButton);
            lockContainer = inflatedView.findViewById(R.id.containerImageLock);
            if (pitchSlider != null) {
                int targetWidth = (int) (inflatedView.getMeasuredWidth() * 0.5f);
                int widthMeasure = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
                int targetheight = inflatedView.getMeasuredHeight() - pitchSlider.getPaddingTop() - pitchSlider.getPaddingBottom();
                int heightMeasure = MeasureSpec.makeMeasureSpec(targetheight, MeasureSpec.EXACTLY);
                pitchSlider.measure(widthMeasure, heightMeasure);
            }
            if (pitchBendButton != null) {
                int targetWidth = (int) (inflatedView.getMeasuredWidth() * 0.25f);
                int widthMeasure = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
                int targetheight = inflatedView.getMeasuredHeight() - pitchBendButton.getPaddingTop() - pitchBendButton.getPaddingBottom();
                int heightMeasure = MeasureSpec.makeMeasureSpec(targetheight, MeasureSpec.EXACTLY);
                pitchBendButton.measure(widthMeasure, heightMeasure);
            }
            if (lockContainer != null) {
                int targetWidth = (int) (inflatedView.getMeasuredWidth() * 0.25f);
                int widthMeasure = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
                int targetheight = inflatedView.getMeasuredHeight() - lockContainer.getPaddingTop() - lockContainer.getPaddingBottom();
                int heightMeasure = MeasureSpec.makeMeasureSpec(targetheight, MeasureSpec.EXACTLY);
                lockContainer.measure(widthMeasure, heightMeasure);
            }
            if (pitchDiffText != null) {
                int targetWidth = (int) (inflatedView.getMeasuredWidth() * 0.15f);
                int widthMeasure = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
                int targetheight = inflatedView.getMeasuredHeight() - pitchDiffText.getPaddingTop() - pitchDiffText.getPaddingBottom();
                int heightMeasure = MeasureSpec.makeMeasureSpec(targetheight, MeasureSpec.EXACTLY);
                pitchDiffText.measure(widthMeasure, heightMeasure);
            }
        } else {
            loadingContainer.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public void onPitchChanged(float pitch, SSDeckController controller) {
        if (pitchSlider != null) {
            // Pitch callbacks arrive for every deck; only this view's deck id moves the thumb.
            if (controller.getDeckId() != deckId) {
                return;
            }
            if (pitchSlider != null) {
                pitchSlider.updatePitchValue(toSliderPosition(pitch), false);
            }
        }
    }

    // steps the pitch every 300 ms while a bend button is held, within the variation range
    class PitchRepeater implements Runnable {
        @Override
        public void run() {
            // One step is one thirtieth of a rate unit. With base 1.0 and variation 0.3, nine
            // steps take about 2.7 seconds to reach about 1.3.
            float step = 0.03333333f;
            // The bound is checked before stepping, so the last step can pass it by up to one
            // step. The runnable stops rescheduling itself once its direction is released or the
            // bound is reached.
            if (pitchUpHeld && basePitch + pitchOffset < 1.0f + pitchVariation) {
                pitchOffset += step;
                deckController.setPitch(basePitch + pitchOffset);
                handler.postDelayed(this, 300);
            } else if (pitchDownHeld && basePitch + pitchOffset > 1.0f - pitchVariation) {
                pitchOffset -= step;
                deckController.setPitch(basePitch + pitchOffset);
                handler.postDelayed(this, 300);
            }
        }
    }

    /**
     * Hides the label only on every second animation end. This matches the fade-in / fade-out
     * alternation started by SelectorPressListener for each press and release.
     */
    private class HideTextAnimatorListener extends AnimatorListenerAdapter {

        private boolean toggled = false;

        @Override
        public void onAnimationEnd(Animator animation) {
            // The first end (fade-in) leaves the label visible; the next end (fade-out) sets it
            // GONE.
            toggled = !toggled;
            if (!toggled) {
                pitchDiffText.setVisibility(GONE);
            }
        }

    }

    private class SliderValueListener implements HorizontalSliderViewPro.OnSliderValueChangeListener {
        /**
         * Side effect: constructing this listener overwrites the outer deckId field, which is
         * also used for filtering. Passing any value other than the current deck id retargets the
         * view.
         */
        public SliderValueListener(int deckId) {
            PitchMenuView.this.deckId = deckId;
        }

        @Override
        public void onSliderValueChanged(float sliderPitchPosition) {
            // Converts the slider position to a rate and applies it to the deck immediately.
            float pitch = toPitchRate(sliderPitchPosition);
            deckController.setPitch(pitch);
            String sign = "";
            if (pitch >= 1) {
                sign = "+";
            }
            // Shows the BPM change, not the rate. At 120 BPM, pitch 1.15 gives "+18.0", pitch 0.9
            // gives "-12.0", and pitch 1.0 gives "+0.0".
            float bpmDiff = deckController.getBpm() * (pitch - 1);
            // String.format uses the default locale, so the decimal separator can be a comma.
            pitchDiffText.setText(sign + String.format("%.1f", bpmDiff));
        }
    }

    /**
     * Fades the label in while the slider's selector is pressed and out when it is released.
     */
    private class SelectorPressListener implements HorizontalSliderViewPro.OnSelectorPressedListener {

        @Override
        public void onSelectorPressed(Selector selector) {
            if (selector.isPressed()) {
                // end() jumps a running fade to its final value and fires onAnimationEnd, which
                // keeps the toggle count in HideTextAnimatorListener in step.
                if (alphaAnimator.isRunning()) {
                    alphaAnimator.end();
                }
                pitchDiffText.setVisibility(VISIBLE);
                alphaAnimator.setFloatValues(0, 1);
                alphaAnimator.start();
            } else {
                if (alphaAnimator.isRunning()) {
                    alphaAnimator.end();
                }
                alphaAnimator.setFloatValues(1, 0);
                alphaAnimator.start();
            }
        }
    }

    public class ThumbPositionListener implements HorizontalSliderViewPro.OnPositionThumbChangeListener {
        @Override
        public void onPositionThumbChanged(float translationX) {
            // Keeps the label just left of the thumb. With slider left 200, label width 60,
            // padding 8 and translation 50, x is 200 - 60 - 8 + 50 = 182.
            pitchDiffText.setX((pitchSlider.getLeft() - pitchDiffText.getMeasuredWidth()) - indicatorPadding
                    + translationX);
        }
    }

    /**
     * Bends are momentary: pressing steps the pitch away from the value captured at press time,
     * and releasing snaps back to it.
     */
    private class PitchBendListener implements PitchBendButton.PitchBendButtonListener {

        @Override
        public void onLeftPressedChanged(boolean isPressed) {
            if (isPressed) {
                pitchDownHeld = true;
                // Captures the pitch at press time as the base for the offset steps.
                basePitch = deckController.getPitch();
                // Removing any pending repeater first keeps a single stepping chain, even when
                // both sides are pressed in turn.
                handler.removeCallbacks(pitchRepeater);
                handler.post(pitchRepeater);
            } else {
                pitchDownHeld = false;
                // Clearing the offset lets continuous-sync updates move the slider again.
                pitchOffset = 0;

                deckController.setPitch(basePitch);
            }
        }

        @Override
        public void onRightPressedChanged(boolean isPressed) {
            if (isPressed) {
                pitchUpHeld = true;
                basePitch = deckController.getPitch();
                handler.removeCallbacks(pitchRepeater);
                handler.post(pitchRepeater);
            } else {
                pitchUpHeld = false;
                pitchOffset = 0;

                deckController.setPitch(basePitch);
            }
        }
    }


}
