/*
 * Each step of the setup template is empty here, so subclasses override only what they need.
 * initClippingHeader must assign mClippingHeader, because every list and pager event is passed on
 * to it only when it is non-null. The nested ClippingHeader adds two things, run on each pre-draw
 * pass: it cuts the translated views below the lowest bottom of the clipped views, and it sets the
 * background view's alpha from the header's translation.
 */
package com.renvoza.core.activities.library.soundcloud;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import androidx.viewpager.widget.ViewPager;

import com.renvoza.core.activities.library.AbstractLibraryActivity;
import com.renvoza.core.fragments.PagerMusicSourceLibraryFragment;
import com.renvoza.core.listeners.ListScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Library screen with a header above paged lists: the header slides up as the current list
 * scrolls. Subclasses give the layout ({@link #setView()}), read their extras and look up their
 * views; the steps run in that order from {@link #onCreateDelegate()}.
 */
public abstract class HeaderScrollContainer extends AbstractLibraryActivity
        implements ViewPager.OnPageChangeListener, ListScrollListener {

    /**
     * Set by subclasses in findViews; the two limits below are pixel sizes that subclasses read
     * from dimensions.
     */
    protected View mSolidColorBackground;
    protected float mHeaderMaxScroll;
    protected float mNormalMaxScroll;
    protected ClippingHeader mClippingHeader;

    @Override
    protected void onCreateDelegate() {
        Intent intent = getIntent();
        // Extras are checked before they are read, and the layout is set before findViews, which
        // needs the content view. initClippingHeader comes after findViews because it uses the
        // found views.
        ensureSaneExtras(intent);
        getDataFromIntent(intent);
        setView();
        findViews();
        initClippingHeader();
        initUI();
    }

    @Override
    protected void onDestroyDelegate() {
    }

    protected void setView() {
    }

    protected void ensureSaneExtras(Intent intent) {
    }

    protected void getDataFromIntent(Intent intent) {
    }

    protected void findViews() {
    }

    protected void initClippingHeader() {
    }

    protected void initUI() {
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int firstChildTop, Object scrolledFragment) {
        // Events that arrive before a subclass creates the header are dropped.
        if (mClippingHeader != null) {
            mClippingHeader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mClippingHeader != null) {
            mClippingHeader.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mClippingHeader != null) {
            mClippingHeader.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Records the page before passing the event on, so mSelectedPage is already current for
        // the header.
        mSelectedPage = position;
        if (mClippingHeader != null) {
            mClippingHeader.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mClippingHeader != null) {
            mClippingHeader.onPageScrollStateChanged(state);
        }
    }

    /**
     * Clipping header that also keeps some views (the toolbar) over the header, cutting the
     * header where it slides under them, and fades in a solid background once the header has
     * moved past the normal scroll (both limits are zero or negative).
     */
    public static class ClippingHeader extends PagerMusicSourceLibraryFragment.ClippingHeader
            implements ViewTreeObserver.OnPreDrawListener {

        /**
         * Both this limit and the one given to the parent class are zero or negative, because the
         * header moves upward.
         */
        private final int mNormalMaxScroll;
        /**
         * Both lists ignore duplicates, so adding a view twice has no effect.
         */
        private final List<View> mTranslatedViews = new ArrayList<>();
        private final List<View> mClippedViews = new ArrayList<>();
        private View mBackgroundView;

        public ClippingHeader(int headerMaxScroll, int normalMaxScroll) {
            super(headerMaxScroll);
            mNormalMaxScroll = normalMaxScroll;
        }

        @Override
        public void addViewToTranslate(View view) {
            super.addViewToTranslate(view);
            if (!mTranslatedViews.contains(view)) {
                mTranslatedViews.add(view);
                // Each translated view registers this listener once, so the clipping is recomputed
                // before every frame that draws it.
                view.getViewTreeObserver().addOnPreDrawListener(this);
            }
        }

        public void addViewToClip(View view) {
            if (!mClippedViews.contains(view)) {
                mClippedViews.add(view);
            }
        }

        public void setBackgroundView(View view, int color) {
            mBackgroundView = view;
            mBackgroundView.setBackgroundColor(color);
            // The background starts fully transparent, and onPreDraw raises its alpha as the
            // header moves.
            mBackgroundView.setAlpha(0F);
        }

        @Override
        public boolean onPreDraw() {
            // clipBottom ends as the lowest bottom edge among the clipped views.
            int clipBottom = 0;
            for (View clipped : mClippedViews) {
                clipBottom = Math.max(clipBottom, clipped.getBottom());
            }
            float translation = 0;
            for (View view : mTranslatedViews) {
                translation = view.getTranslationY();
                // Converts clipBottom into the view's own coordinates. For example, with
                // clipBottom 150, the view's top 0 and a translation of -100, top is 250, so the
                // first 250 px are hidden. A top of 0 or less removes the clip.
                int top = (int) (clipBottom - view.getTop() - translation);
                view.setClipBounds(top > 0 ? new Rect(0, top, view.getWidth(), view.getHeight()) : null);
            }
            if (mBackgroundView != null) {
                // Uses the translation of the last translated view. For example, with a normal
                // limit of -200, a translation of -100 gives alpha 0.5 and -300 is capped at 1. A
                // positive translation gives a negative ratio, which the next line raises to 0.
                float progress = mNormalMaxScroll == 0 ? 1F : Math.min(1F, translation / mNormalMaxScroll);
                mBackgroundView.setAlpha(Math.max(0F, progress));
            }
            // Returning true lets the frame go on to draw.
            return true;
        }
    }
}
