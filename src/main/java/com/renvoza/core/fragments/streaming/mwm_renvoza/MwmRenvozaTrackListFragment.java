/*
 * Shows the tracks of one music source in a list, either the whole catalogue or a single genre
 * chosen by the filterId argument. onCreate reads the filter and a default sort order.
 * onCreateView then builds the list, quick scroll, optional upsell header and footer, loads the
 * tracks and applies the current order. Last, it registers source, lock and product listeners,
 * which onDestroyView removes in reverse order. Sorting works in place on adapterListInstance, and
 * the sort dialog maps its positions to order types through two switch tables. Source callbacks
 * and the reload button both feed populateAdapter.
 */
package com.renvoza.core.fragments.streaming.mwm_renvoza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.manager.LibraryManager;
import com.renvoza.core.adapters.sources.MwmRenvozaSourcePagerAdapter;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.InterstitialListener2;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.listeners.ThemeProvider;
import com.renvoza.core.locked_feature.TrackLockSource;
import com.renvoza.core.product.CoreProductManager;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.ui.dialog.SingleChoiceDialogs;
import com.renvoza.core.ui.dialog.StringChoiceDialogs;
import com.renvoza.core.util.DialogUtils;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrackSource;
import app.source.MusicSource;
import app.source.SourceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Track list for the MWM renvoza source, showing either all tracks or one genre (picked by
 * filterId), with a sort menu and an optional upsell header.
 */
public class MwmRenvozaTrackListFragment extends ScrollingFragment implements View.OnClickListener {

    /**
     * Positions of the entries in the sort dialog, matching the order of the strings built in
     * onOptionsItemSelected; they differ from the order type values used by changeOrder, so always
     * convert through the two mapping methods.
     */
    private final static int SORT_ORDER_MENU_NATURAL_INDEX = 0;
    private final static int SORT_ORDER_MENU_BPM_INDEX = 1;
    private final static int SORT_ORDER_MENU_ALPHABETICAL_INDEX = 2;
    private final static int SORT_ORDER_MENU_DURATION_INDEX = 3;

    private static final String ARG_FILTER_ID
            = "MwmRenvozaTrackListFragment.Args.ARG_FILTER_ID";

    /**
     * Order type 2, the natural order with embedded tracks first, used only when mOrderType is
     * still -1 in onCreate.
     */
    private static final int DEFAULT_SORT_ORDER = 2;

    /**
     * Resolved once, when the fragment is constructed. The cast assumes the source under this id
     * is an MwmRenvozaTrackSource.
     */
    private final MwmRenvozaTrackSource source = (MwmRenvozaTrackSource) MultiSourceLibrary.getInstance().getSource(11);

    private final SourceListener musicSourceListener;

    private final LibraryManager libraryManager;
    private final LibraryManager.NavigationConsumer libraryNavigationConsumer;

    private final SingleChoiceDialogs.SelectionListener sortByDialogCallback;

    private TrackLibraryAdapter adapter;

    private String filterId;

    /**
     * List passed to the adapter in onCreateView; changeOrder sorts or refills it in place and
     * then notifies the adapter.
     */
    private final List<Track> adapterListInstance;

    /**
     * Upsell banner currently added to the list view, or null when none; prepareHeaderView removes
     * it before deciding again.
     */
    @Nullable
    private View headerView;

    /**
     * Assigned in onCreate rather than the constructor, so it can only be used from onCreate on.
     */
    @NonNull
    private TrackLockSource unlockMwmTrackRepository;

    @NonNull
    private final TrackLockSource.TrackLockListener unlockMwmTrackRepositoryListener;

    private DelegatingCoreProductManager productManager;
    private final CoreProductManager.Listener onProductChangeListener;

