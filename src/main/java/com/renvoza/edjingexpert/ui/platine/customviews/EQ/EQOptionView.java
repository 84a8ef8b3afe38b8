/*
 * Binds one deck's volume, low, mid and high gain sliders and a VU meter to a deck controller
 * chosen from a deck id in the view's attributes. Slider fractions and controller gains are
 * mirrored as 1 minus each other in both directions: a drag sends the inverted fraction to the
 * controller, and controller callbacks send inverted gains back to the sliders. While attached,
 * the view reads the current gains into the sliders, registers as equalizer and gain observer, and
 * runs the VU animation; on detach it unregisters and cancels the animation.
 */
package com.renvoza.edjingexpert.ui.platine.customviews.EQ;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSEqualizerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSGainObserver;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.platine.fx.EQVuView;
import com.renvoza.core.util.FloatUtils;

/**
 * View to edit parameters of equalizers
 */
public class EQOptionView extends LinearLayout implements SSEqualizerObserver, SSGainObserver {

    // Commons
    private int deckId = 0;
    private SSDeckControllerCallbackManager callbackManager;
    /**
     * Set once in init; every slider listener and every gain read in onAttachedToWindow goes
     * through this one controller.
     */
    private SSDeckController deckController;

    // Views
    EQVolumeView volumeSlider;
    EQSliderView lowGainSlider;
    EQSliderView midGainSlider;
    EQSliderView highGainSlider;
    EQVuView vuMeter;

    /**
     * Drives the meter's level from 0 to 100 each second, repeating until cancelled on detach.
     */
    ObjectAnimator vuAnimator = null;

    /**
     * Default constructor
     * @param context the context of the new view
     * @param attrs the attributes bound to this view
     */
    public EQOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Init all stuff for the view
     * @param context the view's context
     * @param attrs the view's attributes
     */
    protected void init(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.EQOptionView, 0, 0);
        try {
            // Index 0 of the EQOptionView styleable; deck 0 when the attribute is absent.
            deckId = attributes.getInt(0, 0);
        } finally {
            // Recycled in finally so the typed array is returned even if reading throws.
            attributes.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root adds the layout's children to this LinearLayout, so the
        // findViewById calls below search them.
        View view = inflater.inflate(R.layout.platine_eq_view, this);

        // Uses the first controller returned for this deck id.
        deckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);
        callbackManager = deckController.getSSDeckControllerCallbackManager();

