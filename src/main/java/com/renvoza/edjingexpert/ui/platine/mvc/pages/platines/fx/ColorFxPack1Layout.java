/*
 * Shows four FX controls for one deck, filter, reverb, delay and echo, each a SliderView with a
 * ToggleButton, and keeps them in step with that deck's sound system controller. bindToDeck must
 * run before the view is attached: it inflates the layout into this view, picks the deck's first
 * controller, wires listeners and recolours deck 1. User input goes from the listeners to
 * controller setters with the slider value inverted as 1 - value. Controller changes come back
 * through observers added on attach and removed on detach, and refreshControls pulls the full
 * state on attach.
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
import com.belberio.android.sdk.soundsystem.library.event.SSAbsorbObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEchoObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEchoOutObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSReverbObserver;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.platine.fx.SliderView;
import com.renvoza.core.util.FloatUtils;

/**
 * platine_fx_color_pack1 layout representation
 */
public class ColorFxPack1Layout
    extends LinearLayout
    implements DeckBindable,
    SSAbsorbObserver.State,
    SSAbsorbObserver.Params,
    SSReverbObserver.State,
    SSReverbObserver.Params,
    SSEchoObserver.State,
    SSEchoOutObserver.State {

  /**
   * Context
   */
  private Context context;

  /**
   * Sound system deck controller
   */
  private SSDeckController deckController;

  /**
   * Filter slider (absorb)
   */
  private SliderView filterSlider;

  /**
   * Delay slider (echo)
   */
  private SliderView delaySlider;

  /**
   * Echo slider (echoOut)
   */
  private SliderView echoSlider;

  /**
   * Reverb slider (reverb)
   */
  private SliderView reverbSlider;

  /**
   * Filter button (absorb)
   */
  private ToggleButton filterButton;

  /**
   * Delay button (echo)
   */
  private ToggleButton delayButton;

  /**
   * Echo button (echoOut)
   */
  private ToggleButton echoButton;

  /**
   * Reverb button (reverb)
   */
  private ToggleButton reverbButton;

  /**
   * Which deck is it bound to ?
   */
  private int deckId;

  /**
   * Constructor
   */
  public ColorFxPack1Layout(Context context) {
    // The context is kept for inflating in bindToDeck; the view has no children until then.
    super(context);
    this.context = context;
  }

  @Override
  public void bindToDeck(int deckId) {
    // Stored first so the observer callbacks can ignore other decks.
    this.deckId = deckId;

    // inflate view
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflating with this as root adds the layout's views to this LinearLayout, and the lookups
    // below search inside it.
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.platine_fx_color_pack1, this);

    // get accordant deck controller
    deckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);

    // fetch view
    filterSlider = (SliderView) rootView.findViewById(R.id.slider_filter);
    // Each slider and button gets its own listener; the toggle listeners check the button identity
    // before acting.
    filterSlider.setOnSliderValueChangeListener(new AbsorbSliderListener());
    filterButton = (ToggleButton) rootView.findViewById(R.id.btn_filter);
    filterButton.setOnCheckedChangeListener(new AbsorbToggleListener());

    reverbSlider = (SliderView) rootView.findViewById(R.id.slider_reverb);
    reverbSlider.setOnSliderValueChangeListener(new ReverbSliderListener());
    reverbButton = (ToggleButton) rootView.findViewById(R.id.btn_reverb);
    reverbButton.setOnCheckedChangeListener(new ReverbToggleListener());

    delaySlider = (SliderView) rootView.findViewById(R.id.slider_delay);
    delaySlider.setOnSliderValueChangeListener(new DelaySliderListener());
    delayButton = (ToggleButton) rootView.findViewById(R.id.btn_delay);
    delayButton.setOnCheckedChangeListener(new DelayToggleListener());

    echoSlider = (SliderView) rootView.findViewById(R.id.slider_echo);
    echoSlider.setOnSliderValueChangeListener(new EchoSliderListener());
    echoButton = (ToggleButton) rootView.findViewById(R.id.btn_echo);
    echoButton.setOnCheckedChangeListener(new EchoToggleListener());

    // binds colors to deck
    if (deckId == 1) {
      // slider track zero in white
      int white = context.getResources().getColor(R.color.renvoza_white);
      // Only deck 1 gets white zero tracks and the btn_selector_b background; other decks keep the
      // layout's defaults.
      filterSlider.setColorTrackZero(white);
      reverbSlider.setColorTrackZero(white);
      delaySlider.setColorTrackZero(white);
      echoSlider.setColorTrackZero(white);

      // buttons background selector
      Resources resources = rootView.getResources();
      // setBackground exists only from Jelly Bean, so older versions use setBackgroundDrawable
      // with the same drawable.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        filterButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_selector_b));
        reverbButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_selector_b));
        delayButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_selector_b));
        echoButton.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_selector_b));
      } else {
        filterButton.setBackground(resources.getDrawable(R.drawable.btn_selector_b));
        reverbButton.setBackground(resources.getDrawable(R.drawable.btn_selector_b));
        delayButton.setBackground(resources.getDrawable(R.drawable.btn_selector_b));
        echoButton.setBackground(resources.getDrawable(R.drawable.btn_selector_b));
      }
    }
  }

  /**
   * Refresh controls when needed
   */
  public void refreshControls() {
    // filter
    float value = 1 - deckController.getAbsorbLHFreq();
    // Sliders show the inverse of the controller value, so an absorb frequency of 0.2 appears as
    // 0.8. setChecked fires the toggle listener when the state changes, which sets the slider's
    // active look and writes the same state back to the controller.
    filterSlider.setSliderValue(value, false);
    filterButton.setChecked(deckController.isAbsorbActive());

    // reverb
    deckController.setReverbRVT(0.7F);
    // The call just above writes a reverb RVT of 0.7 on every refresh, so each attach sets it
    // again before the dry/wet value is read.
    value = 1 - deckController.getReverbDryWet();
    reverbSlider.setSliderValue(value, false);
    reverbButton.setChecked(deckController.isReverbActive());

    // delay
    value = 1 - deckController.getEchoAmount();
    delaySlider.setSliderValue(value, false);
    delayButton.setChecked(deckController.isEchoActive());

    // echo
    value = 1 - deckController.getEchoAmount();
    echoSlider.setSliderValue(value, false);
    echoButton.setChecked(deckController.isEchoOutActive());

  }

  @Override
  public void onAbsorbActiveChanged(boolean isAbsorbActive, SSDeckController sdkDeckController) {
    // Views stay null until bindToDeck, and callbacks for another deck id are ignored.
    if (filterButton != null
        && sdkDeckController.getDeckId() == deckId) {
      filterButton.setChecked(isAbsorbActive);
    }
  }

  @Override
  public void onAbsorbAutoSequenceActiveChanged(boolean isAutoSequence,
      SSDeckController sdkDeckController) {
  }

  @Override
  public void onAbsorbLHFreqChanged(float value, SSDeckController sdkDeckController) {
    if (filterSlider != null) {
      float sliderValue = filterSlider.getSliderValue();
      // Inverts the new frequency and sets the slider only when it differs: a drag to 0.3 sends
      // 0.7, and the callback carrying 0.7 maps back to 0.3 and is skipped as approximately equal.
      value = 1 - value;
      if (!FloatUtils.isApproximatelyEqual(sliderValue, value)
          && sdkDeckController.getDeckId() == deckId) {
        filterSlider.setSliderValue(value, false);
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    // Needs the controller set by bindToDeck. Registers the six observers this class implements,
    // then refreshes so the controls match the controller on every attach.
    super.onAttachedToWindow();
    SSDeckControllerCallbackManager callbackManager =
        deckController.getSSDeckControllerCallbackManager();
    callbackManager.addAbsorbParamsObserver(this);
    callbackManager.addAbsorbStateObserver(this);
    callbackManager.addEchoStateObserver(this);
    callbackManager.addEchoOutStateObserver(this);
    callbackManager.addReverbParamsObserver(this);
    callbackManager.addReverbStateObserver(this);

    refreshControls();
  }

  @Override
  protected void onDetachedFromWindow() {
    // Removes the same six observers added in onAttachedToWindow, so a detached view no longer
    // receives deck callbacks.
    super.onDetachedFromWindow();
    SSDeckControllerCallbackManager callbackManager =
        deckController.getSSDeckControllerCallbackManager();
    callbackManager.removeAbsorbParamsObserver(this);
    callbackManager.removeAbsorbStateObserver(this);
    callbackManager.removeEchoStateObserver(this);
    callbackManager.removeEchoOutStateObserver(this);
    callbackManager.removeReverbParamsObserver(this);
    callbackManager.removeReverbStateObserver(this);
  }

  @Override
  public void onEchoActiveChanged(boolean isEchoActive, SSDeckController sdkDeckController) {
    // The delay button follows echo state, while the echo button below follows echoOut.
    if (delayButton != null
        && sdkDeckController.getDeckId() == deckId) {
      delayButton.setChecked(isEchoActive);
    }
  }

  @Override
  public void onEchoOutActiveChanged(boolean isEchoOutActive, SSDeckController sdkDeckController) {
    if (echoButton != null
        && sdkDeckController.getDeckId() == deckId) {
      echoButton.setChecked(isEchoOutActive);
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // refreshControls reads deckController, so this relies on bindToDeck having set it.
    refreshControls();
  }

  @Override
  public void onReverbActiveChanged(boolean isReverbActive, SSDeckController sdkDeckController) {
    if (reverbButton != null
        && sdkDeckController.getDeckId() == deckId) {
      reverbButton.setChecked(isReverbActive);
    }
  }

  @Override
  public void onReverbDryWetChanged(float value, SSDeckController sdkDeckController) {
    if (reverbSlider != null) {
      float sliderValue = reverbSlider.getSliderValue();
      // Same inversion and near-equal check as the filter callback, applied to reverb dry/wet.
      value = 1 - value;
      if (!FloatUtils.isApproximatelyEqual(sliderValue, value)
          && sdkDeckController.getDeckId() == deckId) {
        reverbSlider.setSliderValue(value, false);
      }
    }
  }

  @Override
  public void onReverbRVTChanged(float value, SSDeckController sdkDeckController) {
  }

  /**
   * On value slider listener for absorb slider
   */
  private class AbsorbSliderListener implements SliderView.SliderValueListener {
    @Override
    public void onDragStart() {
      // Do nothing
    }

    @Override
    public void onValueChanged(float value) {
      // A slider at 0.25 becomes a frequency of 0.75; the matching observer callback then finds
      // the slider already there and skips it.
      deckController.setAbsorbLHFreq(1 - value);
    }

    @Override
    public void onReset() {
      // 0.5 is its own inverse, so a reset puts both slider and parameter at the middle.
      deckController.setAbsorbLHFreq(0.5f);
    }

    @Override
    public void onDragEnd() {
      // Do nothing
    }
  }

  /**
   * On value change listener for absorb toggle button
   */
  private class AbsorbToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // After the identity check, the slider's active look and the controller's absorb state take
      // the same flag.
      if (buttonView == filterButton) {
        filterSlider.setIsActive(isChecked);
        deckController.setAbsorbActive(isChecked);
      }
    }
  }

  /**
   * On value slider listener for Reverb slider
   */
  private class ReverbSliderListener implements SliderView.SliderValueListener {
    @Override
    public void onDragStart() {
      // Do nothing
    }

    @Override
    public void onValueChanged(float value) {
      // Writes the dry/wet parameter, which refreshControls and onReverbDryWetChanged read back.
      deckController.setReverbDryWet(1 - value);
    }

    @Override
    public void onReset() {
      deckController.setReverbDryWet(0.5f);
    }

    @Override
    public void onDragEnd() {
      // Do nothing
    }
  }

  /**
   * On value change listener for Reverb toggle button
   */
  private class ReverbToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (buttonView == reverbButton) {
        reverbSlider.setIsActive(isChecked);
        deckController.setReverbActive(isChecked);
      }
    }
  }

  /**
   * On value slider listener for Delay slider
   */
  private class DelaySliderListener implements SliderView.SliderValueListener {
    @Override
    public void onDragStart() {
      // Do nothing
    }

    @Override
    public void onValueChanged(float value) {
      // The delay slider writes the echo amount, inverted like the other sliders.
      deckController.setEchoAmount(1 - value);
    }

    @Override
    public void onReset() {
      deckController.setEchoAmount(0.5f);
    }

    @Override
    public void onDragEnd() {
      // Do nothing
    }
  }

  /**
   * On value change listener for Delay toggle button
   */
  private class DelayToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (buttonView == delayButton) {
        // The delay toggle switches echo on the controller, which onEchoActiveChanged reports back
        // to this button.
        delaySlider.setIsActive(isChecked);
        deckController.setEchoActive(isChecked);
      }
    }
  }

  /**
   * On value slider listener for Echo slider
   */
  private class EchoSliderListener implements SliderView.SliderValueListener {
    @Override
    public void onDragStart() {
      // Do nothing
    }

    @Override
    public void onValueChanged(float value) {
      deckController.setEchoAmount(1 - value);
    }

    @Override
    public void onReset() {
      deckController.setEchoAmount(0.5f);
    }

    @Override
    public void onDragEnd() {
      // Do nothing
    }
  }

  /**
   * On value change listener for Echo toggle button
   */
  private class EchoToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (buttonView == echoButton) {
        echoSlider.setIsActive(isChecked);
        // The echo toggle switches echoOut, which onEchoOutActiveChanged reports back to this
        // button.
        deckController.setEchoOutActive(isChecked);
      }
    }
  }
}
