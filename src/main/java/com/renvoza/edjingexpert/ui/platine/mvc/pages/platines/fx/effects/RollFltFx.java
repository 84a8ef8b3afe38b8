/*
 * Runs one deck's roll filter from a four-square selector and ties the deck's absorb effect to it.
 * Once the deck's computation is complete, a square change starts the roll filter at that square's
 * BPM ratio and turns on absorb and its auto sequence. Clearing the selection stops the roll,
 * turns the auto sequence off and turns absorb back off, unless absorb was already on before the
 * roll started. absorbWasActive and rollRunning carry that state from onSquareChanged to
 * onSelectionCleared. Deck index 1 gets its own square colours.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.effects;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.platine.fx.FxItemView;
import com.renvoza.edjingexpert.ui.platine.customviews.FX.SquaresView;

import java.util.HashMap;

public class RollFltFx extends FxItemView
    implements SquaresView.SquareChangeListener {

  @NonNull
  private static final int[] rollRatios = {1, 2, 3, 4};
  private LinearLayout rollLayout;
  private SSDeckController deckController;
  HashMap<Integer, Float> ratioMap;
  private SquaresView squaresView;
  /**
   * Absorb state as read just before the first square change of the current selection switched it on.
   */
  private boolean absorbWasActive;
  /**
   * True from the first accepted square change until the selection is cleared. It stops later
   * square changes from overwriting absorbWasActive with the absorb state this class itself
   * switched on.
   */
  private boolean rollRunning;

  public RollFltFx(int deckIndex, Context context) {
    super("RollFltFx", context, deckIndex);

    deckController = SSDeck.getInstance().getDeckControllersForId(deckIndex).get(0);

    ratioMap = new HashMap<>();
    ratioMap.put(0, 0.125f);
    ratioMap.put(1, 0.25f);
    ratioMap.put(2, 1.0f);
    ratioMap.put(3, 0.5f);

    rollLayout = (LinearLayout) view.findViewById(R.id.fx_roll);
    squaresView = (SquaresView) view.findViewById(R.id.foursquare);
    squaresView.setOnSquareChangedListener(this);

    if (index == 1) {
      Resources res = view.getResources();
      squaresView.setColors(res.getColor(R.color.platine_deck_b_black),
          res.getColor(R.color.platine_deck_b_white), res.getColor(R.color.platine_deck_b_white));
    }
  }

  @Override
  public void onSelectionCleared() {
    deckController.stopRollFilter();
    // If absorb was off before the roll, absorbWasActive is false and absorb is switched back off;
    // if it was on, it is left on.
    if (!absorbWasActive) {
      deckController.setAbsorbActive(false);
    }
    deckController.setAbsorbAutoSequenceActive(false);
    rollRunning = false;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.platine_fx_roll_flt;
  }

  @Override
  public void onSquareChanged(int squareIndex) {
    // Taps before the deck's computation completes are ignored, so no roll starts and rollRunning
    // and absorb stay unchanged.
    if (deckController.isComputationComplete()) {
      deckController.startRollFilterWithBpmRatio(rollRatios[squareIndex]);
      if (!rollRunning) {
        absorbWasActive = deckController.isAbsorbActive();
      }
      rollRunning = true;
      // Absorb is switched on only after its earlier state was read above; in the other order
      // absorbWasActive would always record true.
      deckController.setAbsorbActive(true);
      deckController.setAbsorbAutoSequenceActive(true);
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    rollLayout.layout(left, top, right, bottom);
    int squaresWidth = squaresView.getWidth();
    // Centres the squares the same way: a layout width of 300 and a squares width of 200 give a
    // margin of 50 per side.
    int margin = (rollLayout.getWidth() - squaresWidth)/2;
    squaresView.layout(left+margin, top, right-margin, bottom);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    rollLayout.measure(widthMeasureSpec, heightMeasureSpec);
    squaresView.measure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void onShow() {
    super.onShow();
  }

  @Override
  public void onHide() {
    super.onHide();
  }


}
