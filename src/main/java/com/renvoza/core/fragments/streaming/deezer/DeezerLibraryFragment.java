/*
 * Hosts tabbed library pages for source id 2 and builds its options menu from whether that
 * provider's session is connected. onCreate asks the provider for the current user. onCreateView
 * wires the tab strip and view pager to a DeezerSourcePagerAdapter, sets up the toolbar and the
 * clipping header, and warns when the network is down. Login, logout and switch-user menu items
 * call base-class methods with id 2. refreshFragment fetches the user again, refreshes pager and
 * tabs, and invalidates the menu so onCreateOptionsMenu picks the connected or disconnected menu
 * anew.
 */
package com.renvoza.core.fragments.streaming.deezer;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters.sources.DeezerSourcePagerAdapter;
import com.renvoza.core.fragments.MusicSourceLibraryFragment;
import com.renvoza.core.fragments.PagerMusicSourceLibraryFragment;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.listeners.ToolbarHost;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.core.util.CoreUtils;

public class DeezerLibraryFragment extends PagerMusicSourceLibraryFragment {

    private static final String TAG = "DeezerLibraryFragment";

    @NonNull
    public static DeezerLibraryFragment newInstance(int sourceId) {
        DeezerLibraryFragment fragment = new DeezerLibraryFragment();
        Bundle args = MusicSourceLibraryFragment.newBundleInstance(sourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Enabling the options menu is what makes onCreateOptionsMenu run for this fragment.
        this.setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_deezer_library, container, false);

        initSourceId();

        // The tab strip is assigned before initClippingHeader, which adds mPagerTabs to the views
        // it translates.
        mPagerTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.pager_tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        initToolbar(rootView);

        // Until this adapter exists, refreshFragment does nothing, because it checks mAdapter for
        // null.
        mAdapter = new DeezerSourcePagerAdapter(getActivity(), getChildFragmentManager());

        initPager();

        // Being offline only shows a dialog; the pager is still built.
        if (!CoreUtils.isNetworkAvailable(getActivity())) {
            DialogUtils.showSimpleDialog(getActivity(),
                    getActivity().getSupportFragmentManager());
        }

        initClippingHeader();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.deezer_toolbar_background)));
        return rootView;
    }

    @Override
    protected void initClippingHeader() {
        // The clipping header gets the negated maximum scroll as its limit, so a header_max_scroll
        // of 120 px gives -120.
        mHeaderMaxScroll =
                getResources().getDimensionPixelSize(R.dimen.header_max_scroll);
        mClippingHeader = new PagerMusicSourceLibraryFragment.ClippingHeader((int) -mHeaderMaxScroll);

        // Toolbar and tabs are translated only when the host is a ToolbarHost; otherwise the
        // clipping header moves no views.
        if (getActivity() instanceof ToolbarHost) {
            mClippingHeader.addViewToTranslate(mToolbar);
            mClippingHeader.addViewToTranslate(mPagerTabs);

        }
    }

    @Override
    public void initToolbar(View rootView) {
        // The host must be an AppCompatActivity with a support action bar, since the casts and
        // calls below have no null or type checks.
        super.initToolbar(rootView);

        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getString(R.string.deezer_title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.deezer_toolbar_background)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The floating action button is shown at once, which undoes the hide done by the
        // connection fragment.
        if (activity instanceof FabController) {
            ((FabController) activity).displayFABInstant();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Session state is read each time the menu is built, so invalidating the menu is enough to
        // switch between the connected and disconnected layouts.
        boolean isConnected = ((DeezerProvider) CoreState.getMultiSourceManager().getSource(2))
                .getSession()
                .isConnected();
        if (isConnected) {
            inflater.inflate(R.menu.deezer_connected, menu);
        } else {
            inflater.inflate(R.menu.deezer_disconnected, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the selection; anything else goes to super.
        if (item.getItemId() == R.id.menu_login) {
            login(2);
            return true;
        }
        if (item.getItemId() == R.id.menu_logout) {
            logout(2);
            return true;
        }
        if (item.getItemId() == R.id.menu_switch_user) {
            switchUser(2);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void refreshFragment() {
        // Nothing happens before onCreateView has set the adapter and tabs. After that the user is
        // fetched, the pager and tabs are refreshed, and the menu is rebuilt.
        if (mAdapter != null && mPagerTabs != null) {
            fetchCurrentUser();
            mAdapter.notifyDataSetChanged();
            mPagerTabs.notifyDataSetChanged();

            // for refreshing MenuItem
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This relies on the view already being created, since mAdapter and mPagerTabs are used
        // without null checks.
        mAdapter.notifyDataSetChanged();
        mPagerTabs.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void fetchCurrentUser() {
        // The provider comes from the MultiSourceLibrary singleton, and the returned result is
        // ignored here, so only registered listeners see this fetch.
        DeezerProvider deezerSource = (DeezerProvider) MultiSourceLibrary.getInstance()
                .getSource(2);
        deezerSource.fetchCurrentUser();
    }

    private void fillPager() {
        initPager();
    }
}