    /**
     * Builds every listener up front so the same instances can be registered in the lifecycle
     * callbacks and later removed.
     */
    public MwmRenvozaTrackListFragment() {
        adapterListInstance = new ArrayList<>();
        headerView = null;
        musicSourceListener = createMusicSourceListener();
        libraryManager = LibraryManager.Instance.getInstance();
        libraryNavigationConsumer = createLibraryNavigationConsumer();
        sortByDialogCallback = createSortByDialogCallback();
        unlockMwmTrackRepositoryListener = createUnlockMwmTrackRepositoryListener();
        onProductChangeListener = createOnProductChangeListener();
    }

    private CoreProductManager.Listener createOnProductChangeListener() {
        return new MwmRenvozaTrackListProductListener(this);
    }

    /**
     * Returns false for every navigation event; it is only added in onAttach and removed in
     * onDetach.
     */
    private LibraryManager.NavigationConsumer createLibraryNavigationConsumer() {
        return new LibraryManager.NavigationConsumer() {
            @Override
            public boolean onNavigate(LibraryManager.Navigate navigate) {
                return false;
            }
        };
    }

    private SingleChoiceDialogs.SelectionListener createSortByDialogCallback() {
        return new SingleChoiceDialogs.SelectionListener() {
            @Override
            public void onSelect(int dialogId, int selectedItemPosition) {
                // Translates the dialog position into an order type and re-sorts only when it
                // differs, e.g. position 1 gives order type 0 (BPM), which is ignored if BPM is
                // already active.
                int orderType = getOrderTypeFromMenuItemPosition(selectedItemPosition);
                if (mOrderType != orderType) {
                    changeOrder(orderType);
                }
            }
        };
    }

    private SourceListener createMusicSourceListener() {
        return new SourceListener() {
            @Override
            public void onTracksMoved(MusicSource.SourceResult<Track> sourceResult) {
                // Moves are handled only by the page whose filterId matches the result's request
                // id; other pages ignore the callback.
                if (filterId.equals(sourceResult.getRequestId())) {
                    populateAdapter(sourceResult);
                }
            }

            @Override
            public void onTracksChanged(MusicSource.SourceResult<Track> sourceResult) {
                // Content changes refresh only the all-tracks page.
                if (MwmRenvozaSourcePagerAdapter.PAGE_ALL_TRACKS_ID.equals(filterId)) {
                    populateAdapter(sourceResult);
                }
            }
        };
    }

    private TrackLockSource.TrackLockListener createUnlockMwmTrackRepositoryListener() {
        return new MwmRenvozaTrackListUnlockListener(this);
    }

