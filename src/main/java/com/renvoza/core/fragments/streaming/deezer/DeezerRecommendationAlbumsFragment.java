/*
 * Shows Deezer album pages in a list with a quick-scroll bar. newInstanceExtraPadding stores the
 * source id in the arguments, onCreate turns it into a MusicSource, and onCreateView builds the
 * list, registers a listener and fetches the first page at once. Results arrive both as
 * fetchData's return value and through the listener's onAlbumsSynced callback. Both paths go
 * through populateAdapter, which appends only entries beyond those the adapter already holds and
 * updates the paging fields. The reload button repeats the register-and-fetch step, and
 * onDestroyView unregisters the listener.
 */
package com.renvoza.core.fragments.streaming.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.AlbumLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

public class DeezerRecommendationAlbumsFragment extends ScrollingFragment implements AbsListView.OnScrollListener {
    /**
     * Argument key for the source id. onCreate throws if the key is absent, so instances must come
     * from the factory methods.
     */
    private static final String ARG_MUSIC_SOURCE =
            "TopTracksFragment.Args.ARG_MUSIC_SOURCE";

    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;


    protected AlbumLibraryAdapter mAdapter;

    /**
     * Offset passed to the next page request. populateAdapter sets it to the size of the last
     * accepted result list, so it counts items loaded, not pages.
     */
    protected int mDataOffset;
    /**
     * True when the last accepted result's total differs from its list size; for example, a total
     * of 100 with 25 items gives true.
     */
    protected boolean mHasMoreData;

    /**
     * Returns a result right away for the page starting at mDataOffset. The cast requires
     * mMusicSource to be a DeezerProvider, which onCreateView checks before its own call.
     */
    private SourceResult<Album> fetchData() {
        return ((DeezerProvider) mMusicSource).fetchAlbumsPage(mDataOffset);
    }

    public static DeezerRecommendationAlbumsFragment newInstance(int musicSourceId, String genreId) {
        // Delegates with zero top and side padding.
        return newInstanceExtraPadding(musicSourceId, 0, 0);
    }

    public static DeezerRecommendationAlbumsFragment newInstanceExtraPadding(int musicSourceId, int extraPaddingTop, int extraPaddingSide) {
        DeezerRecommendationAlbumsFragment fragment = new DeezerRecommendationAlbumsFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findEmptyViews(View v, String emptyText) {
        super.findEmptyViews(v, emptyText);
        // Reload registers the listener again before fetching, because the listener removes itself
        // after one callback. The fetch then starts from the current offset.
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMusicSource.register(mMusicSourceListener);
                populateAdapter(fetchData());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args.containsKey(ARG_MUSIC_SOURCE)) {
            final int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
            // Resolves the integer id to a source object through the library singleton.
            mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);


            // Listener unregisters itself once it has delivered a result
            mMusicSourceListener = new SourceListener() {
                @Override
                public void onAlbumsSynced(SourceResult<Album> albums) {
                    populateAdapter(albums);
                    mMusicSource.unregister(mMusicSourceListener);
                }
            };
        } else {
            throw new IllegalStateException("Missing arg, music source or genre Id not found. Please use newInstance()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        findEmptyViews(v, getString(R.string.v0));

        // A new adapter is made each time the view is created, which matches the reset of the
        // paging fields further down.
        mAdapter = new AlbumLibraryAdapter(getActivity().getApplicationContext(), mMusicSource);

        View emptyView = v.findViewById(R.id.d2);
        mListView = (ListView) v.findViewById(R.id.r2);
        mQuickScroll = (QuickScroll) v.findViewById(R.id.s2);
        mListContainer = v.findViewById(R.id.q2);

        mListView.setEmptyView(emptyView);
        mListView.setFastScrollEnabled(false);
        mListView.setFastScrollAlwaysVisible(false);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        // Only the top padding is replaced; left, right and bottom keep the layout's values. The
        // side padding goes on the container instead.
        mListView.setPadding(mListView.getPaddingLeft() , extraPaddingTop, mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.v), getResources().getColor(R.color.c), getResources().getColor(R.color.G));

        // Resets paging for the fresh adapter so that the first fetch requests offset 0.
        mHasMoreData = false;
        mDataOffset = 0;

        // The paged fetch exists only on DeezerProvider. For any other source, no listener is
        // registered and nothing is fetched here.
        if(mMusicSource instanceof DeezerProvider) {
            mMusicSource.register(mMusicSourceListener);
            populateAdapter(fetchData());
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // The listener is registered per view, so it is released together with the view.
        if (mMusicSource instanceof DeezerProvider) {
            mMusicSource.unregister(mMusicSourceListener);
        }
        // Unregistering runs before super, so the listener stops getting callbacks before the view
        // is torn down.
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Sections are enabled only while the list is idle, and the notify redraws the rows with
        // them. While scrolling they are switched off without a redraw.
        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
        // Passes the scroll state on to the container when one is set.
        if (mScrollContainer != null) {
            mScrollContainer.onScrollStateChanged(absListView, scrollState);
        }
    }


    /**
     * Treats the result list as cumulative: positions below the adapter's count are assumed
     * already shown. For example, with 10 items in the adapter and a list of 25, items 10 to 24
     * are appended and mDataOffset becomes 25. A list of 10 or fewer adds nothing and leaves the
     * paging fields as they were.
     */
    protected void populateAdapter(SourceResult<Album> data) {
        // Result code 42 is ignored; only items not yet in the adapter are appended
        if (data.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR && data.getResultList().size() > 0) {
            if (data.getResultList().size() > mAdapter.getCount()) {
                        mAdapter.addAlbums(data.getResultList().subList(mAdapter.getCount(),
                            data.getResultList().size()));
                mAdapter.notifyDataSetChanged();

                mDataOffset = data.getResultList().size();
                mHasMoreData = data.getTotal() != data.getResultList().size();
            }
        }
        // Runs for every result, including error codes and empty lists, so the empty and loading
        // views always follow the latest result code.
        handleResultCodeForEmptyAndLoadingViews(data.getResultCode());

    }
}
