/*
 * Links four deck effects (flanger, bliss, resonator, phaser) to one toggle and one slider each.
 * bindToDeck inflates the layout, takes the first controller for the deck and wires the listeners.
 * It must run before the view is attached, because attach and detach use that controller to add
 * and remove this view as a state and params observer. Slider positions are stored inverted, so a
 * slider value v stands for a deck value of 1 - v in both directions. Deck callbacks update the
 * controls, and control changes write back to the deck.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSBlissObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSFlangerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPhaserObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSResonatorObserver;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.platine.fx.SliderView;
import com.renvoza.core.util.FloatUtils;

/**
 * Implements every observer, State and Params interface itself, so one instance can be registered
 * for all eight callbacks in onAttachedToWindow.
 */
public class ColorFxPack2Layout extends LinearLayout implements DeckBindable, SSFlangerObserver, SSBlissObserver,
                                                                SSResonatorObserver, SSPhaserObserver, SSFlangerObserver.State,
                                                                SSBlissObserver.State, SSResonatorObserver.State, SSPhaserObserver.State,
                                                                SSFlangerObserver.Params, SSBlissObserver.Params, SSResonatorObserver.Params,
                                                                SSPhaserObserver.Params {

    /**
     * Deck this view shows; callbacks whose controller reports another deck id are ignored.
     */
    private int deckId;
    private Context context;
    /**
     * Set only in bindToDeck to the first controller returned for the deck id; attach, detach,
     * sync and every listener dereference it.
     */
    private SSDeckController deckController;

    /**
     * Set on the first attach, so the 0.5 defaults are pushed to the deck once and later
     * re-attaches keep whatever the user had set.
     */
    private boolean initialized = false;

    private ToggleButton flangerButton;
    private ToggleButton blissButton;
    private ToggleButton resonatorButton;
    private ToggleButton phaserButton;

    private SliderView phaserSlider;
    private SliderView flangerSlider;
    private SliderView blissSlider;
    private SliderView resonatorSlider;

    public ColorFxPack2Layout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindToDeck(int deckId) {
        this.deckId = deckId;
        // Inflating with this as root attaches the layout's children to this LinearLayout and
        // returns this view, so the lookups below search those children.
        ViewGroup wrapView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.platine_fx_color_pack2, this);

        deckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);

        flangerSlider = (SliderView) wrapView.findViewById(R.id.slider_flanger);
        flangerSlider.setOnSliderValueChangeListener(new FlangerSliderListener());

        flangerButton = (ToggleButton) wrapView.findViewById(R.id.btn_flanger);
        flangerButton.setOnCheckedChangeListener(new FlangerToggleListener());

        blissSlider = (SliderView) wrapView.findViewById(R.id.slider_bliss);
        blissSlider.setOnSliderValueChangeListener(new BlissSliderListener());

        blissButton = (ToggleButton) wrapView.findViewById(R.id.btn_bliss);
        blissButton.setOnCheckedChangeListener(new BlissToggleListener());

        resonatorSlider = (SliderView) wrapView.findViewById(R.id.slider_steel);
        resonatorSlider.setOnSliderValueChangeListener(new ResonatorSliderListener());

        resonatorButton = (ToggleButton) wrapView.findViewById(R.id.btn_steel);
        resonatorButton.setOnCheckedChangeListener(new ResonatorToggleListener());

        phaserSlider = (SliderView) wrapView.findViewById(R.id.slider_phaser);
        phaserSlider.setOnSliderValueChangeListener(new PhaserSliderListener());

        phaserButton = (ToggleButton) wrapView.findViewById(R.id.btn_phaser);
        phaserButton.setOnCheckedChangeListener(new PhaserToggleListener());

        // Deck 1 gets a white zero-track colour on all sliders and the btn_selector_b background
        // on all toggles; other deck ids keep what the layout declares.
        if (deckId == 1) {
            int white = context.getResources().getColor(R.color.renvoza_white);
            flangerSlider.setColorTrackZero(white);
            blissSlider.setColorTrackZero(white);
            resonatorSlider.setColorTrackZero(white);
            phaserSlider.setColorTrackZero(white);

            Resources resources = wrapView.getResources();

            // setBackground exists only from API 16 (Jelly Bean), so older devices set the same
            // drawable through setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                flangerButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_selector_b));
                blissButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_selector_b));
                resonatorButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_selector_b));
                phaserButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_selector_b));
            } else {
                flangerButton.setBackground(resources.getDrawable(R.drawable.btn_selector_b));
                blissButton.setBackground(resources.getDrawable(R.drawable.btn_selector_b));
                resonatorButton.setBackground(resources.getDrawable(R.drawable.btn_selector_b));
                phaserButton.setBackground(resources.getDrawable(R.drawable.btn_selector_b));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Pulls the deck's current values into the controls, which relies on bindToDeck having
        // already set deckController and the views.
        syncControlsWithDeck();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for both the on/off state and the parameter callbacks of each effect;
        // onDetachedFromWindow removes the same eight registrations.
        SSDeckControllerCallbackManager callbackManager = deckController.getSSDeckControllerCallbackManager();
        callbackManager.addFlangerStateObserver(this);
        callbackManager.addFlangerParamsObserver(this);
        callbackManager.addBlissStateObserver(this);
        callbackManager.addBlissParamsObserver(this);
        callbackManager.addResonatorStateObserver(this);
        callbackManager.addResonatorParamsObserver(this);
        callbackManager.addPhaserStateObserver(this);
        callbackManager.addPhaserParamsObserver(this);

        // Syncing after registering leaves no gap in which a deck change could reach neither the
        // sync nor a callback.
        syncControlsWithDeck();

        if (!initialized) {
            initialized = true;
            applyDefaultDryWet();
        }
    }

    /**
     * Sets each effect level to 0.5 on the deck, then reads it back for the slider, so the slider
     * shows what the deck actually holds; 0.5 inverts to 1 - 0.5 = 0.5. Bliss gets both gain and
     * frequency set, but only gain drives its slider.
     */
    private void applyDefaultDryWet() {
        deckController.setFlangerDryWet(0.5f);
        flangerSlider.setSliderValue(1 - deckController.getFlangerDryWet(), false);

        deckController.setResonatorDryWet(0.5f);
        resonatorSlider.setSliderValue(1 - deckController.getResonatorDryWet(), false);

        deckController.setPhaserDryWet(0.5f);
        phaserSlider.setSliderValue(1 - deckController.getPhaserDryWet(), false);

        deckController.setBlissGain(0.5f);
        deckController.setBlissFrequency(0.5f);
        blissSlider.setSliderValue(1 - deckController.getBlissGain(), false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SSDeckControllerCallbackManager callbackManager = deckController.getSSDeckControllerCallbackManager();
        callbackManager.removeFlangerStateObserver(this);
        callbackManager.removeFlangerParamsObserver(this);
        callbackManager.removeBlissStateObserver(this);
        callbackManager.removeBlissParamsObserver(this);
        callbackManager.removeResonatorStateObserver(this);
        callbackManager.removeResonatorParamsObserver(this);
        callbackManager.removePhaserStateObserver(this);
        callbackManager.removePhaserParamsObserver(this);
    }

    /**
     * Copies every effect's level and on state from the deck into the controls; a deck dry/wet of
     * 0.2 puts the slider at 0.8. When setChecked changes a button's state, its toggle listener
     * also fires and writes that same state back to the deck while updating the slider's active
     * look.
     */
    public void syncControlsWithDeck() {
        flangerSlider.setSliderValue(1 - deckController.getFlangerDryWet(), false);
        flangerButton.setChecked(deckController.isFlangerActive());

        blissSlider.setSliderValue(1 - deckController.getBlissGain(), false);
        blissButton.setChecked(deckController.isBlissActive());

        resonatorSlider.setSliderValue(1 - deckController.getResonatorDryWet(), false);
        resonatorButton.setChecked(deckController.isResonatorActive());

        phaserSlider.setSliderValue(1 - deckController.getPhaserDryWet(), false);
        phaserButton.setChecked(deckController.isPhaserActive());
    }

    /**
     * Delay, depth, speed and frequency have no control in this layout, so those callbacks do
     * nothing.
     */
    @Override
    public void onFlangerDelayChanged(float delay, SSDeckController deckController) {
    }

    @Override
    public void onFlangerDepthChanged(float depth, SSDeckController deckController) {
    }

    @Override
    public void onFlangerDryWetChanged(float dryWet, SSDeckController deckController) {
        // The slider is null until bindToDeck has run.
        if (flangerSlider != null) {
            float sliderValue = flangerSlider.getSliderValue();
            float invertedDryWet = 1 - dryWet;
            // Moves the slider only for this deck and only when the inverted value differs from
            // its position. A change made from this slider comes back as about 1 - v, which
            // matches and is skipped. Example: dryWet 0.25 gives 0.75, which is ignored if the
            // slider already sits at 0.75.
            if (!FloatUtils.isApproximatelyEqual(sliderValue, invertedDryWet) && deckController.getDeckId() == this.deckId) {
                flangerSlider.setSliderValue(invertedDryWet, false);
            }
        }
    }

    @Override
    public void onFlangerSpeedChanged(float speed, SSDeckController deckController) {
    }

    @Override
    public void onFlangerActiveChanged(boolean isActive, SSDeckController deckController) {
        // Ignores events from other decks' controllers and events that arrive before bindToDeck
        // has created the button.
        if (flangerButton != null && deckController.getDeckId() == this.deckId) {
            flangerButton.setChecked(isActive);
        }
    }

    @Override
    public void onBlissActiveChanged(boolean isActive, SSDeckController deckController) {
        if (blissButton != null && deckController.getDeckId() == this.deckId) {
            blissButton.setChecked(isActive);
        }
    }

    @Override
    public void onBlissFrequencyChanged(float frequency, SSDeckController deckController) {
    }

    @Override
    public void onBlissGainChanged(float gain, SSDeckController deckController) {
        if (blissSlider != null) {
            float sliderValue = blissSlider.getSliderValue();
            float invertedGain = 1 - gain;
            // Uses the same guard as the dry/wet callbacks, keyed on gain; bliss frequency changes
            // are not shown because the slider tracks gain alone.
            if (!FloatUtils.isApproximatelyEqual(sliderValue, invertedGain) && deckController.getDeckId() == this.deckId) {
                blissSlider.setSliderValue(invertedGain, false);
            }
        }
    }

    @Override
    public void onResonatorActiveChanged(boolean isActive, SSDeckController deckController) {
        if (resonatorButton != null && deckController.getDeckId() == this.deckId) {
            resonatorButton.setChecked(isActive);
        }
    }

    @Override
    public void onResonatorDelayMSChanged(float delayMS, SSDeckController deckController) {
    }

    @Override
    public void onResonatorDryWetChanged(float dryWet, SSDeckController deckController) {
        if (resonatorSlider != null) {
            float sliderValue = resonatorSlider.getSliderValue();
            float invertedDryWet = 1 - dryWet;
            // Same inverted, deck-checked update as onFlangerDryWetChanged.
            if (!FloatUtils.isApproximatelyEqual(sliderValue, invertedDryWet) && deckController.getDeckId() == this.deckId) {
                resonatorSlider.setSliderValue(invertedDryWet, false);
            }
        }
    }

    @Override
    public void onPhaserActiveChanged(boolean isActive, SSDeckController deckController) {
        if (phaserButton != null && deckController.getDeckId() == this.deckId) {
            phaserButton.setChecked(isActive);
        }
    }

    @Override
    public void onPhaserDryWetChanged(float dryWet, SSDeckController deckController) {
        if (phaserSlider != null) {
            float sliderValue = phaserSlider.getSliderValue();
            float invertedDryWet = 1 - dryWet;
            // Same inverted, deck-checked update as onFlangerDryWetChanged.
            if (!FloatUtils.isApproximatelyEqual(sliderValue, invertedDryWet) && deckController.getDeckId() == this.deckId) {
                phaserSlider.setSliderValue(invertedDryWet, false);
            }
        }
    }

    @Override
    public void onPhaserFrequencyChanged(float frequency, SSDeckController deckController) {
    }

    private class PhaserToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Keeps the slider's active look and the deck's phaser state in step with the toggle;
            // the identity check limits this to phaserButton.
            if (buttonView == phaserButton) {
                phaserSlider.setIsActive(isChecked);
                deckController.setPhaserActive(isChecked);
            }
        }
    }

    private class PhaserSliderListener implements SliderView.SliderValueListener {
        @Override
        public void onValueChanged(float value) {
            // The value is stored inverted: a slider at 0.3 sets the phaser dry/wet to 0.7.
            deckController.setPhaserDryWet(1 - value);
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragEnd() {
        }

        @Override
        public void onReset() {
            // Writes 0.5 to the deck without moving the slider here; if the deck reports the
            // change, onPhaserDryWetChanged moves the slider to 1 - 0.5 = 0.5.
            deckController.setPhaserDryWet(0.5f);
        }
    }

    private class ResonatorSliderListener implements SliderView.SliderValueListener {
        @Override
        public void onValueChanged(float value) {
            // Inverted like the other sliders: a slider at 0.9 sets the resonator dry/wet to 0.1.
            deckController.setResonatorDryWet(1 - value);
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragEnd() {
        }

        @Override
        public void onReset() {
            deckController.setResonatorDryWet(0.5f);
        }
    }

    private class ResonatorToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors the toggle into the slider's active look and the deck's resonator state.
            if (buttonView == resonatorButton) {
                resonatorSlider.setIsActive(isChecked);
                deckController.setResonatorActive(isChecked);
            }
        }
    }

    private class BlissSliderListener implements SliderView.SliderValueListener {
        @Override
        public void onValueChanged(float value) {
            // One slider drives both bliss gain and bliss frequency with the same inverted value:
            // a slider at 0.2 sets each to 0.8.
            deckController.setBlissGain(1 - value);
            deckController.setBlissFrequency(1 - value);
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragEnd() {
        }

        @Override
        public void onReset() {
            // Resets both bliss parameters to 0.5, matching applyDefaultDryWet.
            deckController.setBlissGain(0.5f);
            deckController.setBlissFrequency(0.5f);
        }
    }

    private class BlissToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == blissButton) {
                blissSlider.setIsActive(isChecked);
                deckController.setBlissActive(isChecked);
            }
        }
    }

    private class FlangerSliderListener implements SliderView.SliderValueListener {
        @Override
        public void onValueChanged(float value) {
            // Inverted: a slider at 0.6 sets the flanger dry/wet to 0.4.
            deckController.setFlangerDryWet(1 - value);
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragEnd() {
        }

        @Override
        public void onReset() {
            deckController.setFlangerDryWet(0.5f);
        }
    }

    private class FlangerToggleListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors the toggle into the slider's active look and the deck's flanger state.
            if (buttonView == flangerButton) {
                flangerSlider.setIsActive(isChecked);
                deckController.setFlangerActive(isChecked);
            }
        }
    }
}
