package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Horizontal pager that changes page only from code; all touches are ignored.
 */
public class NonSwipeableHorizontalViewPager extends ViewPager {

    public NonSwipeableHorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never intercepts touch events, so the pages can't be swiped
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Ignores all touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
