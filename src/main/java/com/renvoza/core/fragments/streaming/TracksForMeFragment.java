/*
 * Shows the downloaded tracks of one music source in a paged list with a quick-scroll bar.
 * onCreate resolves the source from the id stored by newInstance and builds a listener that
 * removes itself after one sorted result. onCreateView builds the adapter and views, then loads
 * the first page only when the source is an OfflineSource. Each later load goes through fetchData,
 * which shows the footer, registers the listener and returns the current result. populateAdapter
 * then appends only the tracks past the adapter's count, and mDataOffset and mHasMoreData carry
 * the paging state between populateAdapter and onScroll.
 */
package com.renvoza.core.fragments.streaming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.source.MusicSource;
import app.source.SourceListener;
import app.source.download.OfflineSource;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.MultiSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class TracksForMeFragment extends ScrollingFragment {

    private static final String ARG_MUSIC_SOURCE = "TracksForMeFragment.Args.ARG_MUSIC_SOURCE";

    protected TrackLibraryAdapter mAdapter;

    /**
     * Track count of the last result that grew the list, passed to getDownloadedTracks as the
     * paging offset.
     */
    protected int mDataOffset;

    /**
     * Set only by populateAdapter when the list grows and the code is not CODE_NO_MORE_DATA, and
     * cleared by onScroll before each fetch.
     */
    protected boolean mHasMoreData;

    protected MusicSource mMusicSource;

    protected SourceListener mMusicSourceListener;

    public static TracksForMeFragment newInstance(int musicSourceId) {
        TracksForMeFragment fragment = new TracksForMeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Besides the source id, stores top and side padding under ScrollingFragment argument keys.
     */
    public static TracksForMeFragment newInstance(int musicSourceId, int extraPaddingTop,
            int extraPaddingSide) {
        TracksForMeFragment fragment = new TracksForMeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findEmptyViews(View parent, String reloadText) {
        super.findEmptyViews(parent, reloadText);
        // Reload fetches again from the current mDataOffset rather than from zero, so tracks
        // already shown are kept.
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
        // A fragment built without newInstance has no source id, so creation fails here at once.
        if(!args.containsKey(ARG_MUSIC_SOURCE)) {
            throw new IllegalStateException(
                "Missing arg, music source not found. Please use newInstance()");
        } else {
            int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
            mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

            // Handles one sorted result, feeding it to populateAdapter and then unregistering, so
            // fetchData must register it again for each load.
            mMusicSourceListener = new SourceListener() {
                @Override
                public void onTracksSorted(MusicSource.SourceResult<Track> tracks) {
                    populateAdapter(tracks);
                    mMusicSource.unregister(mMusicSourceListener);
                }
            };
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.streaming_track_list, container, false);
        findEmptyViews(view, getString(R.string.bs_streaming_list_empty));

        // A parent fragment that does not implement MultiSelectionListener makes this cast throw
        // ClassCastException.
        mAdapter = new TrackLibraryAdapter(getActivity(),
            new ArrayList<Track>(),
            (MultiSelectionListener) getParentFragment());

        View empty = view.findViewById(R.id.streaming_listview_empty);
        mListView = (ListView) view.findViewById(R.id.streaming_listview_library);
        mQuickScroll = (QuickScroll) view.findViewById(R.id.streaming_alpha_scroll);
        mListContainer = view.findViewById(R.id.streaming_list_container);

        mListView.setEmptyView(empty);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mListView.setPadding(mListView.getPaddingLeft(),
            extraPaddingTop,
            mListView.getPaddingRight(),
            mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);
        // Visible color
        // Invisible color
        // Background color
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.bs_streaming_quick_scroll_visible),
            getResources().getColor(R.color.bs_streaming_quick_scroll_invisible),
            getResources().getColor(R.color.bs_streaming_quick_scroll_background));

        // Paging restarts at zero whenever the view is rebuilt, to match the new empty adapter.
        mHasMoreData = false;
        mDataOffset = 0;
        handleFooter(FOOTER_ADD);

        // Only an OfflineSource gets a first page here; for other sources nothing loads when the
        // view is created.
        if (mMusicSource instanceof OfflineSource) {
            populateAdapter(fetchData());
        }
        return view;
    }

    /**
     * The result list is treated as cumulative, so only the tail past the adapter's count is
     * added. With 20 tracks shown and a result of 35, items 20 to 34 are appended and mDataOffset
     * becomes 35. An error result, or one no longer than the list, changes nothing, yet its code
     * still reaches handleResultCodeForEmptyAndLoadingViews.
     */
    protected void populateAdapter(MusicSource.SourceResult<Track> result) {
        int resultCode = result.getResultCode();
        if (resultCode != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            List<Track> trackList = result.getResultList();
            int trackCount = trackList.size();
            if (trackCount > mAdapter.getCount()) {
                mAdapter.addTracks(trackList.subList(mAdapter.getCount(), trackCount));
                mAdapter.notifyDataSetChanged();
                mDataOffset = trackCount;
                mHasMoreData = resultCode != MusicSource.SourceResult.CODE_NO_MORE_DATA;
            }
        }

        handleResultCodeForEmptyAndLoadingViews(resultCode);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Fires when the last visible row reaches the end, for example first row 30 plus 10
        // visible against 40 total. mHasMoreData is cleared first so the many onScroll calls
        // before the result arrives start no second fetch.
        if (mHasMoreData && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mHasMoreData = false;
            populateAdapter(fetchData());
        }
    }

    /**
     * The caller handles the value returned now, while the registered listener passes a later
     * sorted result to populateAdapter.
     */
    private MusicSource.SourceResult<Track> fetchData() {
        handleFooter(FOOTER_DISPLAY);
        mMusicSource.register(mMusicSourceListener);
        return ((OfflineSource) mMusicSource).getDownloadedTracks(mDataOffset);
    }
}