    @Override
    protected void findEmptyViews(View view, String emptyText) {
        super.findEmptyViews(view, emptyText);

        final MwmRenvozaTrackListFragment parent = this;

        // The reload button fetches again and sends the result through the same path as the source
        // callbacks.
        mReload.setOnClickListener(
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        populateAdapter(parent.fetchData());
                    }
                }
        );
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the removal in onDetach.
        libraryManager.addNavigationConsumer(libraryNavigationConsumer);
    }

    @Override
    public void onClick(View v) {
        // Y1 is the button inside the limited header, the only view this fragment sets itself as
        // click listener on.
        if (v.getId() == R.id.Y1) {
            DialogUtils.openLink(getActivity(), "libraryBanner");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without the filter argument the fragment cannot pick its data, so creating it without
        // that argument fails here.
        if (arguments.containsKey(ARG_FILTER_ID)) {
            filterId = arguments.getString(ARG_FILTER_ID);
        } else {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        setHasOptionsMenu(true);
        // Keeps an order already held in mOrderType; only the unset value -1 falls back to the
        // default.
        if (mOrderType == -1) {
            mOrderType = DEFAULT_SORT_ORDER;
        }

        unlockMwmTrackRepository = BaseApplication.getCoreComponent().provideTrackLockSource();
        productManager = BaseApplication.getCoreComponent().getProductManager();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Shows the sort item when the inflated menu contains it; onOptionsItemSelected opens the
        // dialog for it.
        MenuItem menuItem = menu.findItem(R.id.f3);
        if (menuItem != null) {
            menuItem.setVisible(true);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        findEmptyViews(view, getString(R.string.z0));
        mListContainer = view.findViewById(R.id.q2);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        // The parent fragment is cast to MultiSelectionListener, so this fragment must be hosted
        // inside one that implements it.
        adapter = new TrackLibraryAdapter(getActivity(), filterId, adapterListInstance, (MultiSelectionListener) getParentFragment());

        View emptyView = view.findViewById(R.id.d2);

        mListView = view.findViewById(R.id.r2);
        mListView.setItemsCanFocus(true);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(adapter);
        // Scroll events reach onScrollStateChanged below, which toggles section headers.
        mListView.setOnScrollListener(this);
        mListView.setPadding(
                mListView.getPaddingLeft(),
                extraPaddingTop,
                mListView.getPaddingRight(),
                mListView.getPaddingBottom());

        mQuickScroll = view.findViewById(R.id.s2);
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mQuickScroll.init(3, mListView, adapter, 1);
        mQuickScroll.setHandlebarColor(
                getResources().getColor(R.color.v),
                getResources().getColor(R.color.c),
                getResources().getColor(R.color.G));


        mQuickScroll.setIndicatorColor(getResources().getColor(R.color.s),
                getResources().getColor(R.color.s), getResources().getColor(R.color.t));

        // Header and footer go in before the first load; populateAdapter then fills the adapter
        // and changeOrder applies mOrderType, which for the default natural order fetches the data
        // a second time.
        prepareHeaderView();
        handleFooter(FOOTER_ADD);
        populateAdapter(fetchData());

        changeOrder(mOrderType);

        // Listeners are registered only after the adapter exists, since their callbacks update it.
        source.register(musicSourceListener);
        unlockMwmTrackRepository.addListener(unlockMwmTrackRepositoryListener);
        productManager.addListener(onProductChangeListener);

        return view;
    }


    @Override
    public void onDestroyView() {
        // Removes the listeners registered in onCreateView before the view hierarchy goes away.
        productManager.removeListener(onProductChangeListener);
        unlockMwmTrackRepository.removeListener(unlockMwmTrackRepositoryListener);
        source.unregister(musicSourceListener);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        libraryManager.removeNavigationConsumer(libraryNavigationConsumer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.f3) {
            // Preselects the dialog entry of the current order, e.g. order type 2 shows position 0
            // (natural) as checked.
            int itemPosition = getMenuItemPositionFromOrderType(mOrderType);

            StringChoiceDialogs.createStringChoiceDialog(
                    0,
                    new String[]{
                            getString(R.string.h1),
                            getString(R.string.K1),
                            getString(R.string.L1),
                            getString(R.string.M1)},
                    itemPosition,
                    getActivity(),
                    sortByDialogCallback
            ).show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Change the order of the actual list
     *
     * @param orderType the order type: 0 by bpm, 1 alphabetical, 2 natural (embedded tracks first), 3 by duration
     */
    @Override
    public void changeOrder(int orderType) {
        switch (orderType) {
            case 0:
                TrackActions.sortByBpm(adapterListInstance);
                break;
            case 1:
                TrackActions.sortByName(adapterListInstance);
                break;
            case 2:
                // Natural order is rebuilt from a fresh fetch instead of sorting the current list,
                // then embedded tracks are moved to the front.
                MusicSource.SourceResult<Track> tracks = fetchData();

                adapterListInstance.clear();
                adapterListInstance.addAll(tracks.getResultList());

                orderTracksByEmbeddedFirst(adapterListInstance);
                break;
            case 3:
                TrackActions.sortByDuration(adapterListInstance);
                break;
            default:
                throw new IllegalStateException("Sort order type not managed : " + orderType);
        }

        // Every order change, including the one applied at view creation, asks a host activity
        // that implements InterstitialListener2 to show an interstitial.
        Activity activity = getActivity();
        if (activity instanceof InterstitialListener2) {
            ((InterstitialListener2) activity).showInterstitial();
        }

        // The new order is stored only after a sort succeeded, so an unknown type throws and
        // leaves mOrderType unchanged.
        mOrderType = orderType;
        adapter.setOrderType(mOrderType);
        adapter.notifyDataSetChanged();
    }

    /**
     * Collections.sort is stable, so tracks of the same kind keep their fetched order: A,
     * B(embedded), C, D(embedded) becomes B, D, A, C.
     */
    private void orderTracksByEmbeddedFirst(List<Track> tracks) {
        // Fetched once per sort so the comparator does not query the source on every comparison.
        final List<Track> embeddedTracks = source.getOfflineTracks();

        Collections.sort(
                tracks,
                new Comparator<Track>() {
                    @Override
                    public int compare(Track trackA, Track trackB) {
                        boolean isEmbeddedA = isEmbeddedTrack(trackA, embeddedTracks);
                        boolean isEmbeddedB = isEmbeddedTrack(trackB, embeddedTracks);
                        if (isEmbeddedA && !isEmbeddedB) {
                            return -1;
                        } else if (!isEmbeddedA && isEmbeddedB) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
        );
    }

    /**
     * Matches by data id rather than object identity; as a linear scan it walks the offline list
     * twice per comparison.
     */
    private boolean isEmbeddedTrack(Track trackToFind, List<Track> trackList) {
        for (Track track : trackList) {
            if (track.getDataId().equals(trackToFind.getDataId())) {
                return true;
            }
        }

        return false;
    }

    private MusicSource.SourceResult<Track> fetchData() {
        // Shows the footer before every fetch, including the one made by changeOrder for natural
        // order.
        handleFooter(FOOTER_DISPLAY);
        // The all-tracks page id selects the full list; any other filterId is passed on as a genre
        // id.
        if (MwmRenvozaSourcePagerAdapter.PAGE_ALL_TRACKS_ID.equals(filterId)) {
            return source.getAllTracks(0);
        } else {
            return source.getTracksForGenre(filterId);
        }
    }

    private void populateAdapter(MusicSource.SourceResult<Track> sourceResult) {
        // Error results leave the current list as is but still update the empty and loading views
        // below.
        if (sourceResult.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            List<Track> genreTracks = sourceResult.getResultList();

            // Replaces the contents only when the result holds more tracks than the adapter
            // already shows: with 20 shown, 25 fetched replaces them, while 20 or 18 fetched keep
            // the current list.
            if (genreTracks.size() > adapter.getCount()) {
                adapter.clear();
                adapter.addTracks(genreTracks);
                adapter.notifyDataSetChanged();
            }
        }

        handleResultCodeForEmptyAndLoadingViews(sourceResult.getResultCode());
    }

    /**
     * Safe to call again: an existing header is removed and the first-item highlight reset before
     * deciding anew.
     */
    private void prepareHeaderView() {
        if (headerView != null) {
            mListView.removeHeaderView(headerView);
            adapter.setFirstItemHighlighted(false);
            headerView = null;
        }

        // When productManager reports availability no header is added.
        if (productManager.isAvailable()) {
            return;
        }

        CoreState.ApplicationType applicationType = CoreState.getApplicationType();

        switch (applicationType) {
            // The full-pack banner needs a ThemeProvider activity, so FREE shows nothing
            // otherwise; PRO_LE gets the limited banner and PRO none.
            case FREE:
                if (getActivity() instanceof ThemeProvider) {
                    headerView = createFullPackHeader();
                }
                break;
            case PRO_LE:
                headerView = createLimitedHeader();
                break;
            case PRO:
                break;
            default:
                throw new IllegalStateException("Application type not managed : " + applicationType);

        }

        if (headerView != null) {
            mListView.addHeaderView(headerView);
            // disable fast scrolling and the scroll bar while the header is displayed
            mListView.setFastScrollEnabled(false);
            mListView.setVerticalScrollBarEnabled(false);
            adapter.setFirstItemHighlighted(true);
        }
    }

    /**
     * Inverse of getOrderTypeFromMenuItemPosition; both throw on values outside 0 to 3.
     */
    private int getMenuItemPositionFromOrderType(int orderType) {
        switch (orderType) {
            case 0:
                return SORT_ORDER_MENU_BPM_INDEX;
            case 1:
                return SORT_ORDER_MENU_ALPHABETICAL_INDEX;
            case 2:
                return SORT_ORDER_MENU_NATURAL_INDEX;
            case 3:
                return SORT_ORDER_MENU_DURATION_INDEX;
            default:
                throw new IllegalStateException("Sort order type not managed : " + orderType);
        }
    }

    private int getOrderTypeFromMenuItemPosition(int itemPosition) {
        switch (itemPosition) {
            case SORT_ORDER_MENU_ALPHABETICAL_INDEX:
                return 1;
            case SORT_ORDER_MENU_BPM_INDEX:
                return 0;
            case SORT_ORDER_MENU_NATURAL_INDEX:
                return 2;
            case SORT_ORDER_MENU_DURATION_INDEX:
                return 3;
            default:
                throw new IllegalStateException("Menu item position not managed : " + itemPosition);
        }
    }

    private View createFullPackHeader() {
        @LayoutRes int layout;
        layout = getBannerLayoutResource();
        Context context = getContext();
        View header = LayoutInflater.from(context).inflate(layout, null, false);
        header.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event triggers onThemeChanged; returning false leaves the
                // event to the view's normal handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof ThemeProvider) {
                        ((ThemeProvider) activity).onThemeChanged();
                    } else {
                        throw new IllegalStateException("Parent activity should implement LibraryOpenStoreActivity");
                    }
                }
                return false;
            }
        });

        // Skipped in the layout editor; the hand pointer icon API exists from API level 24 (N).
        if (!header.isInEditMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                header.setPointerIcon(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND));
            }
        }
        return header;
    }

    @LayoutRes
    private int getBannerLayoutResource() {
        @LayoutRes int layout;
        FragmentActivity activity = getActivity();
        // CHRISTMAS_1 and CHRISTMAS_2 map to their own banners, every other theme to the standard
        // full-pack layout.
        if (activity instanceof ThemeProvider) {
            ThemeProvider.Theme theme = ((ThemeProvider) activity).getBannerTheme();
            switch (theme) {
                case CHRISTMAS_1:
                    layout = R.layout.header_full_pack_christmas_1;
                    break;
                case CHRISTMAS_2:
                    layout = R.layout.a0;
                    break;
                default:
                    layout = R.layout.header_full_pack;

            }
        } else {
            throw new IllegalStateException("Parent activity should implement LibraryOpenStoreActivity");
        }
        return layout;
    }

    /**
     * Its Y1 button routes to onClick, which opens the banner link.
     */
    private View createLimitedHeader() {
        View header = LayoutInflater.from(getContext())
                .inflate(R.layout.b0, null, false);
        header.findViewById(R.id.Y1)
                .setOnClickListener(this);
        return header;
    }

    /* Scroll listener of track list */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        // Section headers are enabled only while the list is idle; the adapter is redrawn when
        // scrolling stops, not when it starts.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            adapter.setSectionsEnabled(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSectionsEnabled(false);
        }
    }

    /**
     * Supplies ARG_FILTER_ID, which onCreate requires, together with the top and side paddings.
     */
    public static MwmRenvozaTrackListFragment newInstance(String filterId, int extraPaddingTop,
                                                         int extraPaddingSide) {
        MwmRenvozaTrackListFragment fragment = new MwmRenvozaTrackListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILTER_ID, filterId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);
        return fragment;
    }

}
