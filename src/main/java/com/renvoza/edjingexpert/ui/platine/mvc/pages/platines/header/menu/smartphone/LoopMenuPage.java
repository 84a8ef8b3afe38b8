/*
 * Menu page holding a LoopButton for one deck. It converts the deck's current loop into a length
 * in beats, maps that length to a button index, and turns button events into loop commands on the
 * deck controller. onShow refreshes the button from the controller. Increase and decrease events
 * double or halve the loop by moving its end, and activation sets a loop of the selected standard
 * length from a start chosen by the jump mode.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.utils.SSDeviceFeature;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.ui.platine.customviews.LoopButton;

/**
 * Représentation GRAPHIQUE du menu loop
 * TODO TO refactor
 */
public class LoopMenuPage extends AbstractMenuPage implements LoopButton.LoopButtonListener {


    private LoopButton loopButton;
    private SSDeckController deckController;

    public LoopMenuPage(Context context, int deckIndex) {
        super("MenuLoop", context, deckIndex);
        deckController = SSDeck.getInstance().getDeckControllersForId(deckIndex).get(0);

        loopButton = (LoopButton) pageView.findViewById(R.id.loopButton);

        if (this.deckIndex == 1) {

            Resources res = pageView.getResources();

            loopButton.setColorBackgroundPressed(res.getColor(R.color.loopBackgroundPressedB));
            loopButton.setColorForeground(res.getColor(R.color.loopForegroundB));
            loopButton.setColorForegroundUnactivated(res.getColor(R.color.loopForegroundUnactivatedB));
        }
        loopButton.setOnLoopButtonListener(this);
    }

    /**
     * Computes ms per beat: beats = bpm/60000 * duration, then duration/beats, which reduces to
     * 60000/bpm. For example, 120 bpm over 240000 ms gives 480 beats and 500 ms per beat. With bpm
     * 0, dividing by zero beats gives Infinity.
     */
    private float getBeatDuration() {
        float bpm = deckController.getBpm();
        float duration = deckController.getDurationMilliseconds();
        float beats = bpm/60000f * duration;
        return duration/beats;
    }

    private void updateLoopButton() {

        float beatDuration = getBeatDuration();
        double lengthInFrames = deckController.getLoopOut() - deckController.getLoopIn();

        // The frame rate divided by 1000 gives frames per ms, and multiplying by beatDuration gives
        // frames per unit. For example, at 48000 frames per second and 500 ms, a loop of 48000
        // frames gives 2.0.
        float loopLengthInBeats = (float)(lengthInFrames / (SSDeviceFeature.getInstance().getFrameRate() / 1000 * beatDuration));

        // Loops under a quarter beat leave the button unchanged. This includes a length of 0,
        // which occurs when loop in equals loop out or when the beat duration is Infinity.
        if (loopLengthInBeats >= 0.25f) {
            loopButton.setLoopValue(getLoopLengthIndex(loopLengthInBeats), deckController.isLoopActive());
        }
    }

    /**
     * Rounds to the nearest quarter beat (a remainder of exactly 0.125 rounds down) and clamps the
     * result to at least 0.25. It then maps powers of two to indices: 0.25 to 5, 1 to 7, 4 to 9,
     * and 128 or more to 14. For example, 3.1 beats has remainder 0.1, so it rounds to 3.0, which
     * lies in [2, 4) and gives 8.
     */
    private int getLoopLengthIndex(double loopLength) {

        double roundedLoopLength = loopLength - loopLength % 0.25;
        if (loopLength % 0.25 > 0.125) {
            roundedLoopLength += 0.25;
        }
        if (roundedLoopLength <= 0.0) {
            roundedLoopLength = 0.25;
        }

        if (roundedLoopLength >= 128.0) {
            return 14;
        } else if (roundedLoopLength >= 64.0) {
            return 13;
        } else if (roundedLoopLength >= 32.0) {
            return 12;
        } else if (roundedLoopLength >= 16.0) {
            return 11;
        } else if (roundedLoopLength >= 8.0) {
            return 10;
        } else if (roundedLoopLength >= 4.0) {
            return 9;
        } else if (roundedLoopLength >= 2.0) {
            return 8;
        } else if (roundedLoopLength >= 1.0) {
            return 7;
        } else if (roundedLoopLength >= 0.5) {
            return 6;
        } else if (roundedLoopLength >= 0.25) {
            return 5;
        } else if (roundedLoopLength >= 0.125) {
            return 4;
        } else if (roundedLoopLength >= 0.0625) {
            return 3;
        } else if (roundedLoopLength >= 0.03125) {
            return 2;
        } else if (roundedLoopLength >= 0.015625) {
            return 1;
        } else {
            return 9;
        }
    }

    @Override
    public void onLoopIncreased(int loopValue) {
        // loopValue is not used; the controller doubles the current loop by moving its end.
        deckController.setLoopEndWithTwiceLoopLength();
    }

    @Override
    public void onLoopDecreased(int loopValue) {
        deckController.setLoopEndWithHalfLoopLength();	
    }

    @Override
    public void onActivationChanged(boolean activated, int loopValue) {
        // In jump mode 2, an active loop only has its end moved to the new standard length, while
        // an inactive one starts from the closest beat. Other modes start at the current position.
        // The loop is activated in every branch.
        if (activated == true) {

            if (deckController.getLoopJumpMode() == 2) {
                if (deckController.isLoopActive()) {
                    deckController.setLoopEndWithStandardLength(loopValue);
                } else {
                    deckController.setLoopFromClosestBeatWithStandardLength(loopValue);
                }
            } else {
                deckController.setLoopFromCurrentPositionWithStandardLength(loopValue);
            }
            deckController.setLoopActive(true);

        } else {
            deckController.setLoopActive(false);
        }
    }

    @Override
    public void layoutContent(int l, int t, int r, int b) {
        super.layoutContent(l, t, r, b);

        // The button starts at l with its measured width and is inset vertically by its own
        // padding.
        int right = l + loopButton.getMeasuredWidth();
        loopButton.layout(l, t + loopButton.getPaddingTop(), right, b - loopButton.getPaddingBottom());
    }

    @Override
    public void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureContent(widthMeasureSpec, heightMeasureSpec);

        loopButton = (LoopButton) pageView.findViewById(R.id.loopButton);

        // Same sizing as the cue page: full page width, and page height minus the button's
        // vertical padding.
        int wms = View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int hms = View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight() - loopButton.getPaddingTop() - loopButton.getPaddingBottom(), View.MeasureSpec.EXACTLY);

        loopButton.measure(wms, hms);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each time the page is shown, the button is synced with the controller's current loop
        // length and active state.
        updateLoopButton();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onRestoreState(Bundle bundle) {

    }

    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.platine_composant_menu_loop;
    }

}
