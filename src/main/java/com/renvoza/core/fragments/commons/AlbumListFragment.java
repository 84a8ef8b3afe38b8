/*
 * Shows a scrollable list of albums from one music source, either all albums or the results of one
 * search, and requests further pages as the user nears the end. newInstance packs the source id,
 * search text and paddings into the arguments. onCreate resolves the source and picks a matching
 * source listener. onCreateView builds the list, header and footer, loads the first page, and
 * registers the source and product listeners, which onDestroyView removes. Pages from scrolling,
 * the reload button and source callbacks all go through populateAdapter, which appends only the
 * albums beyond the adapter's count and updates the offset and the more-data flag. A header banner
 * is chosen from the product state and the application type.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.AlbumLibraryAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.ThemeProvider;
import com.renvoza.core.product.CoreProductManager;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.util.DialogUtils;

import app.local.source.LocalMediaSource;
import app.source.MusicSource;
import app.source.SourceListener;

/**
 * {@link ScrollingFragment} implementation display the list of albums
 */
public class AlbumListFragment extends ScrollingFragment implements
        AbsListView.OnScrollListener, View.OnClickListener {

    private static final String ARG_MUSIC_SOURCE = "AlbumListFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_SEARCH_PARAMETER = "AlbumListFragment.Args.ARG_SEARCH_PARAMETER";

    protected MusicSource mMusicSource;

    protected AlbumLibraryAdapter mAdapter;

    /**
     * Set by populateAdapter when the source total differs from the loaded count; onScroll only
     * requests another page while it is true.
     */
    protected boolean mHasMoreData;

    protected String mSearch;

    /**
     * Number of albums loaded so far, passed to the source as the start of the next page.
     */
    protected int mDataOffset;

    protected SourceListener mMusicSourceListener;

    private View headerView = null;

    private DelegatingCoreProductManager productManager;

    /**
     * Built during construction, so the same instance is added in onCreateView and removed in
     * onDestroyView.
     */
    private final CoreProductManager.Listener onProductChangeListener
            = createOnProductChangeListener();

    private CoreProductManager.Listener createOnProductChangeListener() {
        return new AlbumListProductChangeListener(this);
    }

    /**
     * @param musicSourceId music source
     * @param searchParameter search parameter
     * @param extraPaddingTop extra padding top (in pixels)
     * @param extraPaddingSide extra padding side (in pixels)
     * @return new instance of this fragment
     */
    public static AlbumListFragment newInstance(
            int musicSourceId,
            String searchParameter,
            int extraPaddingTop,
            int extraPaddingSide) {
        // The shorter overloads end here with a null search and zero paddings; a null search
        // selects the all-albums mode.
        final AlbumListFragment fragment = new AlbumListFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_SEARCH_PARAMETER, searchParameter);
        args.putInt(ScrollingFragment.ARG_PADDING_TOP, extraPaddingTop);
        args.putInt(ScrollingFragment.ARG_PADDING_SIDE, extraPaddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param musicSourceId music source
     * @return new instance of this fragment
     */
    public static AlbumListFragment newInstance(int musicSourceId) {
        return newInstance(musicSourceId, null);
    }

    /**
     * @param musicSourceId music source
     * @param searchParameter search parameter
     * @return new instance of this fragment
     */
    public static AlbumListFragment newInstance(int musicSourceId, String searchParameter) {
        return newInstance(musicSourceId, searchParameter, 0, 0);
    }

    /**
     * Removes any previous header first, so repeated calls leave at most one. No header is shown
     * when the product is available. Otherwise FREE gets the themed banner only if the activity is
     * a ThemeProvider, PRO_LE gets the limited header, PRO gets none, and any other type throws.
     */
    private void prepareHeaderView() {
        if (headerView != null) {
            mListView.removeHeaderView(headerView);
            headerView = null;
        }

        if (productManager.isAvailable()) {
            return;
        }

        CoreState.ApplicationType applicationType = CoreState.getApplicationType();
        switch (applicationType) {
            case FREE:
                // display banner if available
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
                throw new IllegalStateException("Application type not managed : "
                        + applicationType);
        }

        // While a header is present, fast scrolling and the vertical scroll bar are turned off.
        if (headerView != null) {
            mListView.addHeaderView(headerView);
            mListView.setFastScrollEnabled(false);
            mListView.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * Clicks on the inner view go to onClick, which opens the banner link.
     */
    private View createLimitedHeader() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.b0, null, false);
        final View adView = view.findViewById(R.id.Y1);
        adView.setOnClickListener(this);
        return view;
    }

    /**
     * Throws unless the activity is a ThemeProvider; two named themes map to their own layouts,
     * and any other theme falls back to the default banner layout.
     */
    private int getBannerLayoutResource() {
        final FragmentActivity activity = getActivity();
        if (!(activity instanceof ThemeProvider)) {
            throw new IllegalStateException(
                    "Parent activity should implement LibraryOpenStoreActivity");
        }
        final ThemeProvider libraryOpenStoreActivity = (ThemeProvider) activity;
        ThemeProvider.Theme theme = libraryOpenStoreActivity.getBannerTheme();

        switch (theme) {
            case CHRISTMAS_1:
                return R.layout.header_full_pack_christmas_1;
            case CHRISTMAS_2:
                return R.layout.a0;
            default:
                return R.layout.header_full_pack;
        }
    }

    private View createFullPackHeader() {
        int layoutResource = getBannerLayoutResource();

        final Context context = getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(layoutResource, null, false);

        // When the finger lifts, the activity is told the theme changed; returning false leaves
        // the touch unconsumed, so the rest of the event handling still runs.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof ThemeProvider)) {
                        throw new IllegalStateException(
                                "Parent activity should implement LibraryOpenStoreActivity");
                    }
                    ((ThemeProvider) activity).onThemeChanged();
                }

                return false;
            }
        });

        // support: enable pointer (hand)
        if (!view.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setPointerIcon(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND));
        }
        return view;
    }

    /**
     * @return a {@link SourceListener}
     */
    protected SourceListener createMusicSourceListener() {
        // Without a search, the listener reacts to loaded albums. With a search, it reacts to
        // fetched albums and drops any result whose request id differs from the current search
        // text.
        if (mSearch == null) {
            return new SourceListener() {
                @Override
                public void onAlbumsLoaded(MusicSource.SourceResult<Album> sourceResult) {
                    populateAdapter(sourceResult);
                }
            };

        }

        return new SourceListener() {
            @Override
            public void onAlbumsFetched(MusicSource.SourceResult<Album> sourceResult) {
                if (sourceResult.getRequestId().equals(mSearch)) {
                    populateAdapter(sourceResult);
                }
            }
        };
    }

    /**
     * The footer is shown before each request, and populateAdapter later keeps or hides it
     * according to the result code. The offset makes the source continue after the albums already
     * loaded.
     */
    protected MusicSource.SourceResult<Album> fetchData() {
        handleFooter(FOOTER_DISPLAY);
        if (mSearch == null) {
            return mMusicSource.getAllAlbums(mDataOffset);
        } else {
            return mMusicSource.searchAlbums(mSearch, mDataOffset);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void findEmptyViews(View view, String emptyText) {
        super.findEmptyViews(view, emptyText);

        // Implements the reload logic for this AlbumListFragment
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries at the current offset through the same populateAdapter path that
                // scrolling uses.
                populateAdapter(fetchData());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // Only the limited header's inner view opens the link; clicks from any other view are
        // ignored.
        if (view.getId() == R.id.Y1) {
            DialogUtils.openLink(getActivity(), "libraryBanner");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle arguments = getArguments();
        if (!arguments.containsKey(ARG_MUSIC_SOURCE)
                || !arguments.containsKey(ARG_MUSIC_SOURCE)) {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        int sourceId = arguments.getInt(ARG_MUSIC_SOURCE);
        // The source is resolved once, from the id stored in the arguments.
        mMusicSource = MultiSourceLibrary.getInstance().getSource(sourceId);

        // mSearch must be read before the listener is created, because createMusicSourceListener
        // branches on it.
        mSearch = arguments.getString(ARG_SEARCH_PARAMETER);
        mMusicSourceListener = createMusicSourceListener();

        // Must be set before onCreateView, which calls prepareHeaderView and adds the product
        // listener.
        productManager = BaseApplication.getCoreComponent().getProductManager();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Runs before the adapter exists; the reload handler it installs reads mAdapter only when
        // clicked.
        findEmptyViews(view, getString(R.string.v0));

        mAdapter = new AlbumLibraryAdapter(activity, mMusicSource);

        View emptyView = view.findViewById(R.id.d2);
        mListView = (ListView) view.findViewById(R.id.r2);
        mQuickScroll = (QuickScroll) view.findViewById(R.id.s2);
        mListContainer = view.findViewById(R.id.q2);

        mListView.setEmptyView(emptyView);

        // Local sources are bound through an adapter binder, which the base class starts in
        // onResume and stops in onDestroy; other sources get the adapter set directly.
        if (mMusicSource instanceof LocalMediaSource) {
            mListViewWrapper = CoreState.getAdapterBinderFactory().wrapListView(getActivity(),
                    mListView, mAdapter);
        } else {
            mListView.setAdapter(mAdapter);
        }

        mListView.setOnScrollListener(this);
        // The extra top padding goes to the list and the quick scroller, and the side padding goes
        // to both sides of the container.
        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop,
                mListView.getPaddingRight(), mListView.getPaddingBottom());

        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);
        mQuickScroll.init(3,
                mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(
                ContextCompat.getColor(activity, R.color.v),
                ContextCompat.getColor(activity, R.color.c),
                ContextCompat.getColor(activity, R.color.G));

        mQuickScroll
                .setIndicatorColor(ContextCompat.getColor(activity, R.color.s),
                        ContextCompat.getColor(activity, R.color.s),
                        ContextCompat.getColor(activity, R.color.t));
        // Paging state is reset on every view creation, so the first page starts at offset 0.
        mHasMoreData = false;
        mDataOffset = 0;

        prepareHeaderView();

        // The footer must be attached before fetchData, which asks for it to be displayed.
        handleFooter(FOOTER_ADD);
        populateAdapter(fetchData());

        // Registered after the first direct fetch; later callbacks append through populateAdapter.
        mMusicSource.register(mMusicSourceListener);
        productManager.addListener(onProductChangeListener);

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Removes both listeners registered in onCreateView before the base teardown.
        productManager.removeListener(onProductChangeListener);
        mMusicSource.unregister(mMusicSourceListener);
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mHasMoreData) {
            // Requests a page once the last visible position reaches the final screenful. For
            // example, with 50 items and 10 visible, a last visible position of 40 or more
            // triggers a fetch. Every scroll event in that zone fetches again while mHasMoreData
            // stays true.
            if (totalItemCount >= visibleItemCount
                    && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
                populateAdapter(fetchData());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Section headers in the adapter are disabled while the list moves, then re-enabled with a
        // refresh once it is idle.
        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
    }

    /**
     * The result list is treated as cumulative from the first album, so only the tail past the
     * adapter's count is appended. For example, 30 results with 20 shown adds items 20 to 29, sets
     * the offset to 30, and keeps mHasMoreData true only if the total is not 30. Random errors and
     * results no longer than the adapter add nothing, but the result code still updates the empty,
     * loading and footer views.
     */
    protected void populateAdapter(MusicSource.SourceResult<Album> result) {
        if ((result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR)
                && (result.getResultList().size() > mAdapter.getCount())) {
            mAdapter.addAlbums(result.getResultList()
                    .subList(mAdapter.getCount(), result.getResultList().size()));
            mAdapter.notifyDataSetChanged();
            mDataOffset = result.getResultList().size();
            mHasMoreData = (result.getTotal() != result.getResultList().size());
        }
        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }

}
