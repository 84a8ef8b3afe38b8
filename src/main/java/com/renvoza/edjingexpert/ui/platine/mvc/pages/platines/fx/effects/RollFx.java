/*
 * Runs one deck's roll filter from a four-square selector. Once the deck's computation is
 * complete, each square change starts the roll at that square's BPM ratio, and clearing the
 * selection stops it. No other deck effect is touched, and no state is kept apart from the deck
 * controller itself.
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

public class RollFx extends FxItemView
    implements SquaresView.SquareChangeListener{

  @NonNull
  private static final int[] rollRatios = {1, 2, 3, 4};
  private LinearLayout rollLayout;
  private SSDeckController deckController;
  private SquaresView squaresView;
  HashMap<Integer, Float> ratioMap;

  public RollFx(int deckID, Context context) {
    super("RollFx", context, deckID);
    // Takes the first controller registered for this deck id; get(0) throws if none exists.
    deckController = SSDeck.getInstance().getDeckControllersForId(deckID).get(0);

    ratioMap = new HashMap<>();
    ratioMap.put(0, 0.125f);
    ratioMap.put(1, 0.25f);
    ratioMap.put(2, 1.0f);
    ratioMap.put(3,0.5f);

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
    // Stops the roll even if none was started, such as after a tap that was ignored before
    // computation completed.
    deckController.stopRollFilter();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.platine_fx_roll;
  }

  @Override
  public void onSquareChanged(int squareIndex) {
    // Taps that arrive before the deck's computation is complete are dropped, not queued.
    if (deckController.isComputationComplete()) {
      deckController.startRollFilterWithBpmRatio(rollRatios[squareIndex]);
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    rollLayout.layout(left, top, right, bottom);
    int squaresWidth = squaresView.getWidth();
    // Centres the squares: a layout width of 300 and a squares width of 200 give a margin of 50 on
    // each side.
    int margin = (rollLayout.getWidth() - squaresWidth)/2;
    squaresView.layout(left+margin, top, right-margin, bottom);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // rollLayout is looked up here, not in the constructor, so onLayout depends on onMeasure
    // having run first.
    rollLayout = (LinearLayout) view.findViewById(R.id.fx_roll);
    // the width spec is used for both dimensions of the layout
    rollLayout.measure(widthMeasureSpec, widthMeasureSpec);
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
