/*
 * Custom FrameLayout that shows one menu page at a time for one deck, with that page's inflated
 * view as its displayed child. setPage checks whether the deck controller has finished its
 * analysis. If it has not, and the requested page is neither the spectrum page nor the default
 * page, a cached waiting page is shown and the request is kept in pendingPage. The container
 * observes analysis events on its deck's controller, and onComputationComplete replays the pending
 * request through setPage. Measuring and layout are forwarded to the current page, and release
 * stops the observation.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.renvoza.core.ui.marker.UiMarker;
import com.renvoza.edjingexpert.R;

import java.util.List;

/**
 * Classe de vue Custom.
 * Etend FrameLayout: un unique AbstractMenuPage peut être ajouter à la suite
 */
public class ContainerMenuPage extends FrameLayout implements UiMarker, SSAnalyseObserver {

    /**
     * currentPage is the page whose view is attached. pendingPage is the page requested while
     * analysis was still running.
     */
    protected AbstractMenuPage currentPage = null;
    protected AbstractMenuPage pendingPage = null;

    /**
     * onMeasure sets this to the measured size at origin 0,0, and onLayout reads it. This lays the
     * page out in this container's own coordinates.
     */
    protected Rect bounds;
    private SSDeckController deckController;
    private int deckId;
    /**
     * Created on first need and reused for every later waiting period.
     */
    private WaitingMenuPage cachedPage;

    public ContainerMenuPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    protected void initFromAttributes(Context context, AttributeSet attrs) {
        // The deck id is read from the styleable attribute at index 0 and defaults to 0. The first
        // controller for that id is kept, so the returned list must not be empty or get(0) throws.
        // This view then registers itself as that controller's analysis observer.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContainerMenuPage, 0, 0);
        try {
            // first attribute of the styleable: the deck id
            deckId = attributes.getInt(0, 0);
        } finally {
            attributes.recycle();
        }
        bounds = new Rect();
        List<SSDeckController> deckControllers = SSDeck.getInstance().getDeckControllersForId(deckId);
        deckController = deckControllers.get(0);
        deckController.getSSDeckControllerCallbackManager().addAnalyseObserver(this);
    }

    /**
     * page must be an AbstractMenuPage, because both branches cast it.
     */
    public void setPage(UiMarker page) {
        if (!(page instanceof SpectrumMenuPage)
                && !(page instanceof DefaultMenuPage)
                && !deckController.isComputationComplete()) {
            //--- Check if it has waiting page in cache
            if (cachedPage == null) {
                cachedPage = new WaitingMenuPage(getContext(), deckId);
            }
            //--- Hide current page
            if (currentPage != null && currentPage != cachedPage) {
                currentPage.onHide();
                if (currentPage.getView() != null) {
                    removeView(currentPage.getView());
                }
            }
            currentPage = cachedPage;
            pendingPage = (AbstractMenuPage) page;
            currentPage.onShow();

            // A view can have only one parent, and addView throws IllegalStateException otherwise,
            // so the view is detached from any previous parent first.
            if (currentPage.getView().getParent() != null) {
                ((ViewGroup) currentPage.getView().getParent()).removeView(currentPage.getView());
            }

            addView(currentPage.getView());
        } else {
            // A direct choice cancels any request deferred during analysis, so a later completion
            // event does not override it.
            pendingPage = null;
            // Requesting the page that is already shown does nothing, so its onShow is not called
            // twice.
            if (currentPage == null || currentPage != page) {
                //--- Hide current page
                if (currentPage != null) {
                    currentPage.onHide();
                }
                if (currentPage != null && currentPage.getView() != null) {
                    removeView(currentPage.getView());
                }

                //--- apply new page
                currentPage = (AbstractMenuPage) page;
                currentPage.onShow();

                if (currentPage.getView().getParent() != null) {
                    ((ViewGroup) currentPage.getView().getParent()).removeView(currentPage.getView());
                }

                addView(currentPage.getView());
            }
        }
    }

    /**
     * Unregister l'observer d'analyse du deck
     */
    public void release() {
        if (deckController != null) {
            deckController.getSSDeckControllerCallbackManager().removeAnalyseObserver(this);
        }
    }

    /**
     * index 1 is counted as minutes and index 2 as seconds, and index 0 is ignored. For example
     * {x, 3, 25} gives (3*60+25)*1000 = 205000 ms. Only a spectrum page receives it.
     */
    public void setTimecode(int[] time) {

        if (currentPage instanceof SpectrumMenuPage) {
            ((SpectrumMenuPage) currentPage).setElapsedTime((time[1] * 60 + time[2]) * 1000);
        }
    }


    @Override
    public void onComputationStarted(SSDeckController ssDeckController) {

    }

    @Override
    public void onComputationComplete(float bpm, int status, SSDeckController ssDeckController) {
        // Events from other decks' controllers are ignored. For this deck, the deferred page is
        // passed back through setPage and the request is then cleared.
        if (deckId == ssDeckController.getDeckId()) {
            if (pendingPage != null) {
                setPage(pendingPage);
                pendingPage = null;
            }
        }
    }

    public View getView() {
        return null;
    }

    public UiMarker getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (currentPage != null) {
            // The left and top passed in are ignored. The page fills the size recorded by
            // onMeasure, starting at this view's origin.
            currentPage.layoutContent(0, 0, bounds.width(), bounds.height());
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getMeasuredWidth and getMeasuredHeight are valid. The
        // page then receives the same specs this container got.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (currentPage != null) {
            currentPage.measureContent(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Reads back the layout written by onSaveInstanceState: the superclass state under its
        // key, then the vertical translation, then the current page's entries. Any other
        // Parcelable restores the superclass with an empty state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));

            setTranslationY(bundle.getFloat("Bundle.Keys.TRANSLATION_Y"));

            currentPage.onRestoreState(bundle);
        } else {
            // call superclass to restore the view hierarchy
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state and translation share one Bundle with whatever the current page
        // adds. Page keys therefore must not collide with these two keys.
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);


        bundle.putFloat("Bundle.Keys.TRANSLATION_Y", getTranslationY());

        currentPage.onSaveState(bundle);
        return bundle;
    }


}
