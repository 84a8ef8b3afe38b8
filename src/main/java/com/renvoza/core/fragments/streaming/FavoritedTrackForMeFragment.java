/*
 * Lists favorited offline tracks for one music source, growing the list as the user scrolls.
 * onCreate resolves the source from the arguments and builds a one-shot listener for
 * onTracksDownloaded. onCreateView builds the views and resets the paging state, and for an
 * OfflineSource it requests the first page through fetchData, which registers the listener. Unlike
 * the album and artist lists, populateAdapter appends only the tracks beyond those already shown.
 * More data is then assumed until the source reports CODE_NO_MORE_DATA. Row selection goes to the
 * parent fragment, which must be a MultiSelectionListener.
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
import app.source.MusicSource.SourceResult;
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

public class FavoritedTrackForMeFragment extends ScrollingFragment {

    protected TrackLibraryAdapter mAdapter;
    /**
     * Reset to false in onCreateView and set only by populateAdapter; onScroll fetches only while
     * it is true.
     */
    protected boolean mHasMoreData;
    /**
     * The offset passed to getOfflineTrackList, set to the full size of the last result list.
     */
    protected int mDataOffset;
    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;
    private static final String ARG_MUSIC_SOURCE =
            "FavoritedTrackForMeFragment.Args.ARG_MUSIC_SOURCE";

    public static FavoritedTrackForMeFragment newInstance(int musicSourceId) {
        FavoritedTrackForMeFragment fragment = new FavoritedTrackForMeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        fragment.setArguments(args);

        return fragment;
    }

    public static FavoritedTrackForMeFragment newInstance(int musicSourceId, int extraPaddingTop,
            int extraPaddingSide) {
        FavoritedTrackForMeFragment fragment = new FavoritedTrackForMeFragment();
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
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload requests tracks again from the current offset.
                populateAdapter(fetchData());
            }
        });
    }

    /**
     * Shows the footer and registers the listener before requesting tracks at mDataOffset; the
     * cast assumes an OfflineSource.
     */
    private SourceResult<Track> fetchData() {
        handleFooter(FOOTER_DISPLAY);
        mMusicSource.register(mMusicSourceListener);
        return ((OfflineSource) mMusicSource).getOfflineTrackList(mDataOffset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments.containsKey(ARG_MUSIC_SOURCE)) {
            int musicSourceId = arguments.getInt(ARG_MUSIC_SOURCE);
            mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
        } else {
            // Without the source key the fragment was not built by newInstance, so creation fails
            // here.
            throw new IllegalStateException("Missing arg, music source not found. "
                    + "Please use newInstance()");
        }

        // After one onTracksDownloaded the listener unregisters itself; fetchData registers it
        // again on each request.
        mMusicSourceListener = new SourceListener() {

            @Override
            public void onTracksDownloaded(SourceResult<Track> result) {
                populateAdapter(result);
                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        findEmptyViews(rootView, getString(R.string.z0));
        // The adapter starts empty, and populateAdapter fills it by appending; the parent fragment
        // cast fails if the parent is not a MultiSelectionListener.
        mAdapter = new TrackLibraryAdapter(getActivity(), new ArrayList<Track>(),
                (MultiSelectionListener) getParentFragment());
        View emptyView = rootView.findViewById(R.id.d2);
        mListView = (ListView) rootView.findViewById(R.id.r2);
        mQuickScroll = (QuickScroll) rootView.findViewById(R.id.s2);
        mListContainer = rootView.findViewById(R.id.q2);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        // Sets an event listener for the scrolling of this list.
        mListView.setOnScrollListener(this);
        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop,
                mListView.getPaddingRight(), mListView.getPaddingBottom());

        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);

        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.v),
                getResources().getColor(R.color.c),
                getResources().getColor(R.color.G));

        // Paging state is reset each time the view is built, so a recreated view starts again from
        // offset zero.
        mHasMoreData = false;
        mDataOffset = 0;
        handleFooter(FOOTER_ADD);

        // Unlike the album and artist lists, the listener is registered only inside fetchData.
        if (mMusicSource instanceof OfflineSource) {
            populateAdapter(fetchData());
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters under the same OfflineSource check as the fetch.
        if (mMusicSource instanceof OfflineSource) {
            mMusicSource.unregister(mMusicSourceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        // Example: 30 items with 10 visible start a fetch when the last visible position reaches
        // 20; lists shorter than a screen never trigger one.
        if (mHasMoreData && totalItemCount >= visibleItemCount
                && absListView.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateAdapter(fetchData());
        }
    }

    /**
     * Errors leave the adapter and paging state alone, but the empty and loading views are still
     * updated for every result code.
     */
    protected void populateAdapter(SourceResult<Track> result) {
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            List<Track> tracksResult = result.getResultList();
            int numberOfTracks = tracksResult.size();

            // Only the tail beyond the adapter's current count is added. Example: 80 tracks in the
            // result with 50 shown adds items 50 to 79 and sets the offset to 80.
            if (numberOfTracks > mAdapter.getCount()) {
                mAdapter.addTracks(tracksResult
                        .subList(mAdapter.getCount(), numberOfTracks));
                mAdapter.notifyDataSetChanged();

                mDataOffset = numberOfTracks;
                // More data is assumed unless the source says CODE_NO_MORE_DATA.
                mHasMoreData = result.getResultCode() != MusicSource.SourceResult.CODE_NO_MORE_DATA;
            } else if (numberOfTracks > 0) {
                mHasMoreData = false;
            }
        }
        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }
}
