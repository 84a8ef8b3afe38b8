/*
 * Drives one deck's beat-grid effect from a four-square selector. Tapping square i sets the deck's
 * beat-grid preset to entry i of beatGridPresets and turns the effect on. Clearing the selection
 * turns it off and sets the preset to 0. While shown, the view observes the deck's beat-grid state
 * and restores the highlighted square from the controller's current preset and active flag; on
 * hide it stops observing. The deck controller holds the state, and the squares only mirror it, so
 * a deactivation reported by the controller clears the highlight. Deck index 1 gets its own square
 * colours.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.effects;

import android.content.Context;
import android.content.res.Resources;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSBeatGridObserver;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.platine.fx.FxItemView;
import com.renvoza.edjingexpert.ui.platine.customviews.FX.SquaresView;

public class BeatGridFx extends FxItemView implements SquaresView.SquareChangeListener, SSBeatGridObserver.State {

  /**
   * Maps square index to preset, so square 0 gives preset 2 and square 3 gives preset 5; a square
   * index outside 0..3 throws ArrayIndexOutOfBoundsException in onSquareChanged.
   */
  @NonNull
  private static final int[] beatGridPresets = {2, 3, 4, 5};
  private SSDeckController deckController;
  private LinearLayout beatGridLayout;
  private SquaresView squaresView;

  public BeatGridFx(int index, Context context) {
    super("BtgridFx", context, index);
    // Uses the first controller registered for this deck id; get(0) throws if none is registered.
    deckController = SSDeck.getInstance().getDeckControllersForId(index).get(0);

    beatGridLayout = (LinearLayout) view.findViewById(R.id.fx_btgrid);
    squaresView = (SquaresView) view.findViewById(R.id.foursquare);

    if (this.index == 1) {
      Resources res = view.getResources();
      squaresView.setColors(res.getColor(R.color.platine_deck_b_black),
          res.getColor(R.color.platine_deck_b_white), res.getColor(R.color.platine_deck_b_white));
    }
  }

  @Override
  public void onSelectionCleared() {
    deckController.setBeatGridActive(false);
    // Preset 0 is not in beatGridPresets, so the next onShow finds no match and shows no square
    // selected.
    deckController.setBeatGridPreset(0);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.platine_fx_btgrid;
  }

  @Override
  public void onSquareChanged(int squareIndex) {
    deckController.setBeatGridPreset(beatGridPresets[squareIndex]);
    // The preset is set before activation, so the effect starts with the chosen value. Only the
    // first change of a selection switches the effect on; later changes just swap the preset.
    if (!deckController.isBeatGridActive()) {
      deckController.setBeatGridActive(true);
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    beatGridLayout.layout(left, top, right, bottom);
    int squaresWidth = squaresView.getWidth();
    // Centres the squares horizontally: a layout width of 300 and a squares width of 200 give a
    // margin of 50 on each side.
    int margin = (beatGridLayout.getWidth() - squaresWidth)/2;
    squaresView.layout(left+margin, top, right-margin, bottom);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    beatGridLayout.measure(widthMeasureSpec, heightMeasureSpec);
    squaresView.measure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void onShow() {
    super.onShow();
    deckController.getSSDeckControllerCallbackManager().addBeatGridStateObserver(this);

    // Reverse lookup from preset to square: deck preset 4 gives selectedIndex 2, while a preset
    // missing from the table, such as 0 after a clear, leaves -1.
    int selectedIndex = -1;
    for (int i = 0; i < beatGridPresets.length; ++i) {
      if (beatGridPresets[i] == deckController.getBeatGridPreset()) {
        selectedIndex = i;
        break;
      }
    }

    // A square is highlighted only when the preset matches a square and the effect is active.
    if (selectedIndex == -1 || !deckController.isBeatGridActive()) {
      squaresView.clearSelection();
    } else {
      squaresView.setSelectedSquare(selectedIndex, true);
    }

    squaresView.setOnSquareChangedListener(this);
  }

  @Override
  public void onHide() {
    // Unregisters before super.onHide, so beat-grid callbacks stop before the rest of the hiding
    // runs.
    deckController.getSSDeckControllerCallbackManager().removeBeatGridStateObserver(this);
    super.onHide();
  }

  @Override
  public void onBeatGridStatusDidChanged(boolean isActive, SSDeckController ssDeckController) {
    // Only deactivation is mirrored; an activation made elsewhere does not select a square here.
    if (!isActive) {
      squaresView.clearSelection();
    }
  }
}
