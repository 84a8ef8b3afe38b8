/*
 * Shows a growing list of tracks for one user, fetched page by page from a music source chosen by
 * id. onCreate reads the arguments, resolves the source and builds a listener, and onCreateView
 * builds the adapter, list and QuickScroll before loading the first page. Every load goes through
 * fetchData, which registers the listener and asks the source for the user's track feed at
 * mDataOffset. Both the direct return value and later onTracksQueued callbacks go to
 * populateAdapter. populateAdapter treats each result list as cumulative and appends only the
 * items past the adapter's current count, while onScroll asks for more as the user nears the end.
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

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.MultiSelectionListener;

import java.util.ArrayList;

public class FavoritedTracksForUserFragment extends ScrollingFragment {

    /**
     * Starts empty in onCreateView and only grows; its count is the index from which
     * populateAdapter copies new tracks.
     */
    protected TrackLibraryAdapter mAdapter;
    protected MusicSource mMusicSource;
    /**
     * Offset for the next feed request, set to the full size of the last accepted result list
     * rather than incremented by one page.
     */
    protected int mDataOffset;
    /**
     * Gates scroll-triggered loading; it stays false until a result is accepted whose code is not
     * CODE_NO_MORE_DATA.
     */
    protected boolean mHasMoreData;
    protected SourceListener mMusicSourceListener;

    protected String mUserId;
    private static final String ARG_MUSIC_SOURCE = "FavoritedTracksForUserFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_USER = "FavoritedTracksForUserFragment.Args.ARG_USER";


    /**
     * Same as newInstanceExtraPadding with zero top and side padding.
     */
    public static FavoritedTracksForUserFragment newInstance(int musicSourceId, String userId){
        return newInstanceExtraPadding(musicSourceId, userId, 0, 0);
    }

    public static FavoritedTracksForUserFragment newInstanceExtraPadding(int musicSourceId, String userId, int paddingTop, int paddingSide){
        FavoritedTracksForUserFragment fragment = new FavoritedTracksForUserFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_USER, userId);
        // Padding is stored under ScrollingFragment-prefixed keys, not under this class's own
        // prefix.
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findEmptyViews(View rootView, String emptyText) {
        super.findEmptyViews(rootView, emptyText);
        // Retries from the current mDataOffset, so a reload after an error continues where paging
        // stopped.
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
        // Both the source id and the user id are required, so a fragment created without the
        // factory methods fails here.
        if (!args.containsKey(ARG_MUSIC_SOURCE) || !args.containsKey(ARG_USER)){
            throw new IllegalStateException("Missing arg, music source not found. Please use newInstance()");
        }

        mUserId = args.getString(ARG_USER);
        int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);

        // fetchData casts this to SoundcloudSource, so the id must resolve to one or the first
        // load throws ClassCastException.
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

        mMusicSourceListener = new SourceListener(){
            @Override
            public void onTracksQueued(MusicSource.SourceResult<Track> sourceTracksResult) {
                super.onTracksQueued(sourceTracksResult);
                // Results delivered later by the source take the same path as the direct return of
                // fetchData; the listener stays registered until onDestroyView.
                populateAdapter(sourceTracksResult);

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scroll_list_advert, container, false);
        findEmptyViews(root, getString(R.string.no_offline_songs_title));
        //Adapter
        mAdapter = new TrackLibraryAdapter(getActivity(),
                new ArrayList<Track>(), (MultiSelectionListener)getParentFragment());

        //list view and layout
        View emptyView = root.findViewById(R.id.ll_listview_empty);
        mListView = (ListView)root.findViewById(R.id.list);
        mQuickScroll = (QuickScroll)root.findViewById(R.id.quickscroll);
        mListContainer = root.findViewById(R.id.library_layout_list_container);
        mListView.setEmptyView(emptyView);

        // Built-in fast scroll and the scrollbar are turned off, so QuickScroll is the only scroll
        // indicator.
        mListView.setFastScrollEnabled(false);
        mListView.setFastScrollAlwaysVisible(false);
        mListView.setVerticalScrollBarEnabled(false);

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop, mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter,
                1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.blue_one), getResources().getColor(R.color.grey_two), getResources()
                .getColor(R.color.quickscroll_text));

        // Paging state restarts with each new view because the adapter above is new and empty; the
        // footer is added before the first load.
        mHasMoreData = false;
        mDataOffset = 0;
        handleFooter(FOOTER_ADD);
        populateAdapter(fetchData());

        return root;
    }

    @Override
    public void onDestroyView() {
        // Stops onTracksQueued from updating this fragment once its view is destroyed.
        mMusicSource.unregister(mMusicSourceListener);
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Loads more when the last visible row reaches the final screenful: with 30 items and 10
        // visible, a last visible position of 20 or more triggers. Requiring more items than fit
        // on screen keeps a short list from loading on every scroll callback.
        if (mHasMoreData && totalItemCount > visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateAdapter(fetchData());
        }
        // QuickScroll follows the list position through this forwarded call.
        mQuickScroll.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Section headers are on only while the list is at rest, and the refresh redraws them;
        // during scrolling they are switched off without a refresh.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
    }

    /**
     * A CODE_RANDOM_ERROR result, or one no longer than what the adapter holds, adds nothing, but
     * its code still updates the empty and loading views. Example: with 20 tracks shown and a
     * result of 35, tracks 20 to 34 are appended and mDataOffset becomes 35.
     */
    protected void populateAdapter(MusicSource.SourceResult<Track> result) {
        int resultListSize = result.getResultList().size();
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR && resultListSize > mAdapter.getCount()) {
            mAdapter.addTracks(result.getResultList().subList(mAdapter.getCount(),
                    result.getResultList().size()));
            mAdapter.notifyDataSetChanged();
            mDataOffset = resultListSize;
            mHasMoreData = (result.getResultCode() != MusicSource.SourceResult.CODE_NO_MORE_DATA);
        }
        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }

    private MusicSource.SourceResult<Track> fetchData(){
        // The listener is registered before the request so that a result delivered through
        // onTracksQueued can reach populateAdapter.
        mMusicSource.register(mMusicSourceListener);
        return ((SoundcloudSource)mMusicSource).getUserTrackFeed(mUserId, mDataOffset);
    }
}
