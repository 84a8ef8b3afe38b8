/*
 * Hosts an option bar between two FX panels, one per deck, and animates each panel's reset button
 * height as that deck's options open and close. onFinishInflate does the wiring: it registers as
 * analyse observer on the first controller of decks 0 and 1, finds the panels and their reset
 * buttons, gives each button an ObjectAnimator sharing one ResetAnimationListener, and routes
 * option bar clicks into openedDeckIndex and an outside listener. expandFx, collapseFx and the
 * height accessors use those arrays, so they need inflation done first. A finished analysis marks
 * its deck active on the bar, and the open deck and its button height pass through saved state.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belberio.android.sdk.dynamictuto.library.ShowcaseView;
import com.belberio.android.sdk.dynamictuto.library.TouchTargetTracker;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.ui.platine.customviews.OptionBarSmartphone;

/**
 * Layout which contains the FX effects layout and the OptionBar
 */
public class ContainerOptionBarSmartphone extends ViewGroup implements SSAnalyseObserver {

    private OptionBarSmartphone optionBar;
    /**
     * Pixels by which each FX panel reaches into this view, and the gap above and below the option
     * bar; 56 when the attribute is absent, 0 when no attributes are given at all.
     */
    private int verticalMargin;
    /**
     * Deck whose options are open, or -1 for none; it indexes resetButtons, so any other value
     * must be 0 or 1.
     */
    private int openedDeckIndex = -1;
    /**
     * Expanded height that expandFx animates to and collapseFx animates from; 50 px when the
     * attribute is absent, 0 when no attributes are given at all.
     */
    private int resetButtonHeight;
    /**
     * These three arrays hold two entries each, indexed by deck id, and are filled in
     * onFinishInflate.
     */
    private LinearLayout[] fxLayouts;
    private Button[] resetButtons;
    private ObjectAnimator[] animators;

    /**
     * Height of a given reset button, driven by that deck's animator.
     */
    private static final Property<Button, Integer> RESET_BUTTON_HEIGHT = new Property<Button, Integer>(Integer.class, "height") {
        @Override
        public Integer get(Button button) {
            // Reads the height from the button's LinearLayout params, so the button must sit in a
            // LinearLayout or the cast fails.
            return ((LinearLayout.LayoutParams)button.getLayoutParams()).height;
        }

        @Override
        public void set(Button button, Integer height) {
            // Writes the height into the params and sets them back on the button, so each
            // animation frame's value is applied on the next layout pass.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
            params.height = height;
            button.setLayoutParams(params);
        }
    };
    /**
     * Single listener shared by both animators; expandFx tells it which deck's button the tutorial
     * should point at.
     */
    private ResetAnimationListener resetAnimationListener;
    /**
     * First controller of decks 0 and 1, or null before onFinishInflate, which removeDeckObservers
     * checks.
     */
    private SSDeckController[] deckControllers;
    /**
     * Last tutorial shown by showResetTuto; the close listener compares against it.
     */
    private ShowcaseView tutoView;
    private OptionClickListener optionClickListener;

    private ShowcaseView.OnCloseTutoListener mOnCloseTutoListener = new ShowcaseView.OnCloseTutoListener() {
        @Override
        public void onCloseTuto(ShowcaseView view, boolean byUser) {
            // Only the current tutorial is dismissed; a close event from an older view is ignored.
            if (tutoView == view) {
                tutoView.dismiss(false);
            }
        }
    };

    public ContainerOptionBarSmartphone(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){

        // get attributes
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.ContainerOptionBarSmartphone);

            // Recycling in finally returns the TypedArray even if a read throws.
            try {
                // get reset button height
                resetButtonHeight = a.getDimensionPixelOffset(1, 50);

                // get vertical margin
                verticalMargin = a.getDimensionPixelOffset(0, 56);

            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Show the reset tuto on an effect
     */
    private void showResetTuto(int buttonIndex){
        Context context = getContext();

        // The tutorial needs an Activity; any other context throws IllegalStateException before
        // anything is shown.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("Context must be an Activity");
        }

        Activity activity = (Activity) context;

        // Display explanations tuto on first play
        if (!ShowcaseView.isPlayedWithKey(activity, true, "pref_key_tuto_reset")) {
            // The tracker follows the reset button of the given deck, so buttonIndex must be 0 or
            // 1.
            TouchTargetTracker touchTargetTracker = new TouchTargetTracker(resetButtons[buttonIndex]);

            tutoView = new ShowcaseView.ShowcaseBuilder(activity)
                .withViewTarget(touchTargetTracker, getResources().getString(R.string.tuto_single_reset), 0, 4)
                .withText(getResources().getString(R.string.tuto_single_reset))
                .withCustomPrefKey("pref_key_tuto_reset")
                .withDrawCircles(false)
                .withNoNumber(true)
                .withTimer(6000)
                .withPosition(0, 4)
                .withCloseTutoClickOnView(true)
                .withSavePref(true)
                .withManualDismiss(true)
                .withTouchNotBlocked(true)
                .showWithKey(activity, "pref_key_tuto_reset", false);

            tutoView.setCloseTutoListener(mOnCloseTutoListener);

            // Marks the key right after showing, so later animation ends fail the isPlayedWithKey
            // check and build no second tutorial.
            ShowcaseView.markPlayedWithKey(activity, "pref_key_tuto_reset");
        }
    }

