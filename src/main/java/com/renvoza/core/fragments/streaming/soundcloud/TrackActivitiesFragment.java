/*
 * Lists Soundcloud activity tracks in a ListView, fetching more pages as the user scrolls near the
 * end. fetchData and the initial load register a one-shot SourceListener, then ask the source for
 * activities starting at mDataOffset. They use both the immediate result and any later delivery to
 * the listener. populateAdapter treats each result list as covering everything loaded so far: it
 * appends only the items past the adapter's current count, moves mDataOffset to the list size, and
 * decides through mHasMoreData whether onScroll may request another page. A reload button in the
 * empty view repeats the fetch.
 */
package com.renvoza.core.fragments.streaming.soundcloud;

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
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.MultiSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class TrackActivitiesFragment extends ScrollingFragment {
    private static final String ARG_MUSIC_SOURCE = "TracksForMeFragment.Args.ARG_MUSIC_SOURCE";

    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;
    /** The offset value indicating which item data will be the next load from. */
    protected int mDataOffset;
    /**
     * When false, onScroll never requests another page.
     */
    protected boolean mHasMoreData;

    protected TrackLibraryAdapter mAdapter;

    /**
     * The padding values go into the same bundle as the source id, under keys with the
     * ScrollingFragment prefix.
     */
    public static TrackActivitiesFragment newInstance(int sourceId, int extraPaddingTop, int extraPaddingSide) {
        TrackActivitiesFragment fragment = new TrackActivitiesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, sourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);

        return fragment;
    }

    public static TrackActivitiesFragment newInstance(int sourceId) {
        return newInstance(sourceId, 0, 0);
    }

    /**
     * The listener unregisters itself after one delivery, so it has to be registered again before
     * each request.
     */
    protected SourceResult<Track> fetchData() {
        mMusicSource.register(mMusicSourceListener);

        SoundcloudSource soundcloudSource = (SoundcloudSource) mMusicSource;

        return soundcloudSource.getActivities(mDataOffset);
    }

    @Override
    protected void findEmptyViews(View layout, String errorMessage) {
        super.findEmptyViews(layout, errorMessage);

        // Reload restarts from the current mDataOffset rather than from zero, so any items already
        // in the adapter stay.
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateAdapter(fetchData());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Fragments not built through newInstance fail here instead of with a missing source
        // later.
        if (!args.containsKey(ARG_MUSIC_SOURCE)) {
            throw new IllegalStateException("Missing arg, music source not found. Please use newInstance()");
        }

        int sourceId = args.getInt(ARG_MUSIC_SOURCE);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(sourceId);

        // A delivered result goes through the same populateAdapter path as a direct result, then
        // the listener detaches until the next fetch.
        mMusicSourceListener = new SourceListener() {
            @Override
            public void onTracksDelivered(SourceResult<Track> sourceResult) {
                populateAdapter(sourceResult);

                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_list, container, false);

        findEmptyViews(layout, getString(R.string.z0));

        // The parent fragment must implement MultiSelectionListener, or this cast throws when the
        // view is created.
        mAdapter = new TrackLibraryAdapter(getActivity(), new ArrayList<Track>(), (MultiSelectionListener) getParentFragment());

        View emptyView = layout.findViewById(R.id.d2);

        // initComponents
        mListView = (ListView) layout.findViewById(R.id.r2);
        mQuickScroll = (QuickScroll) layout.findViewById(R.id.s2);
        mListContainer = layout.findViewById(R.id.q2);

        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mListView.setPadding(
                mListView.getPaddingLeft(),
                extraPaddingTop,
                mListView.getPaddingRight(),
                mListView.getPaddingBottom());

        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        // initQuickScroll
        mQuickScroll.init(4, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.v), getResources().getColor(R.color.c),
                getResources().getColor(R.color.G));
        mQuickScroll.setIndicatorColor(getResources().getColor(R.color.s), getResources().getColor(R.color.s),
                getResources().getColor(R.color.t));

        // initialize pagination
        mHasMoreData = false;
        // Paging starts at offset 0 with more-loading switched off; populateAdapter turns it on
        // only after a result adds items without the no-more-data code.
        mDataOffset = 0;

        // The first page is only requested automatically when the source really is a
        // SoundcloudSource.
        if (mMusicSource instanceof SoundcloudSource) {
            mMusicSource.register(mMusicSourceListener);
            populateAdapter(((SoundcloudSource) mMusicSource).getActivities(mDataOffset));
        }

        return layout;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        // Loads when the last visible row reaches the final screenful. Example: 40 items, 10
        // visible, last visible position 30 gives 30 >= 40 - 10, so another page is fetched.
        boolean loadMore = mHasMoreData && totalItemCount >= visibleItemCount && absListView.getLastVisiblePosition() >= totalItemCount - visibleItemCount;
        if (loadMore) {
            populateAdapter(fetchData());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Section indexing is switched off while the list moves and switched back on once it is
        // idle, with a redraw so the sections appear again.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
    }

    protected void populateAdapter(SourceResult<Track> sourceResult) {
        // On the random-error code the list is left untouched, but the empty and loading views are
        // still updated below.
        if (sourceResult.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            List<Track> results = sourceResult.getResultList();
            int resultSize = results.size();

            // Only the new tail is appended. Example: the adapter holds 20, the result holds 35,
            // so items 20 to 34 are added and the next fetch starts at 35. If the list has not
            // grown, paging stops only when the no-more-data code arrives.
            if (resultSize > mAdapter.getCount()) {
                mAdapter.addTracks(results.subList(mAdapter.getCount(), resultSize));
                mAdapter.notifyDataSetChanged();
                mDataOffset = resultSize;
                mHasMoreData = sourceResult.getResultCode() != MusicSource.SourceResult.CODE_NO_MORE_DATA;
            } else if (sourceResult.getResultCode() == MusicSource.SourceResult.CODE_NO_MORE_DATA) {
                mHasMoreData = false;
            }
        }

        // This runs for every result code, errors included, so the empty, error and loading views
        // always match the latest result.
        handleResultCodeForEmptyAndLoadingViews(sourceResult.getResultCode());
    }
}
