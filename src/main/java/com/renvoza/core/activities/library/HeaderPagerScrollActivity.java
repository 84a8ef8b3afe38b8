/*
 * Keeps a header-scrolling pager's selected page and the current page's list scroll position
 * across stop and start: onStop saves them and onStart puts them back. The current page is reached
 * through the pager's FragmentStatePagerAdapter, and only pages that are ScrollingFragment
 * instances have their list state saved or restored.
 */
package com.renvoza.core.activities.library;

import android.os.Parcelable;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvoza.core.activities.library.soundcloud.HeaderScrollContainer;
import com.renvoza.core.fragments.ScrollingFragment;

public abstract class HeaderPagerScrollActivity extends HeaderScrollContainer {

    /**
     * Gets the current fragment.
     */
    protected ScrollingFragment getCurrentFragment() {
        ViewPager viewPager = mViewPager;
        // instantiateItem serves as a lookup for the fragment at mSelectedPage; null results when
        // the adapter is of another type or the page is not a ScrollingFragment.
        if (viewPager != null && viewPager.getAdapter() instanceof FragmentStatePagerAdapter) {
            Fragment currentFragment = (Fragment)
                    ((FragmentStatePagerAdapter) viewPager.getAdapter()).instantiateItem(viewPager, mSelectedPage);
            return (currentFragment instanceof ScrollingFragment) ? (ScrollingFragment) currentFragment : null;
        }
        return null;
    }


    @Override
    public void onStart() {
        super.onStart();
        restoreState();
    }


    @Override
    protected void onStop() {
        super.onStop();
        saveState();
    }

    /**
     * Restore the input fragment scroll state.
     */
    protected void restoreState() {
        // A saved page index past the adapter's end is reset, e.g. page 3 with only 2 pages
        // becomes 0.
        if (mSelectedPage >= mViewPager.getAdapter().getCount()) {
            mSelectedPage = 0;
        }
        mViewPager.setCurrentItem(mSelectedPage);

        ScrollingFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            Parcelable savedListState = listState;
            if (savedListState != null) {
                currentFragment.setListState(savedListState);
            }
        }
    }

    /**
     * Save the current fragment scroll state.
     * Save the scroll state and the order type if available.
     */
    protected void saveState() {
        // The page index is always saved; list state and order type only when the current fragment
        // has a list view, and an order type of -1 is not saved.
        savePage(mSelectedPage);

        ScrollingFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            ListView scrollListView = currentFragment.getListView();
            if (scrollListView != null) {
                saveListState(scrollListView.onSaveInstanceState());
                if (currentFragment.getOrderType() != -1) {
                    saveOrderType();
                }
            }
        }
    }

}
