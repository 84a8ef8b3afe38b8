/*
 * Binds four sliders to one deck's equalizer low, mid and high gains and its overall gain, keeping
 * both directions in sync. Slider positions are stored inverted, as 1 minus the controller value.
 * A user drag writes 1 - value to the controller, and a controller event writes 1 - newValue back
 * to the slider. The page listens to controller events only between onShow and onHide. onShow
 * pushes the current values into the sliders, registers as equalizer and gain observer, and starts
 * the VU level animation; onHide unregisters and ends the animation.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSEqualizerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSGainObserver;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.platine.fx.EQVuView;
import com.renvoza.core.ui.platine.fx.FxItemView;
import com.renvoza.core.ui.platine.fx.SliderView;
import com.renvoza.core.util.FloatUtils;

import java.util.List;

public class EqPage extends FxItemView implements SSEqualizerObserver, SSGainObserver {

    /**
     * Created once in the constructor and reused across show and hide cycles; it drives the VU
     * view's level property from 0 to 100 each second, repeating for as long as it runs.
     */
    private ObjectAnimator levelAnimator = null;
    private LinearLayout root;
    private SliderView lowGainSlider;
    private SliderView highGainSlider;
    private EQVuView vuView;
    private SliderView gainSlider;
    private SliderView midGainSlider;
    /**
     * The first controller the sound system returns for this page's deck index; every gain read
     * and write goes through it.
     */
    private SSDeckController deckController;
    private SSDeckControllerCallbackManager callbackManager;

    @SuppressLint("NewApi")
    public EqPage(int index, Context context) {
        super("EQPage", context, index);

        // Assumes at least one controller exists for the index, since get(0) on an empty list
        // throws.
        List<SSDeckController> deckControllers =
                SSDeck.getInstance().getDeckControllersForId(index);
        deckController = deckControllers.get(0);
        callbackManager = deckController.getSSDeckControllerCallbackManager();

        root = (LinearLayout) view.findViewById(R.id.fx_eq);


        // FilterSliderListener drives the low band, ReverbSliderListener the mid band,
        // DelaySliderListener the high band and EchoSliderListener the overall gain.
        lowGainSlider = (SliderView) view.findViewById(R.id.slider_filter);
        lowGainSlider.setOnSliderValueChangeListener(new FilterSliderListener());

        midGainSlider = (SliderView) view.findViewById(R.id.slider_reverb);
        midGainSlider.setOnSliderValueChangeListener(new ReverbSliderListener());

        highGainSlider = (SliderView) view.findViewById(R.id.slider_delay);
        highGainSlider.setOnSliderValueChangeListener(new DelaySliderListener());

        gainSlider = (SliderView) view.findViewById(R.id.slider_echo);
        gainSlider.setOnSliderValueChangeListener(new EchoSliderListener());

        // The gain slider marks its zero-dB point on the same inverted scale: a controller zero
        // position of 0.7 is drawn at 0.3 on the slider.
        gainSlider.setGainDbZeroPosPercent(1f -deckController.getGainDbZeroPos());


        // At page index 1 all four sliders draw the track's zero marker in white, and the VU view
        // is told it shows deck 1. Other indices keep the defaults from the layout.
        if (this.index == 1) {
            int zeroPosColor = context.getResources().getColor(R.color.renvoza_white);

            lowGainSlider.setColorTrackZero(zeroPosColor);
            midGainSlider.setColorTrackZero(zeroPosColor);
            highGainSlider.setColorTrackZero(zeroPosColor);
            gainSlider.setColorTrackZero(zeroPosColor);
        }

        vuView = (EQVuView) view.findViewById(R.id.VU);
        if (this.index == 1) {
            vuView.setDeck(1);
        }

        levelAnimator = ObjectAnimator.ofFloat(vuView, "level", new float[] { 0f, 100f });
        levelAnimator.setDuration(1000);
        levelAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        root.layout(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        root.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Values are loaded before the observers are added, so the sliders start from the controller's
     * current state; a low gain of 0.8 puts the low slider at 0.2. Each value is applied with the
     * flag set to true, as every slider update on this page is.
     */
    @Override
    public void onShow() {
        super.onShow();
        // low gain
        lowGainSlider.setSliderValue(1f -deckController.getEqLowGain(), true);
        // mid gain
        midGainSlider.setSliderValue(1f - deckController.getEqMedGain(), true);
        // high gain
        highGainSlider.setSliderValue(1f - deckController.getEqHighGain(), true);
        // gain
        gainSlider.setSliderValue(1f - deckController.getGain(), true);

        callbackManager.addEqualizerObserver(this);
        callbackManager.addGainObserver(this);

        levelAnimator.start();
    }

    /**
     * Mirrors onShow; without the removals the controller would keep calling this page while it is
     * hidden.
     */
    @Override
    public void onHide() {
        super.onHide();

        callbackManager.removeEqualizerObserver(this);
        callbackManager.removeGainObserver(this);

        levelAnimator.end();
    }

    /**
     * Moves the high slider only when the event is for this page's deck and the slider is not
     * already at 1 - newValue within FloatUtils tolerance. A change the slider itself just caused
     * is therefore not written back to it.
     */
    @Override
    public void onEqHighGainChanged(float newValue, float preValue, SSDeckController deck) {
        if (highGainSlider != null && !FloatUtils.isApproximatelyEqual(highGainSlider.getSliderValue(),
                1f - newValue) && deck.getDeckId() == index) {
            highGainSlider.setSliderValue(1f - newValue, true);
        }
    }

    /**
     * Same guard as onEqHighGainChanged, applied to the low band and the low gain slider.
     */
    @Override
    public void onEqLowGainChanged(float newValue, float preValue, SSDeckController deck) {
        if (lowGainSlider != null && !FloatUtils.isApproximatelyEqual(lowGainSlider.getSliderValue(),
                1f - newValue) && deck.getDeckId() == index) {
            lowGainSlider.setSliderValue(1f - newValue, true);
        }
    }

    /**
     * Applies the same deck and tolerance guard to the mid band.
     */
    @Override
    public void onEqMedGainChanged(float newValue, float preValue, SSDeckController deck) {
        if (midGainSlider != null && !FloatUtils.isApproximatelyEqual(midGainSlider.getSliderValue(),
                1f - newValue) && deck.getDeckId() == index) {
            midGainSlider.setSliderValue(1f - newValue, true);
        }
    }

    /**
     * Applies the same deck and tolerance guard to the overall gain.
     */
    @Override
    public void onGainChanged(float newValue, float preValue, SSDeckController deck) {
        if (gainSlider != null && !FloatUtils.isApproximatelyEqual(gainSlider.getSliderValue(),
                1f -newValue) && deck.getDeckId() == index) {
            gainSlider.setSliderValue(1f - newValue, true);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.platine_eq_view;
    }

    /**
     * Turns a low slider position into a low-band gain of 1 - value, writing only when it differs
     * exactly from the current gain. onReset puts the band back at 0.5, which is also the slider
     * midpoint under the inversion. Drag start and end need no action.
     */
    private class FilterSliderListener implements SliderView.SliderValueListener {

        @Override
        public void onDragStart() {

        }

        @Override
        public void onValueChanged(float value) {
            if (1f - value != deckController.getEqLowGain()) {
                deckController.setEqLowGain(1f - value);
            }
        }

        @Override
        public void onDragEnd() {

        }

        @Override
        public void onReset() {
            if (0.5f != deckController.getEqLowGain()) {
                deckController.setEqLowGain(0.5f);
            }
        }
    }

    /**
     * Mid-band counterpart of FilterSliderListener, with the same inversion, exact-inequality
     * check and 0.5 reset.
     */
    private class ReverbSliderListener implements SliderView.SliderValueListener {

        @Override
        public void onDragStart() {

        }

        @Override
        public void onValueChanged(float value) {
            if (1f - value != deckController.getEqMedGain()) {
                deckController.setEqMedGain(1f - value);
            }
        }

        @Override
        public void onDragEnd() {

        }

        @Override
        public void onReset() {
            if (0.5f != deckController.getEqMedGain()) {
                deckController.setEqMedGain(0.5f);
            }
        }
    }

    /**
     * High-band counterpart of FilterSliderListener, following the same rules.
     */
    private class DelaySliderListener implements SliderView.SliderValueListener {

        @Override
        public void onDragStart() {

        }

        @Override
        public void onValueChanged(float value) {
            if (1f - value != deckController.getEqHighGain()) {
                deckController.setEqHighGain(1f - value);
            }
        }

        @Override
        public void onDragEnd() {

        }

        @Override
        public void onReset() {
            if (0.5f != deckController.getEqHighGain()) {
                deckController.setEqHighGain(0.5f);
            }
        }
    }

    /**
     * Drives the overall deck gain. Unlike the band listeners, reset returns to the controller's
     * zero-dB position rather than 0.5, matching the marker set on the gain slider in the
     * constructor.
     */
    private class EchoSliderListener implements SliderView.SliderValueListener {

        @Override
        public void onDragStart() {

        }

        @Override
        public void onValueChanged(float value) {
            if (1f - value != deckController.getGain()) {
                deckController.setGain(1f - value);
            }
        }

        @Override
        public void onDragEnd() {

        }

        @Override
        public void onReset() {
            float gainDbZeroPos = deckController.getGainDbZeroPos();
            if (gainDbZeroPos != deckController.getGain()) {
                deckController.setGain(gainDbZeroPos);
            }
        }
    }
}
