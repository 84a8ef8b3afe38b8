/*
 * Shows one user's offline tracks from a music source in a paged list with a quick-scroll bar
 * whose section headers appear only while the list is idle. onCreate reads the source id and user
 * id stored by newInstanceExtraPadding and builds a sync listener. onCreateView builds the adapter
 * and views and always requests the first page. fetchData registers that listener and returns the
 * current result, populateAdapter appends only tracks past the adapter's count, and onScroll calls
 * fetchData near the end while mHasMoreData is true. onDestroyView unregisters the listener.
 */
package com.renvoza.core.fragments.streaming;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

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

public class TracksForUserFragment extends ScrollingFragment {

    private static final String ARG_MUSIC_SOURCE = "TracksForUserFragment.Args.ARG_MUSIC_SOURCE";

    private static final String ARG_USER = "TracksForUserFragment.Args.ARG_USER";

    protected TrackLibraryAdapter mAdapter;

    /**
     * Track count of the last result that grew the list, used as the offset for
     * getOfflineTracksFor.
     */
    protected int mDataOffset;

    /**
     * Never cleared by onScroll; it becomes false only when a growing result carries
     * CODE_NO_MORE_DATA or when the view is rebuilt.
     */
    protected boolean mHasMoreData;

    protected String mUserId;

    protected MusicSource mMusicSource;

    protected SourceListener mMusicSourceListener;

    /**
     * Delegates with zero extra padding, so both factories write the same four argument keys.
     */
    public static TracksForUserFragment newInstance(int musicSourceId, String userId) {
        return newInstanceExtraPadding(musicSourceId, userId, 0, 0);
    }

    public static TracksForUserFragment newInstanceExtraPadding(int musicSourceId, String userId, int extraPaddingTop, int extraPaddingSide) {
        TracksForUserFragment fragment = new TracksForUserFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_USER, userId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void findEmptyViews(View parent, String reloadText) {
        super.findEmptyViews(parent, reloadText);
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
        // Both the source id and the user id are required, so a fragment made without a factory
        // fails here.
        if(!args.containsKey(ARG_MUSIC_SOURCE) || !args.containsKey(ARG_USER)) {
            throw new IllegalStateException("Missing arg, music source not found. Please use newInstance()");
        } else {
            mUserId = args.getString(ARG_USER);

            int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
            mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

            // This listener stays registered until the view is destroyed, so every sync result
            // goes to populateAdapter, which skips tracks already shown.
            mMusicSourceListener = new SourceListener() {
                @Override
                public void onTracksSynced(MusicSource.SourceResult<Track> result) {
                    super.onTracksSynced(result);
                    populateAdapter(result);
                }
            };
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.streaming_track_list, container, false);
        findEmptyViews(view, getString(R.string.bs_streaming_list_empty));

        // A parent fragment that does not implement MultiSelectionListener makes this cast throw.
        mAdapter = new TrackLibraryAdapter(getActivity(),
            new ArrayList<Track>(), (MultiSelectionListener) getParentFragment());

        View empty = view.findViewById(R.id.streaming_listview_empty);
        mListView = (ListView) view.findViewById(R.id.streaming_listview_library);
        mQuickScroll = (QuickScroll) view.findViewById(R.id.streaming_alpha_scroll);
        mListContainer = view.findViewById(R.id.streaming_list_container);

        mListView.setEmptyView(empty);
        // Platform fast scroll and the scrollbar are turned off, leaving QuickScroll as the list's
        // only scroll control.
        mListView.setFastScrollEnabled(false);
        mListView.setFastScrollAlwaysVisible(false);
        mListView.setVerticalScrollBarEnabled(false);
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
        Context context = mQuickScroll.getContext();
        mQuickScroll.setHandlebarColor(ContextCompat.getColor(context, R.color.bs_streaming_quick_scroll_visible),
            ContextCompat.getColor(context, R.color.bs_streaming_quick_scroll_invisible),
            ContextCompat.getColor(context, R.color.bs_streaming_quick_scroll_background));

        mHasMoreData = false;
        mDataOffset = 0;
        handleFooter(FOOTER_ADD);

        // Unlike the downloads list, the first page is requested for any source as soon as the
        // view exists.
        populateAdapter(fetchData());

        return view;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        // Loads when the list is longer than one screen and the last visible row is within a
        // screen of the end. With 50 items and 10 visible, it fires once the last visible position
        // reaches 40. Lists that fit on one screen never page from scrolling. mHasMoreData stays
        // true here, so each qualifying callback fetches again and populateAdapter drops the rows
        // already shown.
        if (mHasMoreData
            && totalItemCount > visibleItemCount
            && absListView.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateAdapter(fetchData());
        }
    }

    /**
     * Section headers are enabled only while idle, and the idle branch refreshes the adapter so
     * they redraw. The state is then handed to mScrollContainer in place of the superclass
     * handler.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
        mScrollContainer.onScrollStateChanged(view, scrollState);
    }

    /**
     * Treats the result list as cumulative: with 30 tracks shown and a result of 45, items 30 to
     * 44 are appended and mDataOffset becomes 45. Error, empty and no-longer results leave the
     * adapter and paging state unchanged, but their code always reaches
     * handleResultCodeForEmptyAndLoadingViews.
     */
    protected void populateAdapter(MusicSource.SourceResult<Track> result) {
        List<Track> trackList = result.getResultList();
        int trackCount = trackList.size();
        int resultCode = result.getResultCode();
        if (resultCode != MusicSource.SourceResult.CODE_RANDOM_ERROR && trackCount != 0 && trackCount > mAdapter.getCount()) {
            mAdapter.addTracks(trackList.subList(mAdapter.getCount(), trackCount));
            mAdapter.notifyDataSetChanged();
            mDataOffset = trackCount;
            mHasMoreData = resultCode != MusicSource.SourceResult.CODE_NO_MORE_DATA;
        }

        handleResultCodeForEmptyAndLoadingViews(resultCode);
    }

    /**
     * Runs for each load while the listener stays registered, so register can receive the same
     * listener more than once. The caller handles the returned result, while later sync results
     * arrive through onTracksSynced.
     */
    private MusicSource.SourceResult<Track> fetchData() {
        handleFooter(FOOTER_DISPLAY);
        mMusicSource.register(mMusicSourceListener);
        return ((OfflineSource) mMusicSource).getOfflineTracksFor(mUserId, mDataOffset);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops sync callbacks into populateAdapter once the views are
        // being torn down.
        mMusicSource.unregister(mMusicSourceListener);
        super.onDestroyView();
    }
}
