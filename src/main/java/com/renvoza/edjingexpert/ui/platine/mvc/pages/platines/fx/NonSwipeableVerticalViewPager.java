/*
 * Builds a ViewPager that changes page only from code: both touch hooks return false, so swipes
 * never move it. A page transformer turns the horizontal slide into a vertical one. init uses
 * reflection to swap the pager's private scroller for one whose scrolls always last 150 ms. If
 * that field is missing or cannot be written, the exception is swallowed and the default scroller
 * stays in place.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class NonSwipeableVerticalViewPager extends ViewPager {

    public NonSwipeableVerticalViewPager(Context context) {
        super(context);
        init();
    }

    public NonSwipeableVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Replace the private scroller of the ViewPager to get a fixed scroll duration
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            android.view.animation.Interpolator interpolator = new AccelerateDecelerateInterpolator();
            FixedDurationScroller fixedDurationScroller = new FixedDurationScroller(getContext(), interpolator);
            scroller.set(this, fixedDurationScroller);
        } catch (NoSuchFieldException|IllegalArgumentException|IllegalAccessException e) {
        }
    }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away from the centre are hidden.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                view.setAlpha(1);
                // Cancels the horizontal offset and adds a vertical one: at position 0.5 with a
                // 400x300 view, translationX is -200 and translationY is 150, so the page sits
                // half a height below.
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else {
                view.setAlpha(0);
            }
        }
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

    private class FixedDurationScroller extends Scroller {

        private int scrollDuration = 150; // in milliseconds

        public FixedDurationScroller(Context context, android.view.animation.Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignores the duration ViewPager computes and uses scrollDuration for every scroll.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The overload without a duration also gets the fixed 150 ms.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }
}
