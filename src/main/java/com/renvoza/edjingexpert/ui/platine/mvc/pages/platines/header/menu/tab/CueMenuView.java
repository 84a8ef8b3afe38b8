/*
 * Shows a deck's cue pads in the tablet header, with a loading spinner in their place until the
 * deck's audio analysis has completed. The deck index comes from an XML attribute and picks one of
 * the two deck controllers fetched in the constructor. On every pass, onMeasure and onLayout check
 * that deck's isComputationComplete and build the pad button the first time it is needed, and an
 * analysis-complete callback rebuilds it. Pad events set, remove or press cue points on the deck
 * controller and save them through DeckManager. A local broadcast clears all four cues, and
 * detaching unregisters both the analysis observer and that receiver.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.edjingexpert.ui.platine.customviews.CuesButton;
import com.renvoza.edjingexpert.ui.platine.customviews.CustomProgressBar;

public class CueMenuView extends RelativeLayout implements SSAnalyseObserver {

    /**
     * Holds what inflate returns; with this view passed as root, that is this view itself, so
     * inflated children are added here and removeAllViews must clear the old layout before another
     * is inflated.
     */
    private View rootView;
    private LinearLayout loadingContainer;
    private CuesButton cuesButton;
    private int deckIndex;
    private SSDeckController[] deckControllers;

    public CueMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);
    }

    /**
     * Builds the pad button only when none exists yet; a rebuild after a new analysis goes through
     * onComputationComplete instead.
     */
    private void ensureCuesButton() {
        if (cuesButton == null) {
            setupCuesButton();
        }
    }

    private void setupCuesButton() {
        if (rootView != null) {
            removeAllViews();
        }

        rootView = RelativeLayout.inflate(getContext(), R.layout.platine_composant_menu_cue, this);
        cuesButton = (CuesButton) rootView.findViewById(R.id.cuesButton);

        // Pad states come from the deck's stored cue points right after inflating, so a rebuilt
        // button shows cues set earlier.
        refreshCueIndicators();
        cuesButton.setOnCuesButtonListener(new CuesButton.OnCuesButtonListener() {
            @Override
            public void onPadPressed(int padIndex) {
                // A cue point is stored only while a track is loaded, and cue points are saved
                // after each change; releasing a pad removes its cue whatever the load state.
                if(deckControllers[deckIndex].isLoaded()) {
                    deckControllers[deckIndex].setCuePointForCueIndex(padIndex);
                    DeckManager.getInstance(cuesButton.getContext()).saveCuePoints(deckIndex);
                }
            }

            @Override
            public void onPadReleased(int padIndex) {
                deckControllers[deckIndex].removeCuePositionForCueIndex(padIndex);
                DeckManager.getInstance(cuesButton.getContext()).saveCuePoints(deckIndex);
            }

            @Override
            public void onPadToggled(int padIndex, boolean value) {
                deckControllers[deckIndex].setCuePress(padIndex, value);
            }
        });

        // Deck index 1 draws pads that hold no cue in its own foreground color; deck 0 keeps the
        // layout's default.
        if (deckIndex == 1) {
            int colorForeground = getResources().getColor(R.color.cuesForegroundUnactivatedB);
            cuesButton.setColorForeground(colorForeground);
        }

        // The receiver is registered each time the button is built and is unregistered in
        // onDetachedFromWindow.
        LocalBroadcastManager.getInstance(rootView.getContext())
                             .registerReceiver(dataResetReceiver, new IntentFilter("Build_Key.DATA_RESET"));
    }

    /**
     * Load the customs attributes.
     */
    protected void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                com.renvoza.edjingexpert.R.styleable.CueMenuView,
                0, 0);

        try {
            // Defaults to 0; it indexes the two-element controller array, so only 0 or 1 are
            // valid.
            deckIndex   = a.getInt(0, 0);
        } finally {
            a.recycle();
        }

        deckControllers    = new SSDeckController[2];

        // Both decks are fetched, each as the first controller listed for its ID, although this
        // view drives only the one at deckIndex.
        deckControllers[0] = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        deckControllers[1] = (SSDeck.getInstance().getDeckControllersForId(1)).get(0);

        // Starting in the loading layout makes sure rootView and loadingContainer are set before
        // the first measure or layout pass.
        showLoading();
    }

    public void showLoading() {
        if (rootView != null) {
            removeAllViews();
        }

        rootView = RelativeLayout.inflate(getContext(), R.layout.waiting_loading_menu, this);
        loadingContainer = (LinearLayout) rootView.findViewById(R.id.container);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.container_header_background));
        // The bar is orange for deck 0 and white for any other deck.
        int color = rootView.getResources().getColor(deckIndex == 0 ? R.color.application_orange_color : R.color.renvoza_white);
        CustomProgressBar progressBar = (CustomProgressBar) rootView.findViewById(R.id.progress_bar_loading);
        progressBar.setBarColor(color);
        progressBar.start();
    }

    /**
     * Refresh the values displayed by the Cue Button.
     */
    public void refreshCueIndicators() {
        if (rootView != null) {
            // The lookup runs again because the loading layout may be showing, in which case no
            // button is found and nothing is refreshed.
            cuesButton = (CuesButton) rootView.findViewById(R.id.cuesButton);
            if (cuesButton != null) {
                for (int pad = 0; pad < 4; ++pad) {
                    // -1 means no cue is stored at that index, as on the phone's cue page.
                    if (deckControllers[deckIndex].getCuePointForCueIndex(pad) != -1) {
                        cuesButton.setPadState(true, pad);
                    } else {
                        cuesButton.setPadState(false, pad);
                    }
                }
                cuesButton.invalidate();
            }
        }
    }

    /**
     * Receive to update UI after DATA_RESET
     */
    private BroadcastReceiver dataResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All four cues are removed from the deck even while the loading layout shows; pad
            // states are reset only when the button exists.
            cuesButton = (CuesButton) rootView.findViewById(R.id.cuesButton);

            for (int pad = 0; pad < 4; ++pad) {
                if (cuesButton != null) {
                    cuesButton.setPadState(false, pad);
                }
                deckControllers[deckIndex].removeCuePositionForCueIndex(pad);
            }
            if (cuesButton != null) {
                cuesButton.invalidate();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This view observes only its own deck, so only that deck's completed analysis rebuilds it.
        deckControllers[deckIndex].getSSDeckControllerCallbackManager().addAnalyseObserver(this);
    }

    @Override
    public void onComputationStarted(SSDeckController deck) {

    }

    @Override
    public void onComputationComplete(float bpm, int status, SSDeckController deck) {
        setupCuesButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the observer from both decks, although onAttachedToWindow added it only to the
        // own deck's manager.
        for(int i = 0; i< 2; ++i) {
            deckControllers[i].getSSDeckControllerCallbackManager().removeAnalyseObserver(this);
        }

        // rootView is set here because the constructor always inflates the loading layout.
        LocalBroadcastManager.getInstance(rootView.getContext()).unregisterReceiver(dataResetReceiver);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The same completion check as in onMeasure decides which child is placed; either one is
        // shifted 6 pixels left of this view's origin and keeps its measured size.
        if(deckControllers[deckIndex].isComputationComplete()){
            ensureCuesButton();
            cuesButton.layout(-6, 0, cuesButton.getMeasuredWidth(), cuesButton.getMeasuredHeight());
        } else {
            loadingContainer.layout(-6, 0, loadingContainer.getMeasuredWidth(), loadingContainer.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Since rootView is this view, these are the sizes super.onMeasure just set, and the
        // visible child is forced to fill them exactly.
        int width = rootView.getMeasuredWidth();
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(rootView.getMeasuredHeight(), MeasureSpec.EXACTLY);

        if(deckControllers[deckIndex].isComputationComplete()){
            ensureCuesButton();
            cuesButton.measure(w, h);
        } else {
            loadingContainer.measure(w, h);
        }
    }
}
