/*
 * Lists Deezer track pages, with a quick-scroll bar and multi-selection reported to the parent
 * fragment. The factory stores the source id, onCreate resolves it and builds a one-shot listener
 * for onTracksPlayed, and onCreateView sets up the list, then registers the listener and calls
 * fetchTracksPage. Both the returned result and any listener callback are merged by
 * populateAdapter, which adds only the tail the adapter does not yet hold. The paging fields are
 * advanced from that result, and reload and onDestroyView manage the listener registration.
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
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.MultiSelectionListener;

import java.util.ArrayList;

public class DeezerRecommendationFlowFragment extends ScrollingFragment implements AbsListView.OnScrollListener {
    /**
     * Key under which the factory stores the source id. onCreate requires it and throws
     * IllegalStateException when it is missing.
     */
    private static final String ARG_MUSIC_SOURCE =
            "TopTracksFragment.Args.ARG_MUSIC_SOURCE";

    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;


    protected TrackLibraryAdapter mAdapter;

    /**
     * Next request offset, equal to the item count of the last result that added rows.
     */
    protected int mDataOffset;
    /**
     * Set to whether the reported total differs from the number of items received so far.
     */
    protected boolean mHasMoreData;

    /**
     * Requests the track page at mDataOffset and returns its result directly. This only works when
     * the source is a DeezerProvider.
     */
    private SourceResult<Track> fetchData() {
        return ((DeezerProvider) mMusicSource).fetchTracksPage(mDataOffset);
    }

    public static DeezerRecommendationFlowFragment newInstance(int musicSourceId, String genreId) {
        // Same as newInstanceExtraPadding with both paddings set to 0.
        return newInstanceExtraPadding(musicSourceId, 0, 0);
    }

    public static DeezerRecommendationFlowFragment newInstanceExtraPadding(int musicSourceId, int extraPaddingTop, int extraPaddingSide) {
        DeezerRecommendationFlowFragment fragment = new DeezerRecommendationFlowFragment();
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
        // Re-registers first because the listener drops itself after one delivery, then fetches
        // from the offset already reached.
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
            // Obtains the source for the given id from the library singleton.
            mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);


            // Listener unregisters itself once it has delivered a result
            mMusicSourceListener = new SourceListener() {
                @Override
                public void onTracksPlayed(SourceResult<Track> tracks) {
                    populateAdapter(tracks);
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

        findEmptyViews(v, getString(R.string.z0));

        // Starts from an empty track list. The parent fragment is cast to MultiSelectionListener,
        // so this fragment must be hosted inside a parent that implements it.
        mAdapter = new TrackLibraryAdapter(getActivity(), new ArrayList<Track>(), (MultiSelectionListener) getParentFragment());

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
        // Keeps the list's existing left, right and bottom padding and sets only the top. Side
        // padding is applied to the container.
        mListView.setPadding(mListView.getPaddingLeft() , extraPaddingTop, mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.v), getResources().getColor(R.color.c), getResources().getColor(R.color.G));

        // A fresh adapter is created just above, so paging starts over from offset 0.
        mHasMoreData = false;
        mDataOffset = 0;

        // Loading happens only for a DeezerProvider source. Otherwise the list gets no data from
        // this fragment.
        if(mMusicSource instanceof DeezerProvider) {
            mMusicSource.register(mMusicSourceListener);
            populateAdapter(fetchData());
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, which happens under the same instanceof check.
        if (mMusicSource instanceof DeezerProvider) {
            mMusicSource.unregister(mMusicSourceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Enables sections and refreshes the rows once scrolling stops. Any other state disables
        // sections without a refresh.
        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
        // Forwards the event when a scroll container is set.
        if (mScrollContainer != null) {
            mScrollContainer.onScrollStateChanged(absListView, scrollState);
        }
    }


    /**
     * Appends only the items past the adapter's current count. For example, a count of 20 and a
     * list of 45 adds items 20 to 44 and sets mDataOffset to 45. Error results, empty lists and
     * lists no longer than the count change nothing.
     */
    protected void populateAdapter(SourceResult<Track> data) {
        // Result code 42 is ignored; only items not yet in the adapter are appended
        if (data.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR && data.getResultList().size() > 0) {
            if (data.getResultList().size() > mAdapter.getCount()) {
                        mAdapter.addTracks(data.getResultList().subList(mAdapter.getCount(),
                            data.getResultList().size()));
                mAdapter.notifyDataSetChanged();

                mDataOffset = data.getResultList().size();
                mHasMoreData = data.getTotal() != data.getResultList().size();
            }
        }
        // Called for every result regardless of the branch above, so the empty and loading views
        // track each result code.
        handleResultCodeForEmptyAndLoadingViews(data.getResultCode());
    }
}