    /**
     * Collapse FX Layout for deckId
     */
    public void collapseFx(int deckId){
        // Always animates from the full expanded height down to 0, whatever the button's current
        // height, then hides the deck's option in the bar; the end of this animation also flips
        // the shared tutorial flag.
        animators[deckId].setIntValues(resetButtonHeight, 0);
        animators[deckId].start();
        optionBar.setOptionVisible(deckId, false);
    }

    /**
     * Expand FX layout for deckId
     */
    public void expandFx(int deckId) {
        // Animates from 0 up to resetButtonHeight; the listener's index is read only when the
        // animation ends, which is why setting it just after start() still reaches the tutorial.
        animators[deckId].setIntValues(0, resetButtonHeight);
        animators[deckId].start();
        resetAnimationListener.setButtonIndex(deckId);
        optionBar.setOptionVisible(deckId, true);
    }

    /**
     * Get the actual reset button height
     */
    public int getHeightResetButton(){

        // A deck must be open: with openedDeckIndex at -1 the array lookup throws, so callers
        // check it first, as onSaveInstanceState does.
        return RESET_BUTTON_HEIGHT.get(resetButtons[openedDeckIndex]);

    }

    /**
     * Remove observers from deck controllers
     */
    public void removeDeckObservers() {
        // Undoes the registration made in onFinishInflate; the null check lets it run before
        // inflation.
        if (deckControllers != null) {
            deckControllers[0].getSSDeckControllerCallbackManager().removeAnalyseObserver(this);
            deckControllers[1].getSSDeckControllerCallbackManager().removeAnalyseObserver(this);
        }
    }

    @Override
    public void onComputationStarted(SSDeckController sdkDeckController) {
        // Nothing to do
    }