        volumeSlider = (EQVolumeView) view.findViewById(R.id.volume);
        volumeSlider.setOnSliderValueChangeListener(new EQVolumeView.OnSliderValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // A slider fraction is 0 at the top and 1 at the bottom, so the gain sent is
                // inverted: top gives 1, bottom gives 0, centre 0.5 stays 0.5.
                deckController.setGain(1F - value);
            }
        });

        lowGainSlider = (EQSliderView) view.findViewById(R.id.lowGain);
        lowGainSlider.setOnSliderValueChangeListener(new EQSliderView.OnSliderValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // Example: dragging the low slider to fraction 0.3 sets the low gain to 0.7.
                deckController.setEqLowGain(1F - value);
            }
        });
        midGainSlider = (EQSliderView) view.findViewById(R.id.midGain);
        midGainSlider.setOnSliderValueChangeListener(new EQSliderView.OnSliderValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                deckController.setEqMedGain(1F - value);
            }
        });
        highGainSlider = (EQSliderView) view.findViewById(R.id.highGain);
        highGainSlider.setOnSliderValueChangeListener(new EQSliderView.OnSliderValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                deckController.setEqHighGain(1F - value);
            }
        });
        vuMeter = (EQVuView) view.findViewById(R.id.VU);

        // second deck uses white hover colors
        if(deckId == 1) {
            // Only deck 1 changes colors; setDefaultColorHovered recolors each slider's side line
            // and active label text, and other deck ids keep the colors from their attributes.
            int hoverColor = context.getResources().getColor(android.R.color.white);
            lowGainSlider.setDefaultColorHovered(hoverColor);
            midGainSlider.setDefaultColorHovered(hoverColor);
            highGainSlider.setDefaultColorHovered(hoverColor);
            volumeSlider.setDefaultColorTrackCenterHovered(hoverColor);

            vuMeter.setDeck(1);
        }

        // ObjectAnimator sets the "level" property through a setLevel(float) setter on the meter.
        vuAnimator = ObjectAnimator.ofFloat(vuMeter, "level", 0F, 100F);
        vuAnimator.setDuration(1000);
        vuAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Fills the sliders from the controller's current gains, with the callback off so these
        // values are not written back to the controller.
        volumeSlider.setSliderValue(1F - deckController.getGain(), false);
        lowGainSlider.setSliderValue(1F - deckController.getEqLowGain(), false);
        midGainSlider.setSliderValue(1F - deckController.getEqMedGain(), false);
        highGainSlider.setSliderValue(1F - deckController.getEqHighGain(), false);

        // Paired with the removals in onDetachedFromWindow, so callbacks reach this view only
        // while it is attached.
        callbackManager.addEqualizerObserver(this);
        callbackManager.addGainObserver(this);

        vuAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        callbackManager.removeEqualizerObserver(this);
        callbackManager.removeGainObserver(this);

        vuAnimator.cancel();
    }

    @Override
    public void onEqHighGainChanged(float newEqHighGain, float oldEqHighGain, SSDeckController deckController) {
        if(highGainSlider != null) {
            float currentValue = highGainSlider.getSliderValue();
            float newValue = 1F - newEqHighGain;
            // Skips values that already match, which breaks the echo of a drag: a slider at 0.3
            // writes gain 0.7, the callback computes 1 - 0.7 = 0.3, and nothing is set again.
            boolean shouldChange = !FloatUtils.isApproximatelyEqual(currentValue, newValue);
            // Callbacks whose controller has another deck id leave the slider untouched.
            if (shouldChange && deckController.getDeckId() == deckId) {
                // Passes true so the slider's listener also runs and writes the inverted value to
                // this view's controller.
                highGainSlider.setSliderValue(newValue, true);
            }
        }
    }

    @Override
    public void onEqLowGainChanged(float newEqLowGain, float oldEqLowGain, SSDeckController deckController) {
        if(lowGainSlider != null) {
            float currentValue = lowGainSlider.getSliderValue();
            float newValue = 1F - newEqLowGain;
            // Same inversion and echo check as the high band, for the low band.
            boolean shouldChange = !FloatUtils.isApproximatelyEqual(currentValue, newValue);
            if (shouldChange && deckController.getDeckId() == deckId) {
                lowGainSlider.setSliderValue(newValue, true);
            }
        }
    }

    @Override
    public void onEqMedGainChanged(float newEqMedGain, float oldEqMedGain, SSDeckController deckController) {
        if(midGainSlider != null) {
            float currentValue = midGainSlider.getSliderValue();
            float newValue = 1F - newEqMedGain;
            // Same inversion and echo check, for the mid band.
            boolean shouldChange = !FloatUtils.isApproximatelyEqual(currentValue, newValue);
            if (shouldChange && deckController.getDeckId() == deckId) {
                midGainSlider.setSliderValue(newValue, true);
            }
        }
    }

    @Override
    public void onGainChanged(float newGain, float oldGain, SSDeckController deckController) {
        if(volumeSlider != null) {
            float currentValue = volumeSlider.getSliderValue();
            float newValue = 1F - newGain;
            // Same check for the volume slider, whose listener writes through setGain.
            boolean shouldChange = !FloatUtils.isApproximatelyEqual(currentValue, newValue);
            if (shouldChange && deckController.getDeckId() == deckId) {
                volumeSlider.setSliderValue(newValue, true);
            }
        }
    }
}
