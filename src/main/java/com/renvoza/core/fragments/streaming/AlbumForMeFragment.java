/*
 * Lists the offline albums of one music source in a list with quick scroll and more loading as the
 * user scrolls. onCreate resolves the source from the arguments and builds a listener that
 * populates once and then unregisters itself. onCreateView builds the views and, when the source
 * is an OfflineSource, fetches the first page. fetchData registers the listener and returns the
 * immediate result, so the adapter can be filled both synchronously and again when onAlbumsUpdated
 * fires. mDataOffset and mHasMoreData, set in populateAdapter, drive the scroll-triggered fetches.
 * Section headers are enabled only while the list is idle.
 */
package com.renvoza.core.fragments.streaming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;
import app.source.download.OfflineSource;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.AlbumLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

public class AlbumForMeFragment extends ScrollingFragment implements AbsListView.OnScrollListener {

    protected AlbumLibraryAdapter mAdapter;
    /**
     * Set by populateAdapter; it gates the fetch in onScroll and starts false, so nothing pages
     * until a result arrives.
     */
    protected boolean mHasMoreData;
    /**
     * The offset passed to getOfflineAlbums; after each populate it equals the size of the last
     * result list.
     */
    protected int mDataOffset;
    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;
    private static final String ARG_MUSIC_SOURCE =
            "AlbumForMeFragment.Args.ARG_MUSIC_SOURCE";

    public AlbumForMeFragment() {
        super();
        mDataOffset = 0;
    }

    public static AlbumForMeFragment newInstance(int musicSourceId) {
        AlbumForMeFragment fragment = new AlbumForMeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The padding keys use ScrollingFragment's argument names; the one-argument factory stores no
     * padding at all.
     */
    public static AlbumForMeFragment newInstance(int musicSourceId, int extraPaddingTop,
            int extraPaddingSide) {
        AlbumForMeFragment fragment = new AlbumForMeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void findEmptyViews(View rootView, String emptyText) {
        super.findEmptyViews(rootView, emptyText);
        // Reload retries the fetch at the current offset.
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                populateAdapter(fetchData());
            }
        });
    }

    /**
     * Shows the footer and registers the listener before asking for albums at mDataOffset; the
     * cast means this path assumes an OfflineSource.
     */
    private SourceResult<Album> fetchData() {
        handleFooter(FOOTER_DISPLAY);
        mMusicSource.register(mMusicSourceListener);
        return ((OfflineSource) mMusicSource).getOfflineAlbums(mDataOffset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments.containsKey(ARG_MUSIC_SOURCE)) {
            int musicSourceId = arguments.getInt(ARG_MUSIC_SOURCE);
            mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
        } else {
            // A fragment created without newInstance has no source id, so it fails here rather
            // than later with a null source.
            throw new IllegalStateException("Missing arg, music source not found. "
                    + "Please use newInstance()");
        }

        // A one-shot listener: after the first onAlbumsUpdated it unregisters, and fetchData
        // registers it again on the next request.
        mMusicSourceListener = new SourceListener() {

            @Override
            public void onAlbumsUpdated(SourceResult<Album> result) {
                populateAdapter(result);
                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        findEmptyViews(rootView, getString(R.string.v0));
        mAdapter = new AlbumLibraryAdapter(getActivity().getApplicationContext(), mMusicSource);
        View emptyView = rootView.findViewById(R.id.d2);
        mListView = (ListView) rootView.findViewById(R.id.r2);
        mQuickScroll = (QuickScroll) rootView.findViewById(R.id.s2);
        mListContainer = rootView.findViewById(R.id.q2);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        mListView.setVerticalScrollBarEnabled(true);
        // Sets an event listener for the scrolling of this list.
        mListView.setOnScrollListener(this);
        // The list and the quick scroll get the same top padding, and the side padding goes on the
        // container instead of the list.
        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop,
                mListView.getPaddingRight(), mListView.getPaddingBottom());

        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);

        mQuickScroll.setHandlebarColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.v),
                ContextCompat.getColor(getActivity().getApplicationContext(), R.color.c),
                ContextCompat.getColor(getActivity().getApplicationContext(), R.color.G));

        // The footer is added before the first fetchData, which then asks for it to be displayed.
        handleFooter(FOOTER_ADD);

        if (mMusicSource instanceof OfflineSource) {
            // The listener is registered here and again inside fetchData, just before the first
            // page is requested.
            mMusicSource.register(mMusicSourceListener);
            populateAdapter(fetchData());
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters under the same OfflineSource check used for registering, so a late callback
        // does not reach destroyed views.
        if (mMusicSource instanceof OfflineSource) {
            mMusicSource.unregister(mMusicSourceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        // Example: with 50 items and 10 visible, a fetch starts once the last visible position
        // reaches 40; the first check skips lists shorter than one screen, where the threshold
        // would be negative.
        if (mHasMoreData && totalItemCount >= visibleItemCount
                && absListView.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateAdapter(fetchData());
        }

        // QuickScroll gets every scroll event so its handle follows the list.
        mQuickScroll.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Notifying here rebinds the visible rows with sections shown.
        if (scrollState == SCROLL_STATE_IDLE) {
            // Sections are turned on and the visible rows rebound only when scrolling stops;
            // during a fling they stay off.
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
    }

    /**
     * On any code other than CODE_RANDOM_ERROR, the adapter is cleared and refilled with the whole
     * result list, so each result replaces rather than appends. The empty and loading views are
     * updated for every code, including the error.
     */
    protected void populateAdapter(SourceResult<Album> result) {
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            mAdapter.clear();
            mAdapter.addAlbums(result.getResultList());
            mAdapter.notifyDataSetChanged();

            mDataOffset = result.getResultList().size();
            // Example: total 120 with 50 in the list gives offset 50 and more data; total 50 with
            // 50 in the list stops paging.
            mHasMoreData = (result.getTotal() != result.getResultList().size());
        }
        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }
}