    @Override
    public void onComputationComplete(final float computedBpm, int status,
                                      final SSDeckController deckController) {
        // Only the deck id is used: the bar marks that deck active whatever the computed BPM or
        // status.
        final int deckId = deckController.getDeckId();
        optionBar.setDeckActive(deckId, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each deck uses the first controller registered for its id, 0 or 1.
        SSDeck ssDeck = SSDeck.getInstance();
        deckControllers = new SSDeckController[2];
        deckControllers[0] = ssDeck.getDeckControllersForId(0).get(0);
        deckControllers[0].getSSDeckControllerCallbackManager().addAnalyseObserver(this);
        deckControllers[1] = ssDeck.getDeckControllersForId(1).get(0);
        deckControllers[1].getSSDeckControllerCallbackManager().addAnalyseObserver(this);

        // fetch views
        fxLayouts = new LinearLayout[2];
        fxLayouts[0] = findViewById(R.id.options_fx_deck_a);
        fxLayouts[1] = findViewById(R.id.options_fx_deck_b);

        // fetch reset buttons
        resetButtons = new Button[2];
        // Both panels reuse the resetFxButton id, so each search is scoped to its own panel.
        resetButtons[0] = fxLayouts[0].findViewById(R.id.resetFxButton);
        resetButtons[1] = fxLayouts[1].findViewById(R.id.resetFxButton);

        resetAnimationListener = new ResetAnimationListener();

        // setup animators
        animators = new ObjectAnimator[2];
        // Each animator drives the height of its own deck's reset button. The start and end values
        // are set later by expandFx and collapseFx.
        animators[0] = ObjectAnimator.ofInt(resetButtons[0], RESET_BUTTON_HEIGHT, 0);
        animators[0].addListener(resetAnimationListener);
        animators[1] = ObjectAnimator.ofInt(resetButtons[1], RESET_BUTTON_HEIGHT, 0);
        animators[1].addListener(resetAnimationListener);

        // fetch view
        optionBar = findViewById(R.id.optionBarSmartphone);

        // setup OptionBar
        OptionBarSmartphone.OnOptionClickListener clickOptionListener = new OptionBarSmartphone.OnOptionClickListener() {
            @Override
            public void onOptionClicked(int positionOption, boolean isVisible) {
                // A visible option opens that deck and hiding any option clears the index to -1,
                // before the outside listener, if set, is told.
                openedDeckIndex = isVisible ? positionOption : -1;
                if (optionClickListener != null) {
                    optionClickListener.onOptionClicked(positionOption, isVisible);
                }
            }
        };
        optionBar.setOnClickOptionListener(clickOptionListener);
    }

    /**
     * Uses the measured size rather than l, t, r, b. With height 600, margin 56 and panels 400
     * tall: the bar spans 56 to 544, panel A spans -344 to 56 so only its bottom 56 px show, and
     * panel B spans 544 to 944 so only its top 56 px show.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // get view size
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // layout option bar
        optionBar.layout(0, verticalMargin, width, height - verticalMargin);

        // layout fx container A
        fxLayouts[0].layout(0, -fxLayouts[0].getMeasuredHeight() + verticalMargin, width, verticalMargin);

        // layout fx container B
        fxLayouts[1].layout(0, height - verticalMargin, width, height + fxLayouts[1].getMeasuredHeight() - verticalMargin);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this view's own size first, since both child heights derive from
        // getMeasuredHeight. At 600 tall with margin 56 the bar gets exactly 488; each panel gets
        // 600 minus the bar's getSmallHeightFx minus 56, with the width spec passed on unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // measure option bar
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - 2 * verticalMargin, MeasureSpec.EXACTLY);
        optionBar.measure(widthMeasureSpec, heightSpec);

        // measure fx layouts
        heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - optionBar.getSmallHeightFx() - verticalMargin, MeasureSpec.EXACTLY);
        fxLayouts[0].measure(widthMeasureSpec, heightSpec);
        fxLayouts[1].measure(widthMeasureSpec, heightSpec);

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; any other state hands EMPTY_STATE to
        // the parent instead.
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            Parcelable parcel = bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE");
            super.onRestoreInstanceState(parcel);
            // The deck index must be restored before the height, because setHeightResetButton
            // writes to the open deck's button and does nothing at -1.
            openedDeckIndex = bundle.getInt("Bundle.Keys.BUNDLE_KEY_OPENED_DECK");
            if(openedDeckIndex != -1){
                setHeightResetButton(bundle.getInt("Bundle.Keys.RESET_BUTTON_HEIGHT"));
            }
        }
        else
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent's state in a Bundle; the height is saved only for an open deck because
        // getHeightResetButton needs a valid index, and restore reads it under the same condition.
        Parcelable parcel = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", parcel);
        if(openedDeckIndex != -1)
            bundle.putInt("Bundle.Keys.RESET_BUTTON_HEIGHT", getHeightResetButton());
        bundle.putInt("Bundle.Keys.BUNDLE_KEY_OPENED_DECK", openedDeckIndex);

        return bundle;
    }

    /**
     * Set the height of the current reset button
     */
    public void setHeightResetButton(int height){
        // Does nothing when no deck is open.
        if(openedDeckIndex != -1) {
            RESET_BUTTON_HEIGHT.set(resetButtons[openedDeckIndex], height);
        }
    }

    /**
     * Set the click listener on effect option click
     */
    public void setOnClickOptionListener(OptionClickListener listener) {
        // May be null; the option bar click handler checks before forwarding.
        optionClickListener = listener;
    }

    /**
     * Listener which cares about when an option is clicked
     */
    public interface OptionClickListener {
        /**
         * Fired when an option is clicked
         */
        void onOptionClicked(int positionOption, boolean isVisible);
    }

    /**
     * Animation listener which shows the reset tuto after every other animation end.
     */
    private class ResetAnimationListener implements Animator.AnimatorListener {
        /**
         * Deck whose reset button the tutorial targets, set by expandFx; 0 until then.
         */
        private int buttonIndex;
        /**
         * Flipped on every animation end of either deck, starting true: expand A ends and shows
         * the tutorial, collapse A ends and skips it, the next end shows it again, while the
         * tutorial still appears only until its key is marked played.
         */
        private boolean showTutoNext;

        /**
         * Constructor
         */
        ResetAnimationListener() {
            showTutoNext = true;
        }

        /**
         * Set the current reset button
         */
        public void setButtonIndex(int buttonIndex){
            this.buttonIndex = buttonIndex;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (showTutoNext) {
                showResetTuto(buttonIndex);
            }
            showTutoNext = !showTutoNext;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
