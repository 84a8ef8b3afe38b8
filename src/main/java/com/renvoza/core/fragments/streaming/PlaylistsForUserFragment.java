/*
 * Shows a paged list of playlists for a user id, searched from an OfflineSource chosen by id.
 * onCreate reads both arguments, resolves the source and builds a listener, and onCreateView
 * builds the adapter, list and QuickScroll before always starting the first load. fetchData shows
 * the loading footer, registers the listener and searches the source's offline playlists for
 * mUserId at mDataOffset. The direct result and any later onPlaylistsSynced callback both go to
 * populateAdapter. populateAdapter appends only the part of each cumulative result beyond the
 * adapter's count, and onScroll asks for more near the end while mHasMoreData holds.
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
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.PlaylistLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

import java.util.List;

public class PlaylistsForUserFragment extends ScrollingFragment {
    /**
     * Recreated empty in onCreateView; its count marks where the next result is sliced.
     */
    protected PlaylistLibraryAdapter mAdapter;
    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;
    /**
     * Offset for the next search, set to the full size of the last accepted result list.
     */
    protected int mDataOffset;
    /**
     * Gates scroll loading; it becomes true after an accepted result unless that result's code is
     * CODE_NO_MORE_DATA.
     */
    protected boolean mHasMoreData;

    protected String mUserId;
    private static final String ARG_MUSIC_SOURCE = "PlaylistsForUserFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_USER = "PlaylistsForUserFragment.Args.ARG_USER";

    /**
     * Same as newInstanceExtraPadding with zero padding.
     */
    public static PlaylistsForUserFragment newInstance(int musicSourceId, String userId){
        return newInstanceExtraPadding(musicSourceId, userId, 0, 0);
    }


    public static PlaylistsForUserFragment newInstanceExtraPadding(int musicSourceId, String userId, int paddingTop, int paddingSide){
        PlaylistsForUserFragment fragment = new PlaylistsForUserFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_USER, userId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findEmptyViews(View rootView, String emptyText) {
        super.findEmptyViews(rootView, emptyText);
        // Retries from the current mDataOffset.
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
        // Both the source id and the user id must be present.
        if (!args.containsKey(ARG_MUSIC_SOURCE) || !args.containsKey(ARG_USER)){
            throw new IllegalStateException("Missing arg, music source not found. Please use newInstance()");
        }

        mUserId = args.getString(ARG_USER);
        int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);

        // fetchData casts this to OfflineSource, so the id must resolve to one or onCreateView
        // throws at the first load.
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

        mMusicSourceListener = new SourceListener(){
            @Override
            public void onPlaylistsSynced(MusicSource.SourceResult<Playlist> sourceLibraryResult) {
                // Results arriving later take the same path as direct ones; the listener stays
                // registered until onDestroyView.
                populateAdapter(sourceLibraryResult);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scroll_list_playlists, container, false);
        findEmptyViews(root, getString(R.string.no_playlist));
        //Adapter
        mAdapter = new PlaylistLibraryAdapter(getActivity().getApplicationContext(), mMusicSource);

        //list view and layout
        View emptyView = root.findViewById(R.id.ll_listview_empty);
        mListView = (ListView)root.findViewById(R.id.list);
        mQuickScroll = (QuickScroll)root.findViewById(R.id.quickscroll);
        mListContainer = root.findViewById(R.id.library_layout_list_container);
        mListView.setEmptyView(emptyView);

        // Built-in fast scroll and the scrollbar are off, so only QuickScroll shows the position.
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
        // Colors are resolved through the QuickScroll's own context.
        Context context = mQuickScroll.getContext();
        mQuickScroll.setHandlebarColor(ContextCompat.getColor(context, R.color.blue_one),
                ContextCompat.getColor(context, R.color.grey_two),
                ContextCompat.getColor(context, R.color.quickscroll_text));

        // Paging restarts with each view because the adapter is new and empty; the footer is added
        // before the first load.
        mHasMoreData = false;
        mDataOffset = 0;
        handleFooter(FOOTER_ADD);

        populateAdapter(fetchData());

        return root;
    }

    @Override
    public void onDestroyView() {
        // Stops onPlaylistsSynced from updating this fragment after its view is destroyed.
        mMusicSource.unregister(mMusicSourceListener);
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // With 30 items and 10 visible, a last visible position of 20 or more loads the next page;
        // a list that fits on one screen never triggers.
        if (mHasMoreData && totalItemCount > visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateAdapter(fetchData());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
        // The state change is also passed on to mScrollContainer after the sections update.
        mScrollContainer.onScrollStateChanged(view, scrollState);
    }

    protected void populateAdapter(MusicSource.SourceResult<Playlist> result) {
        List<Playlist> playlistList = result.getResultList();
        int playlistListSize = playlistList.size();
        // A CODE_RANDOM_ERROR result, or one no longer than the adapter holds, adds nothing, but
        // its code still drives the empty and loading views. Example: with 12 shown and 20
        // returned, items 12 to 19 are appended and mDataOffset is set to 20.
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR && playlistListSize > mAdapter.getCount()) {
            mAdapter.addPlaylists(playlistList.subList(mAdapter.getCount(),
                    playlistListSize));
            mAdapter.notifyDataSetChanged();
            mDataOffset = playlistListSize;
            mHasMoreData = (result.getResultCode() != MusicSource.SourceResult.CODE_NO_MORE_DATA);
        }
        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }

    private MusicSource.SourceResult<Playlist> fetchData(){
        // The footer is shown first, then the listener is registered before the search so that a
        // later onPlaylistsSynced callback is received.
        handleFooter(FOOTER_DISPLAY);
        mMusicSource.register(mMusicSourceListener);
        return ((OfflineSource)mMusicSource).searchOfflinePlaylists(mUserId, mDataOffset);
    }
}
