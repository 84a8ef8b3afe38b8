/*
 * Serves a fixed array of prebuilt ViewGroups as pager pages. Each view acts as its own key:
 * instantiateItem adds the array entry to the container and returns it, and destroyItem removes it
 * again, so views are reused and never recreated.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.fx;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class MenuFxPagerAdapter extends PagerAdapter {

    private ViewGroup[] mViewGroups;

    public MenuFxPagerAdapter(ViewGroup[] viewGroups) {
        mViewGroups = viewGroups;
    }

    @Override
    public int getCount() {
        return mViewGroups.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup identicalViewGroup = mViewGroups[position];
        // addView throws if this ViewGroup still has a parent, so it must have been removed from
        // any earlier container first.
        container.addView(identicalViewGroup);

        return identicalViewGroup;
    }
}
