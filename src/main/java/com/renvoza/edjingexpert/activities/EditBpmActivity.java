/*
 * Shows a BPM-editing screen for one deck picked by intent extras: it chooses a per-deck layout
 * and spectrum palette and binds the edit view and tap view to that deck. Between onResume and
 * onPause it observes analysis on the deck's first controller, so a finished analysis refreshes
 * the edit view. The tutorial overlay is tried on every window focus change but shown only once,
 * gated by a preference key. The done button pauses the spectrum and finishes with a slide-out
 * animation.
 */
package com.renvoza.edjingexpert.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.belberio.android.sdk.dynamictuto.library.ShowcaseView;
import com.belberio.android.sdk.dynamictuto.library.TouchTargetTracker;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.ui.spectrums.BpmEditSpectrumGlSurfaceView;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.ui.platine.customviews.EditBpmView;
import com.renvoza.edjingexpert.ui.platine.customviews.TapTapView;

import java.util.List;

/**
 * Activity to edit bpm value of deck
 */
public class EditBpmActivity extends Activity implements SSAnalyseObserver {

  /**
   * Spectrum display during edit bpm.
   */
  private BpmEditSpectrumGlSurfaceView mBpmEditSpectrum;
  /**
   * Edit Bpm View
   */
  private EditBpmView mEditBpmView;
  /**
   * Tuto view
   */
  private ShowcaseView mTutoShowcaseView;
  /**
   * The SSDeckController observed for the analysis
   */
  private SSDeckController mSSDeckController;

  //Listener called when the tuto is closed
  private ShowcaseView.OnCloseTutoListener mCloseTutoListener = new ShowcaseView.OnCloseTutoListener() {
    @Override
    public void onCloseTuto(ShowcaseView showcaseView, boolean hasBeenSkip) {
      // Compares by reference, so close events from any other showcase overlay are ignored; it
      // dismisses the same way whether or not the user skipped.
      if (mTutoShowcaseView == showcaseView) {
        mTutoShowcaseView.dismiss(false);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    //GET INTENT DATA
    Intent intent = getIntent();
    // The launching intent must carry extras; a missing deck int reads as 0 (deck A) and a missing
    // clickable flag reads as false.
    Bundle bundle = intent.getExtras();

    //GET THE DECK
    int deck = bundle.getInt("Bundle_Key.DECK");

    //GET CLICKABLE
    boolean clickable = bundle.getBoolean("Bundle_Key.IS_CLICKABLE");

    //SET LAYOUT
    if (deck == 0) {
      // Any deck value other than 0, for example 1 or 2, gets the deck B layout.
      setContentView(R.layout.platine_edit_bpm_deck_a);
    } else {
      setContentView(R.layout.platine_edit_bpm_deck_b);
    }

    //GET DECK CONTROLLER
    final SSDeck ssDeck = SSDeck.getInstance();
    final List<SSDeckController> deckControllers = ssDeck.getDeckControllersForId(deck);
    // Only the first controller registered for this deck id is observed; get(0) throws if the list
    // is empty.
    mSSDeckController = deckControllers.get(0);

    //GET VIEW FROM XML LAYOUT
    this.mBpmEditSpectrum = (BpmEditSpectrumGlSurfaceView) findViewById(R.id.bpmedit);
    Resources res = getResources();
    // Deck 0 gets the bpmedit palette; every other value gets the large-spectrum palette and is
    // initialised with id 1, whatever its value.
    if (deck == 0) {
      //INIT IT
      mBpmEditSpectrum.initWithDeckId(0,
          res.getColor(R.color.soundsystem_bpmedit_spectrum_freq_low_orange),
          res.getColor(R.color.soundsystem_bpmedit_spectrum_freq_med_orange),
          res.getColor(R.color.soundsystem_bpmedit_spectrum_freq_high_orange),
          res.getColor(R.color.soundsystem_bpmedit_spectrum_background_color));
    } else {
      //INIT IT
      mBpmEditSpectrum.initWithDeckId(1,
          res.getColor(R.color.soundsystem_large_spectrum_freq_low_orange),
          res.getColor(R.color.soundsystem_large_spectrum_freq_med_white),
          res.getColor(R.color.soundsystem_large_spectrum_freq_high_white),
          res.getColor(R.color.soundsystem_large_spectrum_background_color));
    }

    //GET DONE BUTTON AND SET HANDLERS
    ImageButton doneButton = (ImageButton) findViewById(R.id.doneButton);
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Pauses rendering before finish; onPause will pause it again as the activity leaves.
        if (mBpmEditSpectrum != null) {
          mBpmEditSpectrum.onPause();
        }
        finish();
        // No enter animation (0) for the screen below, only a slide-out for this one.
        overridePendingTransition(0, R.anim.slide_in_to_out_left);
      }
    });

