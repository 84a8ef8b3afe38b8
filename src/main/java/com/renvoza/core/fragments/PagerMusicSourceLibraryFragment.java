package com.renvoza.core.fragments;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.ListScrollListener;
import com.renvoza.core.util.PendingStateStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link PagerMusicSourceLibraryFragment} class allows to get the {@link Fragment} link with the selected tab.
 * Also, this class allows to Init the Clipping Header.
 */
public abstract class PagerMusicSourceLibraryFragment extends MusicSourceLibraryFragment implements
        ViewPager.OnPageChangeListener, ListScrollListener {


    /**
     ** Pager Sliding tab interface.
     */
    protected PagerSlidingTabStrip     mPagerTabs;

    /**
     ** Adapter of tabs.
     */
    protected PagerAdapter             mAdapter;

    /**
     ** View Pager.
     */
    protected ViewPager                mViewPager;

    /**
     ** Current fragment selected.
     */
    protected int                      mSelectedPage       = 0;

    protected float                    mHeaderMaxScroll;
    protected float                    mNormalMaxScroll;

    /**
     ** Clipping header object.
     */
    protected ClippingHeader           mClippingHeader;

    /**
     ** Constructor of {@link PagerMusicSourceLibraryFragment}.
     */
    public PagerMusicSourceLibraryFragment() {
    }

    /**
     ** @return the {@link ScrollingFragment} link with the current tab.
     */
    protected ScrollingFragment getCurrentFragment() {
        // Returns null when the adapter is not a FragmentStatePagerAdapter or the page is not a
        // ScrollingFragment. Callers must check for null.
        if (mViewPager != null && mViewPager.getAdapter() instanceof FragmentStatePagerAdapter) {
            Fragment currentFragment = (Fragment) ((FragmentStatePagerAdapter) mViewPager.getAdapter()).instantiateItem(mViewPager, mSelectedPage);
            if (currentFragment instanceof ScrollingFragment) {
                return (ScrollingFragment) currentFragment;
            }
        }
        return null;
    }

    /**
     * Initialize the clipping header view.
     */
    abstract protected void initClippingHeader();

    /**
     ** Initialize the pager.
     */
    protected void initPager() {
        // The adapter must be set before the tab strip binds to the pager.
        mViewPager.setAdapter(mAdapter);
        mPagerTabs.setViewPager(mViewPager);
        mViewPager.setCurrentItem(mSelectedPage);
        // The listener is set on the tab strip after setViewPager, not on the pager itself.
        mPagerTabs.setOnPageChangeListener(this);
    }

    @Override
    public void onListScroll(AbsListView view, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount,
                int firstChildTop, Object scrolledFragment) {
        if (mClippingHeader != null) {
            mClippingHeader.onScroll(view, pFirstVisibleItem, pVisibleItemCount, pTotalItemCount);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mClippingHeader != null) {
            mClippingHeader.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mClippingHeader != null) {
            mClippingHeader.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // Any page swipe ends multiselection and shows the FAB again.
        if (mSelectionToolbarListener != null) {
            stopMultiselection();
        }
        if (getActivity() instanceof FabController) {
            ((FabController) getActivity()).displayFAB();
        }
    }

    @Override
    public void onPageSelected(int pPage) {
        mSelectedPage = pPage;
        if (mClippingHeader != null) {
            mClippingHeader.onPageSelected(pPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with restoreState in onResume through PendingStateStore.
        saveState();
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreState();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int pScrollState) {
        if (mClippingHeader != null) {
            mClippingHeader.onScrollStateChanged(view, pScrollState);
        }
    }

    /**
     * Restore the state of the current Fragment.
     */
    protected void restoreState() {
        mSelectedPage = PendingStateStore.getInstance().getPosition();
        // Clamps a stale page index: a saved page 3 with three tabs falls back to page 0.
        if (mSelectedPage >= mAdapter.getCount()) {
            mSelectedPage = 0;
        }

        mViewPager.setCurrentItem(mSelectedPage);

        // The pager is moved first, so the list state and order type are applied to the page now
        // shown.
        ScrollingFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.setListState(PendingStateStore.getInstance().getParcelable());
            currentFragment.setOrderType(PendingStateStore.getInstance().getOrderType());
        }
    }

    /**
     * Save the state of the current Fragment.
     */
    protected void saveState() {
        PendingStateStore.getInstance().setPosition(mSelectedPage);

        ScrollingFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            // The list state is stored only when a list view exists. The order type is stored
            // regardless.
            ListView listView = currentFragment.getListView();
            if (listView != null) {
                PendingStateStore.getInstance().setParcelable(listView.onSaveInstanceState());
            }
            PendingStateStore.getInstance().setOrderType(currentFragment.getOrderType());
        }
    }

    /**
     ** Manages the ClippingHeader.
     */
    public static class ClippingHeader implements AbsListView.OnScrollListener, ViewPager.OnPageChangeListener {

        /**
         * The header is visible (translation 0), partly moved, or fully hidden (translation
         * mMaxScroll).
         */
        private static final int                   STATE_ON_SCREEN     = 1;
        private static final int                   STATE_RETURNING     = 2;
        private static final int                   STATE_OFF_SCREEN    = 3;

        /**
         * Must match the setter name setCurrentScroll, which the animator finds by reflection.
         */
        private static final String                PROPERTY_NAME_CURRENT_SCROLL = "currentScroll";

        /**
         * Translations run from mMaxScroll up to 0, so mMaxScroll is expected to be zero or
         * negative. With -120, a hidden header sits 120 px above its rest.
         */
        private final int                          mMaxScroll;
        private final List<View>                   mTranslatedViews;

        private final ObjectAnimator               mSettleAnimator;

        private int                                mState;
        private int                                mCurrentScroll;
        private int                                mLocalScroll;
        private int                                mLastDelta;
        private int                                mLastVisiblePosition;

        public ClippingHeader(int pMaxScroll) {
            mMaxScroll = pMaxScroll;
            mTranslatedViews = new ArrayList<>();

            mState = STATE_ON_SCREEN;
            mCurrentScroll = 0;
            mLocalScroll = 0;
            mLastVisiblePosition = -1;

            // Created with a placeholder range. setIntValues replaces it before every start.
            mSettleAnimator = ObjectAnimator.ofInt(this, PROPERTY_NAME_CURRENT_SCROLL, 0);
        }

        private void applyTranslation() {
            for (View view : mTranslatedViews) {
                view.setTranslationY(mCurrentScroll);
            }
        }

        /**
         * Compute the positions based on the scroll parameters.
         * 
         * @param pAbsListView
         * @param pFirstVisibleItem
         */
        private void computeTranslations(AbsListView pAbsListView, int pFirstVisibleItem) {

            View topView = pAbsListView.getChildAt(0);
            // Top of the first child relative to the list padding. A top of 40 with padding 50
            // gives -10.
            int computedScroll = topView.getTop() - pAbsListView.getPaddingTop();

            // On a new first item only the baseline resets. Comparing tops of different children
            // would produce a false jump.
            if (mLastVisiblePosition != pFirstVisibleItem) {
                // Reset the local scroll, because we move to another item.
                mLocalScroll = computedScroll;
                mLastVisiblePosition = pFirstVisibleItem;
                // Don't apply the change, this will avoid apparition/disappearing
                // effect when fetching items on scroll for instance.

            } else {
                // We are scrolling on the same item

                // To compute the delta, take the diff with the previous local scroll.
                int computedDelta = computedScroll - mLocalScroll;

                if (Math.abs(computedDelta) > 1) {
                    // Only remember deltas larger than one pixel: smaller ones may have a different sign
                    // than the global scroll and cause flickering.
                    mLastDelta = computedDelta;
                }

                mLocalScroll = computedScroll;

                switch (mState) {
                    case STATE_ON_SCREEN: {
                        // An upward scroll starts moving the header from 0. This event's delta is
                        // not applied yet.
                        if (computedDelta < 0) {
                            mState = STATE_RETURNING;
                            mCurrentScroll = 0;
                        }
                        break;
                    }

                    case STATE_RETURNING: {
                        // Clamped to [mMaxScroll, 0]. With mMaxScroll -120, a scroll of -100 plus
                        // a delta of -30 gives -130, which clamps to -120 and switches to off
                        // screen.
                        mCurrentScroll += computedDelta;
                        // Because of rounding errors, a negative delta may change my current scroll for
                        // a positive value, and the reverse can happen, leading to visual glitches. Check
                        // then the bounds of currentScroll and change state in those cases.
                        if (mCurrentScroll > 0) {
                            mCurrentScroll = 0;
                            mState = STATE_ON_SCREEN;

                        } else if (mCurrentScroll < mMaxScroll) {
                            mCurrentScroll = mMaxScroll;
                            mState = STATE_OFF_SCREEN;
                        }
                        break;
                    }

                    case STATE_OFF_SCREEN: {
                        // A downward scroll starts bringing the header back from fully hidden.
                        if (computedDelta > 0) {
                            mState = STATE_RETURNING;
                            mCurrentScroll = mMaxScroll;
                        }
                        break;
                    }

                    default: {
                        // Reachable only if mState is set outside the three constants.
                        throw new IllegalArgumentException("Not supported state. Found: " + mState);
                    }
                }
            }

            applyTranslation();
        }

        /**
         * Resets the state to ON_SCREEN and animate position.
         */
        private void reset() {
            mState = STATE_ON_SCREEN;
            mLocalScroll = 0;
            mLastVisiblePosition = -1;

            // Cancelling first keeps a running settle from overwriting this animation.
            mSettleAnimator.cancel();
            mSettleAnimator.setIntValues(mCurrentScroll, 0);
            mSettleAnimator.start();
        }

        // Avoiding lint warning, the method is called using java reflection on a ObjectAnimator.
        @SuppressWarnings("unused")
        private void setCurrentScroll(int currentScroll) {
            mCurrentScroll = currentScroll;
            applyTranslation();
        }

        /**
         * Animates a returning header to its closest resting position, on or off screen.
         */
        private void settle() {
            if (mState == STATE_RETURNING) {

                // When last delta is positive toward finger, I am moving toward on screen, in the opposite
                // case, to off screen.
                int targetValue;
                // mLastDelta of 0, never updated, settles the header off screen.
                if (mLastDelta > 0) {
                    // Moving toward on screen.
                    targetValue = 0;
                    mState = STATE_ON_SCREEN;

                } else {
                    // Moving toward off screen.
                    targetValue = mMaxScroll;
                    mState = STATE_OFF_SCREEN;
                }

                mSettleAnimator.cancel();
                mSettleAnimator.setIntValues(mCurrentScroll, targetValue);
                mSettleAnimator.start();
            }
        }

        /**
         * Adds a new view to be translated by the clipping header.
         * 
         * @param pView View to translate.
         */
        public void addViewToTranslate(View pView) {
            // Keeps each view once in the list.
            if (!mTranslatedViews.contains(pView)) {
                mTranslatedViews.add(pView);
            }
        }

        /**
         * Animates the header back to the ON_SCREEN position when it is off screen.
         */
        @Override
        public void onPageScrolled(int pPosition, float pPositionOffset, int pPositionOffsetPixels) {
            // A hidden header is animated back on screen as soon as pages scroll.
            if (mState == STATE_OFF_SCREEN) {
                reset();
            }
        }

        /**
         * Settles the header when a page gets selected.
         */
        @Override
        public void onPageSelected(int pPosition) {
            settle();
        }

        @Override
        public void onPageScrollStateChanged(int pState) {
            // Nothing to do here.
        }

        /**
         * Moves the {@link ClippingHeader} according to child view scroll position.
         */
        @Override
        public void onScroll(AbsListView pAbsListView, int pFirstVisibleItem, int pVisibleItemCount,
                    int pTotalItemCount) {
            // An empty list has no first child, and computeTranslations would dereference it.
            if (pAbsListView.getChildAt(0) == null) {
                return;
            }

            computeTranslations(pAbsListView, pFirstVisibleItem);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int pScrollState) {
            // Settling happens only when scrolling stops, so the header never rests half shown.
            if (pScrollState == SCROLL_STATE_IDLE) {
                settle();
            }
        }
    }
}
