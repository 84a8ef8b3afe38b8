package com.renvoza.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.source.MusicSource;
import app.source.download.OfflineSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.core.SourceListener;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters.NavigationDrawerAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.models.MusicSourceNavigationDrawerItem;
import com.renvoza.core.models.NavigationDrawerItem;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.MusicSourceUtils;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrackSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the drawer list and keeps one selected item across list rebuilds, saved state and
 * demo-mode limits. Instances must be attached to an activity that implements
 * NavigationDrawerCallbacks, and setUp must run before the list is used.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * -1 means nothing is selected yet, so the first call to selectItem(0, ...) is not skipped as
     * a reselection.
     */
    private int mCurrentSelectedPosition = -1;
    private NavigationDrawerItem mCurrentSelectedItem;
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    private NavigationDrawerAdapter mArrayAdapter;
    private boolean mIsSetUp;

    public NavigationDrawerFragment() {
    }

    /**
     * Each newly registered source rebuilds the drawer items. This relies on mArrayAdapter, which
     * setUp creates.
     */
    private SourceListener mLibraryListener = new SourceListener() {
        @Override
        public void onSourceRegistered(MusicSource source, int index) {
            updateNavigationDrawerItems();
        }
    };

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Indicates whether the 2 {@link NavigationDrawerItem} are equivalent to each other
     *
     * @param firstItem  {@link NavigationDrawerItem}
     * @param secondItem {@link NavigationDrawerItem}
     * @return true in case of both {@link NavigationDrawerItem} are equivalent to each other, false otherwise.
     */
    private boolean areNavigationDrawerItemsEqual(NavigationDrawerItem firstItem, NavigationDrawerItem secondItem) {
        // Two null items count as equal, so a null previous selection still matches nothing in a
        // non-empty list.
        if (firstItem == null && secondItem == null) {
            return true;
        }
        if (firstItem == null || secondItem == null) {
            return false;
        }
        if (firstItem.getId() != secondItem.getId()) {
            return false;
        }

        // Items that are not music source items are equal by id alone.
        if (!(firstItem instanceof MusicSourceNavigationDrawerItem)) {
            return true;
        }

        // A matching id is taken to mean the second item is also a
        // MusicSourceNavigationDrawerItem.
        MusicSourceNavigationDrawerItem firstMusicSourceItem = (MusicSourceNavigationDrawerItem) firstItem;
        MusicSourceNavigationDrawerItem secondMusicSourceItem = (MusicSourceNavigationDrawerItem) secondItem;
        return firstMusicSourceItem.getMusicSource().getId() == secondMusicSourceItem.getMusicSource().getId();
    }

    /**
     * List order fixes adapter positions: the three unconditional items always take positions 0 to
     * 2. The optional items follow only when their managers report them available.
     */
    private List<NavigationDrawerItem> getNavigationDrawerItems() {
        FragmentActivity context = getActivity();

        List<NavigationDrawerItem> navigationDrawerItems = new ArrayList<>();

        MusicSource catalogSource = MultiSourceLibrary.getInstance().getSource(11);
        navigationDrawerItems.add(new MusicSourceNavigationDrawerItem(MusicSourceUtils.getDrawerItemIcon(catalogSource), catalogSource,
                MusicSourceUtils.getNameForSource(context, catalogSource)));
        MusicSource localSource = MultiSourceLibrary.getInstance().getSource(0);
        navigationDrawerItems.add(new MusicSourceNavigationDrawerItem(MusicSourceUtils.getDrawerItemIcon(localSource), localSource,
                MusicSourceUtils.getNameForSource(context, localSource)));

        MusicSource soundcloudSource = MultiSourceLibrary.getInstance().getSource(3);
        navigationDrawerItems.add(new MusicSourceNavigationDrawerItem(MusicSourceUtils.getDrawerItemIcon(soundcloudSource), soundcloudSource,
                MusicSourceUtils.getNameForSource(context, soundcloudSource)));

        if (BaseApplication.getCoreComponent().getSourceAvailability().isExtraSourceAvailable()) {
            MusicSource tidalSource = MultiSourceLibrary.getInstance().getSource(12);
            navigationDrawerItems.add(new MusicSourceNavigationDrawerItem(MusicSourceUtils.getDrawerItemIcon(tidalSource), tidalSource,
                    MusicSourceUtils.getNameForSource(context, tidalSource)));
        }

        if (BaseApplication.getCoreComponent().getSourceAvailability().isExtraSourceAvailable()) {
            MusicSource deezerSource = MultiSourceLibrary.getInstance().getSource(2);
            navigationDrawerItems.add(new MusicSourceNavigationDrawerItem(MusicSourceUtils.getDrawerItemIcon(deezerSource),
                    deezerSource, MusicSourceUtils.getNameForSource(context, deezerSource)));
        }

        return navigationDrawerItems;
    }

    @SuppressLint("NewApi")
    private void updateNavigationDrawerItems() {
        // Rebuilding can shift positions, for example when an optional item appears. The previous
        // selection is found again by equality rather than by index.
        mArrayAdapter.clear();
        mArrayAdapter.addAll(getNavigationDrawerItems());
        // If no rebuilt item matches, the selected position and item keep their old values.
        for (int i = 0; i < mArrayAdapter.getCount(); i++) {
            NavigationDrawerItem item = mArrayAdapter.getItem(i);
            if (areNavigationDrawerItemsEqual(mCurrentSelectedItem, item)) {
                mCurrentSelectedItem = item;
                mCurrentSelectedPosition = mArrayAdapter.getPosition(item);
                mArrayAdapter.setSelectedPosition(mCurrentSelectedPosition);
                break;
            }
        }
        mArrayAdapter.notifyDataSetChanged();
    }

    public int getCurrentSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public boolean isSetUp() {
        return mIsSetUp;
    }

    protected void notifyDisconnectedSource(@Nullable MusicSource source) {
        FragmentActivity context = getActivity();

        String textToast;
        if (source != null) {
            String sourceName = MusicSourceUtils.getNameForSource(context, source);
            textToast = getString(R.string.drawer_source_disconnected, sourceName);
        } else {
            textToast = getString(R.string.drawer_sources_disconnected);
        }

        Toast.makeText(context, textToast, Toast.LENGTH_SHORT).show();

        // Falls back to position 1 with a forced refresh. proceedToLibrary is false here.
        selectItem(1, true, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time so later callback calls can assume the interface.
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        // Paired with removeListener in onDetach so the library does not call a detached
        // fragment.
        MultiSourceLibrary.getInstance().addListener(mLibraryListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mDrawerToggle exists only after setToolbar has run.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        // A restored instance skips the first-launch auto-open in setUp.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        } else {
            mCurrentSelectedPosition = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerListView = (ListView) rootView.findViewById(R.id.V1);

        View headerView = inflater.inflate(R.layout.navigation_drawer_header, mDrawerListView, false);
        // Adding this view as a header shifts every list position by the header count. onItemClick
        // compensates for that shift.
        mDrawerListView.addHeaderView(headerView);

        mDrawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, tapping it gives 0 - 1 = -1, which selectItem treats as back.
                // Tapping list row 1 gives adapter position 0.
                selectItem(position - mDrawerListView.getHeaderViewsCount(), false, true);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        MultiSourceLibrary.getInstance().removeListener(mLibraryListener);
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Searches by item id, not by position. Music source items (id -10) must also match sourceId.
     * The first match wins, and nothing happens if there is none.
     */
    public void selectItem(int id, int sourceId) {
        for (int i = 0; i < mArrayAdapter.getItems().size(); ++i) {
            NavigationDrawerItem item = (NavigationDrawerItem) mArrayAdapter.getItems().get(i);
            if (item.getId() == id) {
                // -10 identifies music source items, which are told apart by their source id.
                if (id != -10) {
                    selectItem(i, true, false);
                    return;
                }
                MusicSourceNavigationDrawerItem musicSourceItem = (MusicSourceNavigationDrawerItem) item;
                if (musicSourceItem.getMusicSource().getId() == sourceId) {
                    selectItem(i, true, false);
                    return;
                }
            }
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Needs mDrawerListView from onCreateView, so this must run after the view is created. It
        // must also run before setToolbar, which reads mDrawerLayout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mArrayAdapter = new NavigationDrawerAdapter(getContext(), getNavigationDrawerItems());
        // Highlights the restored position, or item 0 without changing mCurrentSelectedPosition,
        // which stays -1 until a real selection. The item list always has at least three entries,
        // so index 0 exists.
        int initialPosition = mCurrentSelectedPosition >= 0 && mCurrentSelectedPosition < mArrayAdapter.getCount()
                ? mCurrentSelectedPosition : 0;
        mArrayAdapter.setSelectedPosition(initialPosition);
        // Seeds the item that updateNavigationDrawerItems tracks, so the highlight stays on the
        // highlighted item across rebuilds.
        mCurrentSelectedItem = mArrayAdapter.getItem(initialPosition);

        mDrawerListView.setAdapter(mArrayAdapter);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.n, GravityCompat.START);

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer,
        // per the navigation drawer design guidelines.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        mIsSetUp = true;
    }

    public void setToolbar(Toolbar toolbar) {
        // Assumes the host activity is an AppCompatActivity with a support action bar set.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                toolbar,
                R.string.M0,  /* "open drawer" description for accessibility */
                R.string.L0  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // After detach getActivity() can be null, so the preference write and menu
                // invalidation below are skipped.
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerClosed();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mCallbacks.onNavigationDrawerOpened();
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // The toggle is the drawer listener, so its onDrawerOpened and onDrawerClosed overrides
        // drive the callbacks.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void selectItem(int position, boolean forceSelect, boolean proceedToLibrary) {
        // Reselecting the current position without forceSelect only closes the drawer. No callback
        // or refresh is sent.
        if (mCurrentSelectedPosition == position && position != -1 && !forceSelect) {
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }
            return; // not necessary to reselect an actual item
        }

        // -1 is the header row (see onItemClick) and maps to the activity's back handling.
        if (position == -1) {
            getActivity().onBackPressed();
            return;
        }

        {
            NavigationDrawerItem navigationDrawerItem = mArrayAdapter.getItem(position);

            if (navigationDrawerItem instanceof MusicSourceNavigationDrawerItem) {
                MusicSource musicSource = ((MusicSourceNavigationDrawerItem) navigationDrawerItem).getMusicSource();
                // The warning does not block selection. The offline source is still selected
                // below.
                if (musicSource instanceof OfflineSource && !CoreUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), R.string.j1, Toast.LENGTH_LONG).show();
                }
            }

            // Non-selectable items leave the selection unchanged but still reach
            // onNavigationDrawerItemSelected below.
            if (navigationDrawerItem.isSelectable()) {
                // -20 identifies the store item, which stays reachable in demo mode.
                if (CoreState.isDemoMode()
                        && (!(navigationDrawerItem instanceof MusicSourceNavigationDrawerItem)
                        || !(((MusicSourceNavigationDrawerItem) navigationDrawerItem).getMusicSource() instanceof MwmRenvozaTrackSource))
                        && navigationDrawerItem.getId() != -20) {
                    // In demo mode every item except the MwmRenvozaTrackSource item and id -20 is
                    // refused here. The selection stays unchanged and the callback gets
                    // onLimitedOptionSelected instead.
                    if (mDrawerLayout != null) {
                        mDrawerLayout.closeDrawer(mFragmentContainerView);
                    }
                    if (mCallbacks != null) {
                        mCallbacks.onLimitedOptionSelected();
                    }
                    return;
                }

                mCurrentSelectedPosition = position;
                mArrayAdapter.setSelectedPosition(position);
                mCurrentSelectedItem = mArrayAdapter.getItem(mCurrentSelectedPosition);

                // Only user clicks pass proceedToLibrary = true. Programmatic selections do not
                // call logMusicSourceSelected.
                if (proceedToLibrary && navigationDrawerItem instanceof MusicSourceNavigationDrawerItem) {
                    MusicSource musicSource = ((MusicSourceNavigationDrawerItem) navigationDrawerItem).getMusicSource();
                    LibraryEventRouter.getInstance().logMusicSourceSelected(musicSource.getId());
                }
            }
        }

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(mArrayAdapter.getItem(position));
            // Refresh is sent after the selection callback, so the receiver already knows the new
            // item.
            if (forceSelect) {
                mCallbacks.onNavigationDrawerItemNeedRefresh();
            }
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when the selected item of the navigation drawer needs to be refreshed.
         */
        void onNavigationDrawerItemNeedRefresh();

        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(NavigationDrawerItem navigationDrawerItem);

        /**
         * Called when the drawer gets open.
         */
        void onNavigationDrawerOpened();

        /**
         * Called when the drawer gets closed.
         */
        void onNavigationDrawerClosed();

        /**
         * Called when the user select a limited option.
         */
        void onLimitedOptionSelected();
    }
}
