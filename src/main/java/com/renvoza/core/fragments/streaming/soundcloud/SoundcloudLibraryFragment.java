/*
 * Shows the Soundcloud library as a tabbed pager whose tab strip and toolbar slide out of view
 * together on scroll. onCreateView builds everything in order: it resolves the source id, finds
 * the tab strip and pager, sets up the toolbar, attaches a SoundcloudSourcePagerAdapter, then
 * builds the clipping header. The options menu offers login, logout and switch-user actions, all
 * for source id 3, and its layout depends on whether that source is connected. After an activity
 * result or an explicit refresh, the adapter and tab strip are told to redraw their pages.
 */
package com.renvoza.core.fragments.streaming.soundcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters.sources.SoundcloudSourcePagerAdapter;
import com.renvoza.core.fragments.MusicSourceLibraryFragment;
import com.renvoza.core.fragments.PagerMusicSourceLibraryFragment;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.ToolbarHost;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.DialogUtils;

/**
 * A {@link com.renvoza.core.fragments.PagerMusicSourceLibraryFragment} for the {@link SoundcloudSource}.
 */
public class SoundcloudLibraryFragment extends PagerMusicSourceLibraryFragment {

    /**
     * Factory for a {@link SoundcloudLibraryFragment}.
     * @param sourceId The source id of the {@link SoundcloudSource}
     * @return a new fragment.
     */
    public static SoundcloudLibraryFragment newInstance(int sourceId) {
        SoundcloudLibraryFragment fragment = new SoundcloudLibraryFragment();

        // The source id goes into the standard library-fragment bundle, so the base class can read
        // it back in initSourceId.
        Bundle args = MusicSourceLibraryFragment.newBundleInstance(sourceId);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    protected void initClippingHeader() {
        // The header's scroll limit is the negated dimension, so the toolbar and tabs can
        // translate upward by at most that many pixels.
        mHeaderMaxScroll = getResources().getDimensionPixelSize(R.dimen.O);
        mClippingHeader = new ClippingHeader((int) -mHeaderMaxScroll);

        // The toolbar and tabs are only made to slide when the hosting activity is a ToolbarHost;
        // otherwise the header moves nothing.
        if (getActivity() instanceof ToolbarHost) {
            mClippingHeader.addViewToTranslate(mToolbar);
            mClippingHeader.addViewToTranslate(mPagerTabs);
        }
    }

    @Override
    public void initToolbar(View layout) {
        super.initToolbar(layout);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.i2));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.a)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle item selection
        if (item.getItemId() == R.id.W2) {
            // Id 3 is the same id that onCreateOptionsMenu casts to SoundcloudSource, so every
            // menu action targets that source.
            login(3);
            return true;
        } else if (item.getItemId() == R.id.Y2) {
            logout(3);
            return true;
        } else if (item.getItemId() == R.id.b3) {
            switchUser(3);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any returning activity refreshes the pager pages and
        // the tab titles before the base class handles the result.
        mAdapter.notifyDataSetChanged();
        mPagerTabs.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Only hosts that implement FabController are asked to show their floating button
        // immediately.
        if (context instanceof FabController) {
            ((FabController) context).displayFABInstant();
        }
    }

    @Override
    public void refreshFragment() {
        // Both views are null until onCreateView runs, so an early refresh does nothing.
        // Invalidating the menu makes onCreateOptionsMenu choose the connected or disconnected
        // menu again.
        if(mAdapter != null && mPagerTabs != null) {
            mAdapter.notifyDataSetChanged();
            mPagerTabs.notifyDataSetChanged();

            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is chosen on each rebuild, so a login or logout shows up after the menu is
        // invalidated.
        SoundcloudSource soundcloudSource = (SoundcloudSource) CoreState.getMultiSourceManager().getSource(3);
        if (soundcloudSource.getConnection().isConnected()) {
            inflater.inflate(R.menu.n, menu);
        } else {
            inflater.inflate(R.menu.o, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        View layout = inflater.inflate(R.layout.g0, container, false);

        // The source id has to be resolved before the toolbar and pager are set up.
        initSourceId();

        mPagerTabs = (PagerSlidingTabStrip) layout.findViewById(R.id.N3);
        mViewPager = (ViewPager) layout.findViewById(R.id.f7);

        initToolbar(layout);

        fillPager();

        if (!CoreUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showSimpleDialog(getActivity(), getActivity().getSupportFragmentManager());
        }

        // This must come after the findViewById calls and initToolbar, because the header reads
        // mPagerTabs and mToolbar when it registers views to translate.
        initClippingHeader();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.a)));

        return layout;
    }

    private void fillPager() {
        mAdapter = new SoundcloudSourcePagerAdapter(getActivity(), getChildFragmentManager());

        initPager();
    }
}
