/*
 * Shows a list of artists from one music source, picked by id: either every artist or the results
 * of one search. Paging extends the list as the user scrolls near its end. Arguments must come
 * from newInstance. onCreate resolves the source and the product manager, and onCreateView depends
 * on both to build the list, quick scroll, optional banner header and first page, and to register
 * the source and product listeners that onDestroyView unregisters. populateAdapter takes both
 * direct fetch results and listener callbacks, and updates mDataOffset and mHasMoreData, which
 * onScroll reads to decide whether to request more.
 */
package com.renvoza.core.fragments.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;
import app.local.source.LocalMediaSource;
import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.ArtistLibraryAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.ThemeProvider;
import com.renvoza.core.product.CoreProductManager;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.util.DialogUtils;

public class ArtistListFragment extends ScrollingFragment implements OnScrollListener, OnClickListener {
    
    private static final String ARG_MUSIC_SOURCE = "ArtistListFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_SEARCH_PARAMETER = "ArtistListFragment.Args.ARG_SEARCH_PARAMETER";

    /**
     * Null means browse all artists; non-null switches fetching, the listener callback used and
     * request-id matching to search mode.
     */
    protected String mSearch;

    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;

    protected ArtistLibraryAdapter mAdapter;

    /**
     * Count of artists the adapter holds after the last accepted result, passed as the offset of
     * the next fetch; reset to 0 whenever a new adapter is built.
     */
    protected int mDataOffset;
    /**
     * True while the last accepted result's total differs from its list size; onScroll only pages
     * while this is set.
     */
    protected boolean mHasMoreData;

    /**
     * Banner currently attached as a list header, kept so prepareHeaderView can remove it before
     * adding another.
     */
    private View headerView = null;

    /**
     * Created once with the fragment so the same instance is passed to addListener and
     * removeListener.
     */
    private final CoreProductManager.Listener onProductChangeListener = createOnProductChangeListener();

    private DelegatingCoreProductManager productManager;

