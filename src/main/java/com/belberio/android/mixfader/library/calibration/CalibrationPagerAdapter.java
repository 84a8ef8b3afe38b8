/*
 * Serves a caller-built list of views as ViewPager pages, using each view itself as the page key.
 * Pages are attached to the container on instantiation and detached on destroy, while the list
 * keeps them so they can be attached again.
 */
package com.belberio.android.mixfader.library.calibration;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.belberio.android.mixfader.library.c.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that handles displaying of all views used during calibration.
 */
public class CalibrationPagerAdapter extends PagerAdapter {

    /**
     * List order is page order; views are only ever added, never removed.
     */
    private final List<View> mViews = new ArrayList<>();

    void addView(View view) {
        Preconditions.checkNotNull(view);
        mViews.add(view);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position > mViews.size()) {
            throw new IllegalStateException("instantiateItem(): wrong position " + position + " > " + mViews.size());
        }

        View view = mViews.get(position);
        container.addView(view);

        return view;
    }
}
