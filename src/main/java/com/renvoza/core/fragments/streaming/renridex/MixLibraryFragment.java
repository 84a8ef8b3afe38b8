/*
 * Lists the downloaded tracks of one music source, with quick-scroll, an optional promotional
 * header above the list, and empty and loading views handled by the scrolling base class. The
 * source id arrives through newInstance arguments and is resolved in onCreate. Tracks are read by
 * casting the source to OfflineSource and requesting its downloaded tracks from mDataOffset, then
 * pushed through populateAdapter, which also receives results when the source reports sorted
 * tracks. Loading runs on every resume, on reload taps and on activity result code 42. It also
 * runs in onCreateView, but only for a RenriDexSource, which is the only case where the listener
 * is registered. The header depends on product availability and application type, and a product
 * change listener stays registered while the view exists.
 */
package com.renvoza.core.fragments.streaming.renridex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.source.MusicSource;
import app.source.SourceListener;
import app.source.download.OfflineSource;
import app.renridex.source.RenriDexSource;
import app.source.offline.Identifiable;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.MixLibraryAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.ThemeProvider;
import com.renvoza.core.product.CoreProductManager;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.util.DialogUtils;

public class MixLibraryFragment extends ScrollingFragment implements View.OnClickListener {

    /**
     * The same key is written by newInstance and required by onCreate.
     */
    private static final String ARG_MUSIC_SOURCE = "TrackListFragment.Args.ARG_MUSIC_SOURCE";
    protected int mMusicSourceId;
    protected SourceListener mMusicSourceListener;
    protected MixLibraryAdapter mAdapter;
    /**
     * Passed as the start offset to getDownloadedTracks; this class only ever sets it to 0.
     */
    protected int mDataOffset;
    protected ListView mListView;
    protected MusicSource mMusicSource;
    protected Identifiable mShareSource;
    /**
     * Tracks the header currently attached so prepareHeaderView can remove it before adding
     * another; it is null when no header is shown.
     */
    private View headerView = null;
    /**
     * Initialised at construction, so the listener is bound to this instance before any lifecycle
     * call.
     */
    private final CoreProductManager.Listener onProductChangeListener = createOnProductChangeListener();
    private DelegatingCoreProductManager productManager;