    //INIT EDIT BPM VIEW
    this.mEditBpmView = (EditBpmView) findViewById(R.id.edit_bpm_view);
    this.mEditBpmView.setDeckId(deck);

    //INIT TAPTAPVIEW
    TapTapView tapTapView = (TapTapView) findViewById(R.id.taptapView);
    // Forwards the caller's flag so the tap view only responds to taps when the launcher allows
    // it.
    tapTapView.setIsClickable(clickable);
  }

  /**
   * Show the tuto if needed
   */
  private void showTutoIfNeeded() {
    String keyTuto = "pref_key_tuto_edit_bpm";
    // Skips everything once this key is recorded as played, so repeated focus changes do nothing.
    if (!ShowcaseView.isPlayedWithKey(this, true, keyTuto)) {
      TouchTargetTracker target =
          new TouchTargetTracker(com.belberio.apps.renvoza.expert.le.R.id.taptapView, this);
      // Points the overlay at the tap view, closes it after 6000 ms or by manual dismiss, and lets
      // touches reach the views underneath.
      mTutoShowcaseView = new ShowcaseView.ShowcaseBuilder(this)
          .withViewTarget(target,
              getResources().getString(com.belberio.apps.renvoza.expert.le.R.string.tuto_single_bpm),
              2, 4)
          .withCustomPrefKey(keyTuto)
          .withDrawCircles(false)
          .withNoNumber(true)
          .withTimer(6000)
          .withSavePref(true)
          .withManualDismiss(true)
          .withTouchNotBlocked(true)
          .showWithKey(this, keyTuto, false);
      mTutoShowcaseView.setCloseTutoListener(mCloseTutoListener);
      // Marked right after showing, so a focus change caused by the overlay itself cannot show it
      // a second time.
      ShowcaseView.markPlayedWithKey(this, keyTuto);
    }
  }

  @Override
  public void onPause() {
    if (mBpmEditSpectrum != null) {
      mBpmEditSpectrum.onPause();
    }

    if (mSSDeckController != null) {
      // Unregisters so no analysis callbacks reach the edit view while paused; it pairs with the
      // registration in onResume.
      mSSDeckController.getSSDeckControllerCallbackManager().removeAnalyseObserver(this);
    }

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mBpmEditSpectrum != null) {
      mBpmEditSpectrum.onResume();
    }
    //REGISTER FOR DATA
    if (mSSDeckController != null) {
      // Registration is repeated on each resume because onPause removes it.
      mSSDeckController.getSSDeckControllerCallbackManager().addAnalyseObserver(this);
    }
  }

  /**
   * Receive notification about computation start.
   *
   * @param deckController The track controller concerned.
   */
  @Override
  public void onComputationStarted(SSDeckController deckController) {
  }

  /**
   * Receive notification about computation complete.
   *
   * @param bpm The bpm computed.
   * @param beatDetected The number of beat detected.
   * @param deckController The track controller concerned.
   */
  @Override
  public void onComputationComplete(float bpm, int beatDetected, SSDeckController deckController) {
    // The bpm and beat count passed in are not used; the view refreshes from its own deck.
    mEditBpmView.refreshAfterAnalysis();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Called on both gaining and losing focus; showTutoIfNeeded's preference check keeps the
    // overlay to one showing.
    showTutoIfNeeded();
  }
}
