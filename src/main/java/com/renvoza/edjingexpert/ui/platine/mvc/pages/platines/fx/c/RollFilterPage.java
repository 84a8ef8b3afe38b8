/*
 * Drives two tap grids for one deck: one chooses a beat-grid preset, the other starts a roll
 * filter at a BPM ratio. Square indices map through two fixed four-element tables, so every square
 * index must be 0 to 3. While shown, the page observes beat-grid state and clears the grid
 * selection when the beat grid switches off, and onShow selects the square matching the deck's
 * current preset. Starting a roll forces absorb and its auto-sequence on, and clearing the roll
 * selection restores absorb to its state before the roll.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSBeatGridObserver;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.platine.fx.FxItemView;
import com.renvoza.edjingexpert.ui.platine.customviews.FX.SquaresView;

import java.util.HashMap;

public class RollFilterPage extends FxItemView implements SSBeatGridObserver.State {
    /**
     * Maps square index to beat-grid preset, so square 2 selects preset 4.
     */
    @NonNull
    private static final int[] beatGridPresets = { 2, 3, 4, 5 };

    HashMap<Integer, Float> ratioByIndex;
    private RelativeLayout shapeRoot;

    /**
     * Maps square index to the BPM ratio passed to startRollFilterWithBpmRatio: square 0 gives
     * ratio 1 and square 3 gives ratio 4.
     */
    @NonNull
    private static final int[] bpmRatios = { 1, 2, 3, 4 };
    private SquaresView gridSquares;
    private SSDeckController deckController;

    /**
     * Absorb state captured at the first square tap of a roll and restored when the roll selection
     * is cleared.
     */
    private boolean wasAbsorbActive;
    /**
     * True from the first started roll until the roll selection is cleared, so later taps during
     * the same roll don't overwrite wasAbsorbActive.
     */
    private boolean rollStarted;

    /**
     * Handler on the main looper, so the posted grid refresh clears the selection on the UI thread
     * whatever thread delivers the beat-grid callback.
     */
    private Handler mainHandler;
    private Runnable refreshRunnable;

    public RollFilterPage(int index, Context context) {
        super("RollFltFx", context, index);

        deckController = SSDeck.getInstance().getDeckControllersForId(index).get(0);

        ratioByIndex = new HashMap<>();
        ratioByIndex.put(0, 1f / 4 / 2);
        ratioByIndex.put(1, 1f / 4);
        ratioByIndex.put(2, 1f / 4 * 2);

        shapeRoot = (RelativeLayout) view.findViewById(R.id.fx_shape);
        SquaresView filterSquares = (SquaresView) view.findViewById(R.id.rollflt_squares);
        filterSquares.setOnSquareChangedListener(new FilterSquaresListener());
        gridSquares = (SquaresView) view.findViewById(R.id.grid_squares);
        gridSquares.setOnSquareChangedListener(new BeatGridSquaresListener());

        // At page index 1 both grids are recolored with the deck B colors from resources; other
        // indices keep the layout colors.
        if (this.index == 1) {
            filterSquares.setColors(ContextCompat.getColor(context, R.color.platine_deck_b_black),
                    ContextCompat.getColor(context, R.color.platine_deck_b_white),
                    ContextCompat.getColor(context, R.color.platine_deck_b_white));
            gridSquares.setColors(ContextCompat.getColor(context, R.color.platine_deck_b_black),
                    ContextCompat.getColor(context, R.color.platine_deck_b_white),
                    ContextCompat.getColor(context, R.color.platine_deck_b_white));
        }

        mainHandler = new Handler(Looper.getMainLooper());
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (gridSquares != null) {
                    gridSquares.clearSelection();
                }
            }
        };
    }

    private void scheduleGridRefresh() {
        mainHandler.post(refreshRunnable);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.platine_fx_shape;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        shapeRoot.layout(l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        shapeRoot.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onShow() {
        super.onShow();

        // Looks up the square for the current preset. If none matches, presetIndex stays 0 and the
        // first square is selected; a preset of 5 selects square 3.
        if (deckController.isBeatGridActive()) {
            int beatGridPreset = deckController.getBeatGridPreset();
            int presetIndex = 0;
            for (int i = 0; i < beatGridPresets.length; i++) {
                if (beatGridPresets[i] == beatGridPreset) {
                    presetIndex = i;
                    break;
                }
            }
            gridSquares.setSelectedSquare(presetIndex, true);
        } else {
            gridSquares.clearSelection();
        }

        // Registered after the grid shows the current state, and removed in onHide before
        // super.onHide.
        deckController.getSSDeckControllerCallbackManager().addBeatGridStateObserver(this);
    }

    @Override
    public void onHide() {
        deckController.getSSDeckControllerCallbackManager().removeBeatGridStateObserver(this);
        super.onHide();
    }

    /**
     * Acts only on deactivation, clearing the selection so the grid no longer shows an active
     * preset. Activation from elsewhere is not shown until the next onShow.
     */
    @Override
    public void onBeatGridStatusDidChanged(boolean isActive, SSDeckController deckController) {
        if (!isActive) {
            scheduleGridRefresh();
        }
    }

    private class BeatGridSquaresListener implements SquaresView.SquareChangeListener {
        @Override
        public void onSquareChanged(final int squareIndex) {
            // The preset is set before activation, so the grid turns on with the chosen preset.
            deckController.setBeatGridPreset(beatGridPresets[squareIndex]);
            if (!deckController.isBeatGridActive()) {
                deckController.setBeatGridActive(true);
            }
        }

        @Override
        public void onSelectionCleared() {
            deckController.setBeatGridActive(false);
        }
    }

    private class FilterSquaresListener implements SquaresView.SquareChangeListener {

        @Override
        public void onSquareChanged(int squareIndex) {
            // Taps are ignored until the controller reports its computation complete; nothing
            // starts and absorb is left alone.
            if (deckController.isComputationComplete()) {
                deckController.startRollFilterWithBpmRatio(bpmRatios[squareIndex]);
                // The absorb state is saved when a roll first starts, before being forced on.
                // Clearing the selection turns absorb off again only if it was off before.
                if (!rollStarted) {
                    wasAbsorbActive = deckController.isAbsorbActive();
                    rollStarted = true;
                }
                deckController.setAbsorbActive(true);
                deckController.setAbsorbAutoSequenceActive(true);
            }
        }

        @Override
        public void onSelectionCleared() {
            // Resetting rollStarted makes the next roll capture the absorb state afresh. The
            // auto-sequence is always switched off, while absorb is switched off only if it was
            // off before the roll.
            deckController.stopRollFilter();
            rollStarted = false;
            if (!wasAbsorbActive) {
                deckController.setAbsorbActive(false);
            }
            deckController.setAbsorbAutoSequenceActive(false);
        }
    }
}
