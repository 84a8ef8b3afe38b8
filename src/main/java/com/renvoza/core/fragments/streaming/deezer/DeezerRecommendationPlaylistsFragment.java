/*
 * Shows Deezer playlist pages in a list with a quick-scroll bar. The factory puts the source id
 * into the arguments, and onCreate resolves it and prepares a listener that handles
 * onPlaylistsFetched once, then removes itself. onCreateView builds the list, then registers the
 * listener and pulls the first page through fetchPlaylistsPage. Direct results and callbacks both
 * reach populateAdapter, which adds only the unseen tail of the result list and records the offset
 * and whether more remain. Reload registers and fetches again, and onDestroyView unregisters.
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
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.PlaylistLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

public class DeezerRecommendationPlaylistsFragment extends ScrollingFragment implements AbsListView.OnScrollListener {
    /**
     * Argument key for the source id, which the factories write and onCreate reads. Without it,
     * onCreate throws.
     */
    private static final String ARG_MUSIC_SOURCE =
            "TopTracksFragment.Args.ARG_MUSIC_SOURCE";

    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;


    protected PlaylistLibraryAdapter mAdapter;

    /**
     * Offset for the next page, taken from the size of the last result that grew the adapter.
     */
    protected int mDataOffset;
    /**
     * Compares the result's total with the items received. For example, a total of 60 and 60 items
     * gives false.
     */
    protected boolean mHasMoreData;

    /**
     * Fetches the playlist page at mDataOffset and returns the result at once. The cast assumes a
     * DeezerProvider source.
     */
    private SourceResult<Playlist> fetchData() {
        return ((DeezerProvider) mMusicSource).fetchPlaylistsPage(mDataOffset);
    }

    public static DeezerRecommendationPlaylistsFragment newInstance(int musicSourceId, String genreId) {
        // Forwards to newInstanceExtraPadding with no extra padding.
        return newInstanceExtraPadding(musicSourceId, 0, 0);
    }

    public static DeezerRecommendationPlaylistsFragment newInstanceExtraPadding(int musicSourceId, int extraPaddingTop, int extraPaddingSide) {
        DeezerRecommendationPlaylistsFragment fragment = new DeezerRecommendationPlaylistsFragment();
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
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener removes itself after each delivery, so it has to be registered
                // again before the retry fetch.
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
            // Turns the stored id into the source instance through the library singleton.
            mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);


            // Listener unregisters itself once it has delivered a result
            mMusicSourceListener = new SourceListener() {
                @Override
                public void onPlaylistsFetched(SourceResult<Playlist> playlists) {
                    populateAdapter(playlists);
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

        findEmptyViews(v, getString(R.string.K0));

        mAdapter = new PlaylistLibraryAdapter(getActivity().getApplicationContext(), mMusicSource);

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
        // Replaces only the top padding of the list. The side padding is set on the container
        // instead.
        mListView.setPadding(mListView.getPaddingLeft() , extraPaddingTop, mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.v), getResources().getColor(R.color.c), getResources().getColor(R.color.G));

        // Paging starts again with each newly created view and adapter.
        mHasMoreData = false;
        mDataOffset = 0;

        // Only a DeezerProvider supports fetchPlaylistsPage. For other sources, nothing is
        // registered or loaded.
        if(mMusicSource instanceof DeezerProvider) {
            mMusicSource.register(mMusicSourceListener);
            populateAdapter(fetchData());
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Same check as at registration, so only a listener that was registered is removed.
        if (mMusicSource instanceof DeezerProvider) {
            mMusicSource.unregister(mMusicSourceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // While idle, sections are shown and the rows are refreshed. During scrolling, sections
        // are disabled.
        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
        // Hands the scroll state to the container when one is set.
        if (mScrollContainer != null) {
            mScrollContainer.onScrollStateChanged(absListView, scrollState);
        }
    }


    /**
     * The result list is taken as everything fetched so far, and only the part after the adapter's
     * count is added. For example, a count of 0 and a list of 30 adds all 30 items and sets
     * mDataOffset to 30. A list of the same size or smaller is skipped.
     */
    protected void populateAdapter(SourceResult<Playlist> data) {
        // Result code 42 is ignored; only items not yet in the adapter are appended
        if (data.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR && data.getResultList().size() > 0) {
            if (data.getResultList().size() > mAdapter.getCount()) {
                        mAdapter.addPlaylists(data.getResultList().subList(mAdapter.getCount(),
                            data.getResultList().size()));
                mAdapter.notifyDataSetChanged();

                mDataOffset = data.getResultList().size();
                mHasMoreData = data.getTotal() != data.getResultList().size();
            }
        }
        // Always reports the result code, even when nothing was added, to update the empty and
        // loading views.
        handleResultCodeForEmptyAndLoadingViews(data.getResultCode());

    }
}
