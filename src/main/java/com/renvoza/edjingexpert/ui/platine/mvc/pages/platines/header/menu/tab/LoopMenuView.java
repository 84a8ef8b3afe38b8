/*
 * Shows a deck's loop control in the tablet header, with a loading spinner in its place until the
 * deck's audio analysis has completed. Like the cue menu, it reads its deck index from XML and
 * fetches both deck controllers and their callback managers in the constructor. onMeasure and
 * onLayout build the loop button the first time analysis is done, and each analysis-complete
 * callback rebuilds it. Building the button converts the deck's current loop span from frames into
 * beats and maps it to a loop size index. An inner listener turns button events into doubling,
 * halving and switching the loop on or off.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.utils.SSDeviceFeature;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.ui.platine.customviews.CustomProgressBar;
import com.renvoza.edjingexpert.ui.platine.customviews.LoopButton;

public class LoopMenuView extends RelativeLayout implements SSAnalyseObserver {

    /**
     * This view itself, because inflate attaches to the root passed in and returns it;
     * removeAllViews clears the old layout before another is inflated.
     */
    private View rootView;
    private LinearLayout loadingContainer;
    private LoopButton loopButton;
    private int deckIndex;

    private SSDeckController[] deckControllers;
    private SSDeckControllerCallbackManager[] callbackManagers;

    public LoopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    private void ensureLoopButton() {
        if (loopButton == null) {
            setupLoopButton();
        }
    }

    private void setupLoopButton() {
        if (rootView != null) {
            removeAllViews();
        }

        rootView    = RelativeLayout.inflate(getContext(), R.layout.platine_composant_menu_loop, this);
        loopButton  = (LoopButton) rootView.findViewById(R.id.loopButton);

        float beatDuration = getBeatDuration();
        SSDeckController deckController = deckControllers[deckIndex];

        // Divides the loop span in frames by the frames per beat, which is the frames per
        // millisecond times the beat length in ms; at a 48000 frame rate and 120 BPM a beat is 48
        // * 500 = 24000 frames, so a 96000-frame loop is 4 beats.
        float loopLengthInBeats = (float)((deckController.getLoopOut() - deckController.getLoopIn()) / (SSDeviceFeature.getInstance().getFrameRate() / 1000 * beatDuration));

        // Loops under a quarter beat, including a zero-length unset loop, leave the button at its
        // default value.
        if (loopLengthInBeats >= 0.25F) {
            loopButton.setLoopValue(beatsToLoopIndex(loopLengthInBeats), deckControllers[deckIndex].isLoopActive());
        }

        // The listener captures the deck index current at build time.
        loopButton.setOnLoopButtonListener(new DeckLoopListener(deckIndex));

        // Deck index 1 overrides the pressed background and both foreground colors; deck 0 keeps
        // the layout's defaults.
        if (deckIndex == 1) {
            Resources r = rootView.getResources();
            int colorBackgroundPressed = r.getColor(R.color.loopBackgroundPressedB);
            int colorForeground = r.getColor(R.color.loopForegroundB);
            int colorForegroundUnactivated = r.getColor(R.color.loopForegroundUnactivatedB);

            loopButton.setColorBackgroundPressed(colorBackgroundPressed);
            loopButton.setColorForeground(colorForeground);
            loopButton.setColorForegroundUnactivated(colorForegroundUnactivated);
        }
    }

    /**
     * Duration of one beat in milliseconds.
     */
    private float getBeatDuration() {
        float bpm = deckControllers[deckIndex].getBpm();
        float duration = deckControllers[deckIndex].getDurationMilliseconds();
        // The duration cancels out, leaving 60000 / bpm, e.g. 120 BPM gives 500 ms; a zero
        // duration gives NaN and a zero BPM gives infinity, and either makes the quarter-beat
        // check in setupLoopButton fail, since the beat count is then NaN or 0.
        return duration / (bpm / 60000.0F * duration);
    }

    /**
     * Load the customs attributes.
     */
    protected void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                com.renvoza.edjingexpert.R.styleable.LoopMenuView,
                0, 0);

        try {
            deckIndex   = a.getInt(0, 0);
        } finally {
            a.recycle();
        }

        // Both decks' controllers and managers are kept so that detaching can remove the observer
        // from each; otherwise only the entry at deckIndex, which must be 0 or 1, is used.
        deckControllers     = new SSDeckController[2];
        callbackManagers    = new SSDeckControllerCallbackManager[2];

        deckControllers[0]  = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        deckControllers[1]  = (SSDeck.getInstance().getDeckControllersForId(1)).get(0);

        callbackManagers[0] = deckControllers[0].getSSDeckControllerCallbackManager();
        callbackManagers[1] = deckControllers[1].getSSDeckControllerCallbackManager();

        // Starting in the loading layout makes sure rootView and loadingContainer exist before the
        // first measure pass.
        showLoading();
    }

    public void showLoading() {
        if (rootView != null) {
            removeAllViews();
        }
        rootView = RelativeLayout.inflate(getContext(), R.layout.waiting_loading_menu, this);
        loadingContainer = (LinearLayout) rootView.findViewById(R.id.container);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.container_header_background));
        int color;
        color = rootView.getResources().getColor(deckIndex == 0 ?R.color.application_orange_color : R.color.renvoza_white);
        CustomProgressBar progressBar = (CustomProgressBar) rootView.findViewById(R.id.progress_bar_loading);
        progressBar.setBarColor(color);

        progressBar.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This view observes only its own deck, so only that deck's completed analysis rebuilds
        // the loop button.
        callbackManagers[deckIndex].addAnalyseObserver(this);
    }

    @Override
    public void onComputationStarted(SSDeckController deck) {

    }

    @Override
    public void onComputationComplete(float bpm, int status, SSDeckController deck) {
        setupLoopButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        for (int i = 0; i < 2; ++i) {
            // Removes the observer from both decks, although onAttachedToWindow added it only to
            // the own deck's manager.
            callbackManagers[i].removeAnalyseObserver(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if(deckControllers[deckIndex].isComputationComplete()){
            ensureLoopButton();
            // The child is shifted 6 pixels left, starts at its own top padding and ends at this
            // view's height (b - t) minus its bottom padding, so it stretches to the view's height
            // instead of keeping its measured height.
            loopButton.layout(-6, loopButton.getPaddingTop(), loopButton.getMeasuredWidth(), b - t - loopButton.getPaddingBottom());
        } else {
            loadingContainer.layout(-6, loadingContainer.getPaddingTop(), loadingContainer.getMeasuredWidth(), b - t - loadingContainer.getPaddingBottom());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // rootView is this view, so these are the sizes super.onMeasure just set, and the visible
        // child is forced to them exactly.
        int width = rootView.getMeasuredWidth();
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(rootView.getMeasuredHeight(), MeasureSpec.EXACTLY);

        if(deckControllers[deckIndex].isComputationComplete()){
            ensureLoopButton();
            loopButton.measure(w, h);
        } else {
            loadingContainer.measure(w, h);
        }
    }

    /**
     * Rounds the beat count to the nearest quarter beat and maps it to a loop size index.
     */
    private int beatsToLoopIndex(double value) {

        // Rounds to the nearest quarter beat: 3.9 has a remainder of 0.15, which is above 0.125,
        // so it becomes 3.75 + 0.25 = 4.0; a remainder of exactly 0.125 rounds down.
        double remainder = value % 0.25;
        double roundedValue = value - remainder;

        if (remainder > 0.125) {
            roundedValue += 0.25;
        }

        // Values that round to zero or below are raised to a quarter beat, so finite input never
        // maps below index 5.
        if (roundedValue <= 0.0) {
            roundedValue = 0.25;
        }

        // Each doubling of the length adds one to the index, from 5 for a quarter beat up to 14
        // for 128 beats or more; values between steps take the lower step, so 6 beats gives 9.
        if (roundedValue >= 128.0) {
            return 14;
        } else if (roundedValue >= 64.0) {
            return 13;
        } else if (roundedValue >= 32.0) {
            return 12;
        } else if (roundedValue >= 16.0) {
            return 11;
        } else if (roundedValue >= 8.0) {
            return 10;
        } else if (roundedValue >= 4.0) {
            return 9;
        } else if (roundedValue >= 2.0) {
            return 8;
        } else if (roundedValue >= 1.0) {
            return 7;
        } else if (roundedValue >= 0.5) {
            return 6;
        } else if (roundedValue >= 0.25) {
            return 5;
        } else if (roundedValue >= 0.125) {
            return 4;
        } else if (roundedValue >= 0.0625) {
            return 3;
        } else if (roundedValue >= 0.03125) {
            return 2;
        } else if (roundedValue >= 0.015625) {
            return 1;
        } else {
            return 9;
        }
    }

    /**
     * Listener for all events regarding the loop button.
     * - Multiply loop size by 2
     * - Divide loop size by 2
     * - Active/Unactive loop
     */
    private class DeckLoopListener implements LoopButton.LoopButtonListener {

        /**
         * Shadows the outer deckIndex with the value passed in at construction.
         */
        private int deckIndex;

        public DeckLoopListener(int deck) {
            deckIndex = deck;
        }

        @Override
        public void onLoopIncreased(int loopValue) {
            // Doubling and halving work from the deck's current loop.
            deckControllers[deckIndex].setLoopEndWithTwiceLoopLength();
        }

        @Override
        public void onLoopDecreased(int loopValue) {
            deckControllers[deckIndex].setLoopEndWithHalfLoopLength();
        }

        @Override
        public void onActivationChanged(boolean value, int loopValue) {

            SSDeckController deck = deckControllers[deckIndex];

            // When switching on in loop jump mode 2, an active loop is resized to the requested
            // length, otherwise a new loop starts at the closest beat; any other mode starts the
            // loop at the current position. The loop is switched on only after its bounds are set.
            if (value) {
                if (deck.getLoopJumpMode() == 2) {
                    if (deck.isLoopActive()) {
                        deck.setLoopEndWithStandardLength(loopValue);
                    } else {
                        deck.setLoopFromClosestBeatWithStandardLength(loopValue);
                    }
                } else {
                    deck.setLoopFromCurrentPositionWithStandardLength(loopValue);
                }
                deck.setLoopActive(true);
            } else {
                deck.setLoopActive(false);
            }
        }
    }
}
