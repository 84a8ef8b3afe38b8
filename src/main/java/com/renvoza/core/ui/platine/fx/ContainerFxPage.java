/*
 * Hosts one FxItemView page at a time as its only child and forwards show, hide, measure and
 * layout calls to it. setPage swaps the page. onMeasure records the container's measured size in
 * bounds, and onLayout lays the page out at that size, so layout relies on a measure having run
 * first. Saved state wraps the base view state together with the container's vertical translation
 * and visibility.
 */
package com.renvoza.core.ui.platine.fx;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renvoza.core.ui.marker.UiMarker;

public class ContainerFxPage extends ViewGroup implements UiMarker {

    protected FxItemView currentPage;
    protected Rect bounds;

    public ContainerFxPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentPage = null;
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        bounds = new Rect();
    }

    public void setPage(UiMarker page) {
        if (currentPage != null) {
            currentPage.onHide();
        }
        // A non-null page that is not an FxItemView throws ClassCastException here, after the old
        // page has already been hidden.
        currentPage = (FxItemView) page;

        if (getChildCount() > 0) {
            removeAllViews();
        }

        // Passing null clears the container and leaves no current page.
        if (currentPage != null) {
            addView(currentPage.getView());
            currentPage.onShow();
        }
    }

    public UiMarker getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        FxItemView v = currentPage;
        if (v != null) {
            // The page is laid out at the container's origin using the size recorded in onMeasure,
            // not the left, top, right, bottom passed in.
            v.onLayout(changed, 0, 0, bounds.width(), bounds.height());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // bounds has to be set here because onLayout reads it instead of its own arguments.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        FxItemView v = currentPage;
        if (v != null) {
            // The page receives the container's own measure specs unchanged.
            v.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public View getView() {
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked; any other state restores the base
        // view with an empty state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(BundleKeys.SAVED_INSTANCE));
            setTranslationY(bundle.getFloat(BundleKeys.TRANSLATION_Y));
            setVisibility(bundle.getInt(BundleKeys.VISIBILITY));
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        // The base view state is nested under its own key so restore can hand it back to super.
        bundle.putParcelable(BundleKeys.SAVED_INSTANCE, superState);
        bundle.putFloat(BundleKeys.TRANSLATION_Y, getTranslationY());
        bundle.putInt(BundleKeys.VISIBILITY, getVisibility());
        return bundle;
    }

    private static class BundleKeys {
        public static final String SAVED_INSTANCE = "Bundle.Keys.SAVED_INSTANCE";
        public static final String TRANSLATION_Y = "Bundle.Keys.TRANSLATION_Y";
        public static final String VISIBILITY = "Bundle.Keys.VISIBILITY";
    }
}
