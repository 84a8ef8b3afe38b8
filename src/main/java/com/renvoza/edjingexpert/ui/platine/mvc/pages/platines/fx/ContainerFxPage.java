/*
 * Hosts one effects page at a time in a FrameLayout for a single deck, whose id is read from a
 * layout attribute. setPage hides and removes the current page. It then either shows the requested
 * page or, while the deck's analysis is incomplete and the page is not an EqPage, shows a waiting
 * page and holds the request in pendingPage. onComputationComplete arrives through the analyse
 * observer registered during construction and retries setPage with the held page. resume and pause
 * forward onShow and onHide, setPage calls onShow only while started is true, and measure and
 * layout are forwarded to the current page by hand.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.renvoza.core.ui.marker.UiMarker;
import com.renvoza.core.ui.platine.fx.FxItemView;
import com.renvoza.edjingexpert.R;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c.EqPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c.RollFilterPage;
import com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx.c.WaitingPage;

import java.util.List;

public class ContainerFxPage extends FrameLayout implements UiMarker, SSAnalyseObserver {

    // Used to keep an instance of the current page of the containerFx
    protected FxItemView currentPage = null;
    /**
     * Page requested while the waiting page is shown; cleared once a page is actually displayed.
     */
    protected FxItemView pendingPage = null;

    // We will store here the different types of pages (implementation of fxItemView)
    private EqPage eqPage;
    private ColorFxPage colorFxPage;
    private RollFilterPage rollFltFxPage;
    private WaitingPage waitingFxPage;

    /**
     * Measured size of this container, filled in onMeasure and used as the page's layout box in
     * onLayout.
     */
    protected Rect bounds;

    private SSDeckController deckController;

    private int deckId;

    //Used to control action of children page(dispatching methods like onHide, onShow)
    private boolean started;

    public ContainerFxPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(context, attrs);
    }

    // This method is called from setPage and assign instance of the page (currentPage is a FxItemView)
    // to the corresponding object (EqPage, ColorFxPage, ...)
    private void assignTypedPage(UiMarker page) {

        // Switches on the item id of currentPage rather than of page, so currentPage must already
        // be the page being cached; both callers pass that same page. An id other than the four
        // listed throws IllegalStateException.
        String pageType = currentPage.getItemId();

        switch (pageType){
            case "EQPage":
                eqPage = (EqPage) page;
                break;

            case "ColorFx":
                colorFxPage = (ColorFxPage) page;
                break;

            case "RollFltFx":
                rollFltFxPage = (RollFilterPage) page;
                break;

            case "WaitingFx":
                waitingFxPage = (WaitingPage) page;
                break;

            default:
                throw new IllegalStateException("This type of page doesn't exist.");
        }
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContainerFxPage, 0, 0);

        try {
            // Index 0 of the ContainerFxPage styleable gives the deck id, defaulting to 0;
            // recycling in finally releases the TypedArray even if the read throws.
            deckId = a.getInt(0, 0);
        } finally {
            a.recycle();
        }

        this.bounds = new Rect();

        // Uses the first controller for the deck and registers for analysis events;
        // unregisterObserver is the only place that removes this registration.
        List<SSDeckController> controllers = SSDeck.getInstance().getDeckControllersForId(deckId);
        deckController =  controllers.get(0);
        SSDeckControllerCallbackManager callbackManager = deckController.getSSDeckControllerCallbackManager();
        callbackManager.addAnalyseObserver(this);

        started = false;
    }

    public void resume() {
        // Repeated calls show the current page only once until pause resets started.
        if (!started) {
            started = true;

            if (currentPage != null) {
                currentPage.onShow();
            }
        }
    }

    public void pause() {
        if (started) {
            started = false;

            if (currentPage != null) {
                currentPage.onHide();
            }
        }
    }

    public void setPage(UiMarker page){

        if (currentPage != null) {
            currentPage.onHide();
        }

        if (currentPage != null && currentPage.getView() != null) {
            this.removeView(currentPage.getView());
        }

        // Every page but the EQ page waits behind the waiting page until the analysis is complete
        if (!deckController.isComputationComplete() && !(page instanceof EqPage)) {

            // The first wait creates the waiting page, and assignTypedPage caches it by its item
            // id; later waits reuse that cached page. Example: asking for the ColorFx page before
            // analysis finishes shows the waiting page and keeps ColorFx in pendingPage.
            if (waitingFxPage == null) {
                currentPage = new WaitingPage(deckId, getContext());
                pendingPage = (FxItemView) page;

                if (started) {
                    currentPage.onShow();
                }

                assignTypedPage(currentPage);
            }
            else {
                currentPage = waitingFxPage;
                pendingPage = (FxItemView) page;

                if (started) {
                    currentPage.onShow();
                }
            }

            this.addView(currentPage.getView());
        }
        // Process here, just set current page and show
        else {
            // Drops a page held from an earlier wait by hiding it and removing its view.
            if(pendingPage != null){
                pendingPage.onHide();
            }
            if(pendingPage != null && pendingPage.getView() != null) {
                this.removeView(pendingPage.getView());
            }
            pendingPage = null;

            this.currentPage = (FxItemView) page;
            // A page already cached in a typed field is re-added and shown, and a null page leaves
            // the container empty. Any other page is new here, so it is also cached through
            // assignTypedPage.
            if(currentPage == null || currentPage == eqPage || currentPage == colorFxPage || currentPage == rollFltFxPage){
                if( currentPage!= null ) {
                    this.addView(currentPage.getView());
                    if (started) {
                        currentPage.onShow();
                    }
                }
            }
            else {
                if (started) {
                    currentPage.onShow();
                }

                this.addView(currentPage.getView());
                assignTypedPage(page);
            }

        }
    }

    public void unregisterObserver() {
        if (this.deckController != null) {
            SSDeckControllerCallbackManager callbackManager = this.deckController.getSSDeckControllerCallbackManager();
            callbackManager.removeAnalyseObserver(this);
        }
    }

    @Override
    public void onComputationComplete(float bpm, int status, SSDeckController deckController) {
        // Reacts only to analysis of this container's deck and only while a page is waiting;
        // setPage checks isComputationComplete again before showing the page.
        if (deckId == deckController.getDeckId() && pendingPage != null) {
            if(pendingPage != null) {
                setPage(pendingPage);
                pendingPage = null;
            }
        }
    }

    public FxItemView getCurrentPage(){
        return currentPage;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (currentPage != null) {
            // Lays the current page over the whole measured area from (0, 0) instead of using
            // FrameLayout's own child layout.
            currentPage.onLayout(changed, 0, 0, bounds.width(), bounds.height());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // bounds must be refreshed here, because onLayout reads it afterwards.
        this.bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        if (currentPage != null) {
            currentPage.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        // Saves only the base view state, the Y translation and the visibility; the pages
        // themselves are not saved.
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putFloat("Bundle.Keys.TRANSLATION_Y", getTranslationY());
        bundle.putInt("Bundle.Keys.VISIBILITY", getVisibility());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
            setTranslationY(bundle.getFloat("Bundle.Keys.TRANSLATION_Y"));
            setVisibility(bundle.getInt("Bundle.Keys.VISIBILITY"));
        } else {
            // Any non-Bundle state restores the empty base state.
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    public View getView() {
        return null;
    }

    @Override
    public void onComputationStarted(SSDeckController deckController) {

    }
}
