/*
 * Shows the default library screen for one music source as tabbed pages. onCreateView inflates the
 * layout and reads the source id from the arguments. It binds the tab strip and view pager to a
 * LibraryDefaultPagerAdapter, then sets up the toolbar, pager and clipping header in that order.
 * The clipping header moves the toolbar and tabs together only when the host is a ToolbarHost. The
 * options menu depends on demo mode, and one item opens folder navigation from the host activity.
 */
package com.renvoza.core.fragments.local;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.FolderNavigationActivity;
import com.renvoza.core.adapters.sources.LibraryDefaultPagerAdapter;
import com.renvoza.core.fragments.MusicSourceLibraryFragment;
import com.renvoza.core.fragments.PagerMusicSourceLibraryFragment;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.InterstitialListener2;
import com.renvoza.core.listeners.ToolbarHost;

public class LibraryDefaultFragment extends PagerMusicSourceLibraryFragment {

    /**
     * Use this factory rather than the constructor: the source id goes into the arguments bundle
     * built by the parent class, and initSourceId in onCreateView reads it back.
     */
    public static LibraryDefaultFragment newInstance(int sourceId) {
        LibraryDefaultFragment fragment = new LibraryDefaultFragment();
        fragment.setArguments(MusicSourceLibraryFragment.newBundleInstance(sourceId));
        return fragment;
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.fragment_library_default;
    }

    @Override
    protected void initClippingHeader() {
        // The header's scroll range comes from a dimension resource in pixels; ClippingHeader
        // receives that range negated and truncated to int.
        mHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.O);
        mClippingHeader = new PagerMusicSourceLibraryFragment.ClippingHeader((int) -mHeaderMaxScroll);
        // mToolbar and mPagerTabs must already be assigned here, which is why onCreateView calls
        // this method last.
        if (getActivity() instanceof ToolbarHost) {
            mClippingHeader.addViewToTranslate(mToolbar);
            mClippingHeader.addViewToTranslate(mPagerTabs);
        }
    }

    @Override
    public void initToolbar(View view) {
        // These calls assume the host is an AppCompatActivity with a support action bar already
        // set, or the cast or the call fails; the title and background are applied after the
        // parent's setup.
        super.initToolbar(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.g2));
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(R.color.a)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Show the FAB right away
        if (activity instanceof FabController) {
            ((FabController) activity).displayFABInstant();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Demo mode inflates a different menu resource, and onOptionsItemSelected handles only the
        // T2 item from whichever menu is shown.
        if (CoreState.isDemoMode()) {
            inflater.inflate(R.menu.g, menu);
        } else {
            inflater.inflate(R.menu.f, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        View rootView;

        rootView = inflater.inflate(getLayoutRes(), container, false);

        // This must run before the adapter is built, because mSourceId is passed to it.
        initSourceId();

        mPagerTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.Q1);
        // setPointerIcon exists only from API 24, so older devices keep the default pointer over
        // the tabs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPagerTabs.setPointerIcon(
                    PointerIcon.getSystemIcon(mPagerTabs.getContext(), PointerIcon.TYPE_HAND));
        }
        mViewPager = (ViewPager) rootView.findViewById(R.id.R1);

        // The child fragment manager makes the pager's pages nested children of this fragment.
        mAdapter = new LibraryDefaultPagerAdapter(getActivity(), mSourceId,
                getChildFragmentManager());

        initToolbar(rootView);
        initPager();
        initClippingHeader();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.T2) {
            FragmentActivity activity = getActivity();
            // The activity, not the fragment, starts the request with code 0, so the result
            // reaches the activity's onActivityResult.
            activity.startActivityForResult(new Intent(activity, FolderNavigationActivity.class),
                    0);
            if (activity instanceof InterstitialListener2) {
                ((InterstitialListener2) activity).showInterstitial();
            }
        }

        // Control always falls through to super, even after handling T2, so the return value is
        // whatever super decides.
        return super.onOptionsItemSelected(item);
    }
}