    private View createFullPackHeader() {
        final int layoutRes = getBannerLayoutResource();
        final Context context = getContext();
        // Inflated without a parent because the view is attached later through addHeaderView.
        final View view = LayoutInflater.from(context).inflate(layoutRes, null, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts. Returning false leaves the touch unconsumed, so
                // the view's own touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FragmentActivity activity = getActivity();
                    if (!(activity instanceof ThemeProvider)) {
                        throw new IllegalStateException("Parent activity should implement LibraryOpenStoreActivity");
                    }
                    ThemeProvider themeProvider = (ThemeProvider) activity;
                    themeProvider.onThemeChanged();
                }
                return false;
            }
        });
        // isInEditMode keeps the pointer-icon call out of layout previews, and the API 24 check
        // guards the call itself.
        if (!view.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setPointerIcon(PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND));
        }
        return view;
    }

    private View createLimitedHeader() {
        final View view = LayoutInflater
                .from(getContext())
                .inflate(R.layout.b0, null, false);
        final View bannerClick = view.findViewById(R.id.Y1);
        // Taps land in this fragment's onClick, which matches on the same view id.
        bannerClick.setOnClickListener(this);
        return view;
    }

    private CoreProductManager.Listener createOnProductChangeListener() {
        return new MixLibraryProductChangeListener(this);
    }

    private MusicSource.SourceResult<Track> fetchData() {
        // Requires mMusicSource to be an OfflineSource; the result starts at the current
        // mDataOffset.
        return ((OfflineSource) this.mMusicSource).getDownloadedTracks(this.mDataOffset);
    }

    /**
     * @return banner layout resource
     */
    private int getBannerLayoutResource() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ThemeProvider)) {
            throw new IllegalStateException("Parent activity should implement LibraryOpenStoreActivity");
        }
        ThemeProvider themeProvider = (ThemeProvider) activity;
        ThemeProvider.Theme theme = themeProvider.getBannerTheme();
        int layoutRes;
        // Only the two Christmas themes get dedicated layouts, and every other theme falls back to
        // the default full-pack layout.
        switch (theme) {
            case CHRISTMAS_1:
                layoutRes = R.layout.header_full_pack_christmas_1;
                break;
            case CHRISTMAS_2:
                layoutRes = R.layout.a0;
                break;
            default:
                layoutRes = R.layout.header_full_pack;
        }
        return layoutRes;
    }

    /**
     * use this to instantiate this {@link MixLibraryFragment}
     *
     * @return a new fragment
     */
    public static MixLibraryFragment newInstance(int musicSourceId, int paddingTop, int paddingSide) {
        // onCreate only requires ARG_MUSIC_SOURCE; the two padding values are stored under keys
        // prefixed with ScrollingFragment.
        MixLibraryFragment fragment = new MixLibraryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    private void prepareHeaderView() {
        // Removing the previous header first means repeated calls never stack two headers on the
        // list.
        if (headerView != null) {
            this.mListView.removeHeaderView(headerView);
            headerView = null;
        }

        // When the product is available the method stops after the removal, so an earlier banner
        // disappears.
        if (productManager.isAvailable()) {
            return;
        }

        CoreState.ApplicationType applicationType = CoreState.getApplicationType();
        // PRO_LE gets the limited header, FREE gets the full-pack header only under a
        // ThemeProvider host, and PRO gets none. Any other type throws.
        switch (applicationType) {
            case PRO_LE:
                headerView = createLimitedHeader();
                break;
            case FREE:
                if (getActivity() instanceof ThemeProvider) {
                    headerView = createFullPackHeader();
                }
                break;
            case PRO:
                break;
            default:
                throw new IllegalStateException("Application type not managed : " + applicationType);
        }
        // With a header present, fast scroll and the vertical scrollbar are turned off.
        if (headerView != null) {
            this.mListView.addHeaderView(headerView);
            this.mListView.setFastScrollEnabled(false);
            this.mListView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    protected void findEmptyViews(View view, String emptyText) {
        super.findEmptyViews(view, emptyText);
        // mReload is assigned by the parent's findEmptyViews, so the listener can be attached only
        // after the super call.
        this.mReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                populateAdapter(fetchData());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 42 triggers a refetch here; other codes are left to the parent.
        if (resultCode == 42) {
            populateAdapter(fetchData());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Y1) {
            DialogUtils.openLink(getActivity(), "libraryBanner");
        }
    }

    @Override()
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Arguments
        Bundle extras = getArguments();
        // A fragment created without newInstance fails here instead of later with an unset source
        // id.
        if (!extras.containsKey(ARG_MUSIC_SOURCE)) {
            throw new IllegalStateException("Missing args. Please use newInstance()");
        }

        mMusicSourceId = extras.getInt(ARG_MUSIC_SOURCE);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(mMusicSourceId);
        // Create
        mAdapter = new MixLibraryAdapter(getActivity());
        mShareSource = MultiSourceLibrary.getInstance().findResult(mMusicSourceId);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(mMusicSourceId);
        // Sorted results from the source go through the same populateAdapter path as direct
        // fetches.
        mMusicSourceListener = new SourceListener() {

            @Override
            public void onTracksSorted(
                    MusicSource.SourceResult<Track> results) {
                populateAdapter(results);
            }
        };
        // Fetched here because onCreateView needs it for prepareHeaderView and for registering the
        // listener.
        productManager = BaseApplication.getCoreComponent().getProductManager();
        setHasOptionsMenu(true);
    }

    @Override()
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        Context context = view.getContext();

        // Fetch views
        findEmptyViews(view, getString(R.string.J0));

        View emptyViewList = view.findViewById(R.id.d2);
        mListView = (ListView) view.findViewById(R.id.r2);
        mQuickScroll = (QuickScroll) view.findViewById(R.id.s2);
        mListContainer = view.findViewById(R.id.q2);

        mListView.setEmptyView(emptyViewList);

        // Prepare lists
        mListViewWrapper = CoreState.getAdapterBinderFactory().wrapListView(
                getActivity(), mListView, mAdapter);

        mListView.setOnScrollListener(this);

        // Set paddings
        mListView.setPadding(0, extraPaddingTop, 0, getActivity().getResources()
                .getDimensionPixelSize(R.dimen.J));
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        // Prepare QuickScroll
        mQuickScroll.init(3,
                mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(
                ContextCompat.getColor(context, R.color.v),
                ContextCompat.getColor(context, R.color.c),
                ContextCompat.getColor(context, R.color.G));
        mQuickScroll.setIndicatorColor(
                ContextCompat.getColor(context, R.color.s),
                ContextCompat.getColor(context, R.color.s),
                ContextCompat.getColor(context, R.color.t));

        // Each new view starts reading from the first downloaded track.
        mDataOffset = 0;

        // Runs after mListView is assigned, because the header is attached to that list.
        prepareHeaderView();
        handleFooter(FOOTER_ADD);

        // Registering and the first load happen only for an RenriDexSource. onResume still
        // fetches whatever the source is.
        if (mMusicSource instanceof RenriDexSource) {
            mMusicSource.register(mMusicSourceListener);
            populateAdapter(fetchData());
        }

        // Registered once per view and removed in onDestroyView.
        productManager.addListener(onProductChangeListener);
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.a)));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the addListener in onCreateView, so a destroyed view no longer receives product
        // changes.
        this.productManager.removeListener(onProductChangeListener);
        // Unregisters even if onCreateView never registered, which happens when the source is not
        // an RenriDexSource.
        if (this.mMusicSource != null) {
            mMusicSource.unregister(mMusicSourceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refetches from the current offset, whatever the source type.
        populateAdapter(fetchData());
    }

    protected void populateAdapter(MusicSource.SourceResult<Track> results) {
        // A CODE_RANDOM_ERROR result leaves the adapter untouched. A non-null list replaces the
        // contents, while a null list keeps them but still notifies. The result code always
        // reaches the empty and loading view handling.
        if (results.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            if (results.getResultList() != null) {
                mAdapter.clear();
                mAdapter.addTracks(results.getResultList());
            }
            mAdapter.notifyDataSetChanged();
        }
        handleResultCodeForEmptyAndLoadingViews(results.getResultCode());
    }
}