    /**
     * Inflated with no parent; the layout comes from the host's banner theme, so the host must be
     * a ThemeProvider.
     */
    private View createFullPackHeader() {
        final int bannerLayoutResource = getBannerLayoutResource();

        final Context context = getContext();
        View header = LayoutInflater.from(context).inflate(bannerLayoutResource, null, false);

        header.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger-up event asks the host to change theme.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof ThemeProvider)) {
                        throw new IllegalStateException("Parent activity should implement LibraryOpenStoreActivity");
                    }
                    ((ThemeProvider) activity).onThemeChanged();
                }
                // Returning false leaves the touch unconsumed so normal view handling still runs.
                return false;
            }
        });
        // The hand pointer icon API exists from Android N (API 24) onward.
        if (!header.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            header.setPointerIcon(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND));
        }

        return header;
    }

    private View createLimitedHeader() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(R.layout.b0, null, false);

        // Clicks on the banner's button are routed to this fragment's onClick.
        header.findViewById(R.id.Y1).setOnClickListener(this);

        return header;
    }

    private CoreProductManager.Listener createOnProductChangeListener() {
        return new ArtistListProductChangeListener(this);
    }

    private int getBannerLayoutResource() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ThemeProvider)) {
            throw new IllegalStateException("Parent activity should implement LibraryOpenStoreActivity");
        }

        ThemeProvider.Theme theme = ((ThemeProvider) activity).getBannerTheme();

        // CHRISTMAS_1 and CHRISTMAS_2 get their own layouts; every other theme uses the standard
        // full-pack banner.
        switch (theme) {
            case CHRISTMAS_1:
                return R.layout.header_full_pack_christmas_1;
            case CHRISTMAS_2:
                return R.layout.a0;
            default:
                return R.layout.header_full_pack;
        }
    }

    public static ArtistListFragment newInstance(int musicSourceId) {
        return newInstance(musicSourceId, null);
    }

    public static ArtistListFragment newInstance(int musicSourceId, String searchParameter) {
        return newInstance(musicSourceId, searchParameter, 0, 0);
    }

    public static ArtistListFragment newInstance(int musicSourceId, String searchParameter, int paddingTop,
            int paddingSide) {
        ArtistListFragment artistListFragment = new ArtistListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        // The key is stored even when searchParameter is null, so the containsKey check in
        // onCreate still passes in browse mode.
        args.putString(ARG_SEARCH_PARAMETER, searchParameter);
        // Padding values go under ScrollingFragment's keys; onCreateView later applies
        // extraPaddingTop and extraPaddingSide.
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        artistListFragment.setArguments(args);
        return artistListFragment;
    }

    /**
     * Removing the old header first keeps repeated calls from stacking banners.
     */
    private void prepareHeaderView() {
        if (headerView != null) {
            mListView.removeHeaderView(headerView);
            headerView = null;
        }

        // When the product manager reports availability, no banner is shown at all.
        if (productManager.isAvailable()) {
            return;
        }

        final CoreState.ApplicationType applicationType = CoreState.getApplicationType();
        switch (applicationType) {
            case PRO:
                // no banner to show
                break;
            case PRO_LE:
                headerView = createLimitedHeader();
                break;
            case FREE:
                // FREE shows the full banner only with a ThemeProvider host, since creating it
                // would otherwise throw.
                if (getActivity() instanceof ThemeProvider) {
                    headerView = createFullPackHeader();
                }
                break;
            default:
                // Any application type not listed above fails loudly instead of silently showing
                // nothing.
                throw new IllegalStateException("Application type not managed : " + applicationType);
        }

        // With a header present, fast scroll and the vertical scrollbar are turned off.
        if (headerView != null) {
            mListView.addHeaderView(headerView);
            mListView.setFastScrollEnabled(false);
            mListView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both keys are required; a fragment created without newInstance fails here.
        if (!args.containsKey(ARG_MUSIC_SOURCE) || !args.containsKey(ARG_SEARCH_PARAMETER)) {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);

        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

        mSearch = args.getString(ARG_SEARCH_PARAMETER);

        // Must be set before onCreateView, which uses it in prepareHeaderView and for listener
        // registration.
        productManager = BaseApplication.getCoreComponent().getProductManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        String emptyText = getString(R.string.w0);
        findEmptyViews(view, emptyText);

        // configure the adapter
        mAdapter = new ArtistLibraryAdapter(getActivity(), mMusicSource);

        // configure the view
        View emptyLayout = view.findViewById(R.id.d2);
        mListView = (ListView) view.findViewById(R.id.r2);
        mQuickScroll = (QuickScroll) view.findViewById(R.id.s2);
        mListContainer = view.findViewById(R.id.q2);
        mListView.setEmptyView(emptyLayout);
        // Local sources go through the binder factory's wrapped list view; other sources bind the
        // adapter directly.
        if (mMusicSource instanceof LocalMediaSource) {
            mListViewWrapper = CoreState.getAdapterBinderFactory().wrapListView(getActivity(), mListView, mAdapter);
        }
        else {
            mListView.setAdapter(mAdapter);
        }
        mListView.setOnScrollListener(this);

        // Top padding is applied to both the list and the quick scroll so they line up; side
        // padding goes on the container.
        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop, mListView.getPaddingRight(),
                mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        // configure quick scroll
        mQuickScroll.init(3, mListView, mAdapter,
                1);
        mQuickScroll.setHandlebarColor(ContextCompat.getColor(context, R.color.v),
                ContextCompat.getColor(context, R.color.c),
                ContextCompat.getColor(context, R.color.G));
        mQuickScroll.setIndicatorColor(ContextCompat.getColor(context, R.color.s),
                ContextCompat.getColor(context, R.color.s),
                ContextCompat.getColor(context, R.color.t));

        // reset paging state
        mDataOffset = 0;
        // The adapter was just recreated empty, so paging must restart at offset 0 to match it.
        mHasMoreData = false;

        prepareHeaderView();

        // The footer must be added before fetchData, which asks for it to be displayed.
        handleFooter(FOOTER_ADD);

        // at the end, populates data inside
        populateAdapter(fetchData());

        mMusicSourceListener = createMusicSourceListener();
        mMusicSource.register(mMusicSourceListener);

        productManager.addListener(onProductChangeListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        productManager.removeListener(onProductChangeListener);

        mMusicSource.unregister(mMusicSourceListener);
        super.onDestroyView();
    }

    /**
     * Browse mode reacts to onArtistsUpdated. Search mode reacts to onArtistsFetched only when the
     * request id equals mSearch, ignoring results belonging to other queries.
     */
    protected SourceListener createMusicSourceListener() {
        if (mSearch == null) {
            return new SourceListener() {
                @Override
                public void onArtistsUpdated(SourceResult<Artist> result) {
                    populateAdapter(result);
                }
            };
        }
        else {
            return new SourceListener() {
                @Override
                public void onArtistsFetched(SourceResult<Artist> result) {
                    if (result.getRequestId().equals(mSearch)) {
                        populateAdapter(result);
                    }
                }
            };
        }
    }

    /**
     * Shows the loading footer, then requests from mDataOffset in browse or search mode.
     */
    protected SourceResult<Artist> fetchData() {
        handleFooter(FOOTER_DISPLAY);
        if (mSearch == null) {
            return mMusicSource.getAllArtists(mDataOffset);
        }
        else {
            return mMusicSource.searchArtists(mSearch, mDataOffset);
        }
    }

    /**
     * Treats each result list as cumulative from the first artist and appends only the tail beyond
     * the adapter's count. Example: adapter holds 50 and the result lists 80 with total 120, so
     * items 50 to 79 are added, offset becomes 80 and more data remains. A total of 80 would end
     * paging. A list not longer than the adapter changes nothing.
     */
    protected void populateAdapter(SourceResult<Artist> result) {
        // On the random-error code nothing is added, but the code still drives the empty and
        // loading views below.
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            // add the new data to the adapter
            if (result.getResultList().size() > mAdapter.getCount()) {
                mAdapter.addArtists(
                        result.getResultList().subList(mAdapter.getCount(), result.getResultList().size()));
                mAdapter.notifyDataSetChanged();
                mDataOffset = result.getResultList().size();
                mHasMoreData = (result.getTotal() != result.getResultList().size());
            }
        }
        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }

    @Override
    protected void findEmptyViews(View rootView, String emptyText) {
        super.findEmptyViews(rootView, emptyText);
        // Retry re-requests from the current offset, so already loaded artists are kept.
        mReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                populateAdapter(fetchData());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the limited banner's button is handled; other clicks are ignored.
        if (view.getId() == R.id.Y1) {
            DialogUtils.openLink(getActivity(), "libraryBanner");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mHasMoreData) {
            if (totalItemCount >= visibleItemCount) {
                // Fetches when the last visible position is within one screen of the end. Example:
                // total 100 and 10 visible triggers once position 90 is visible. The total
                // includes header and footer views.
                if (view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
                    populateAdapter(fetchData());
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Section headers are hidden during scrolling and restored with a redraw once the list
        // settles.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        }
        else {
            mAdapter.setSectionsEnabled(false);
        }
    }
}
