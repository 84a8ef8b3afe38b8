/*
 * Shows a paged list of playlists from a music source chosen by id, and loads them only when that
 * source is an OfflineSource. onCreate resolves the source and builds a listener, and onCreateView
 * builds the adapter, list and QuickScroll before starting the first load. fetchData shows the
 * loading footer, registers the listener and asks the source for its offline playlists at
 * mDataOffset. Its direct result and any later onPlaylistsReady callback both go to
 * populateAdapter. The listener unregisters itself after each callback, so it is active from a
 * fetch until the next delivered result.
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

public class PlaylistForMeFragment extends ScrollingFragment {

    protected MusicSource mMusicSource;
    private static final String ARG_MUSIC_SOURCE = "PlaylistForUserFragment.Args.ARG_MUSIC_SOURCE";
    protected PlaylistLibraryAdapter mAdapter;
    /**
     * Offset for the next request, set to the full size of the last accepted result list.
     */
    protected int mDataOffset = 0;
    /**
     * Gates scroll-triggered loading; populateAdapter sets it from each accepted result and clears
     * it on CODE_NO_MORE_DATA.
     */
    protected boolean mHasMoreData;
    protected SourceListener mMusicSourceListener;

    /**
     * Shorthand for the three-argument factory with zero top and side padding.
     */
    public static PlaylistForMeFragment newInstance(int musicSourceId) {
        return PlaylistForMeFragment.newInstance(musicSourceId, 0, 0);
    }

    public static PlaylistForMeFragment newInstance(int musicSourceId, int paddingTop, int paddingSide) {
        PlaylistForMeFragment fragment = new PlaylistForMeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void findEmptyViews(View rootView, String emptyText) {
        super.findEmptyViews(rootView, emptyText);
        // Retries from the current mDataOffset; fetchData casts to OfflineSource, so this also
        // needs that kind of source.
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

        // The source id is required, so a fragment created without newInstance fails here.
        if (!args.containsKey(ARG_MUSIC_SOURCE)){
            throw new IllegalStateException("Missing arg, music source not found. Please use newInstance()");
        }

        int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);

        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

        mMusicSourceListener = new SourceListener(){
            @Override
            public void onPlaylistsReady(MusicSource.SourceResult<Playlist> sourceLibraryResult) {
                // The listener removes itself after handling a result, and fetchData registers it
                // again for each load.
                populateAdapter(sourceLibraryResult);
                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is given the application context rather than the activity.
        Context context = getActivity().getApplicationContext();

        View root = inflater.inflate(R.layout.fragment_scroll_list_advert, container, false);
        findEmptyViews(root, getString(R.string.title_playlist));
        //Adapter
        mAdapter = new PlaylistLibraryAdapter(context, mMusicSource);

        //list view and layout
        View emptyView = root.findViewById(R.id.ll_listview_empty);
        mListView = (ListView)root.findViewById(R.id.list);
        mQuickScroll = (QuickScroll)root.findViewById(R.id.quickscroll);
        mListContainer = root.findViewById(R.id.library_layout_list_container);
        mListView.setEmptyView(emptyView);

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop, mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(3, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.blue_one), getResources()
                .getColor(R.color.grey_two), getResources().getColor(R.color.quickscroll_text));
        mQuickScroll.setIndicatorColor(getResources().getColor(R.color.orange_one),getResources().getColor(R.color.orange_one), getResources().getColor(R.color.orange_two));
        // Paging state restarts with each view because the adapter is new and empty; the footer is
        // added before any load.
        mHasMoreData = false;
        mDataOffset = 0;
        handleFooter(FOOTER_ADD);

        // Only an OfflineSource is loaded here, because fetchData casts to it; for any other
        // source no load starts, and with mHasMoreData false none starts from scrolling either.
        if(mMusicSource instanceof OfflineSource) {
            populateAdapter(fetchData());
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Guards against a source id that resolved to no source.
        if (mMusicSource != null) {
            mMusicSource.unregister(mMusicSourceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Uses >= rather than >, so a list that exactly fills the screen also asks for more: with
        // 10 items and 10 visible, the last visible position is compared against 0 and the check
        // passes.
        if (mHasMoreData && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateAdapter(fetchData());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Sections show only at rest, and the refresh redraws them.
        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
    }

    protected void populateAdapter(MusicSource.SourceResult<Playlist> result) {
        // CODE_RANDOM_ERROR leaves the items and paging state untouched; only the empty and
        // loading views react.
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            List<Playlist> playlistList = result.getResultList();
            int playlistListSize = playlistList.size();
            // Each result list is cumulative: with 15 shown and a result of 25, items 15 to 24 are
            // appended and mDataOffset becomes 25.
            if (playlistListSize > mAdapter.getCount()) {
                mAdapter.addPlaylists(playlistList.subList(mAdapter.getCount(),
                        playlistList.size()));
                mAdapter.notifyDataSetChanged();
                mDataOffset = playlistListSize;
                mHasMoreData = (result.getResultCode() != MusicSource.SourceResult.CODE_NO_MORE_DATA);
            } else if (result.getResultCode() == MusicSource.SourceResult.CODE_NO_MORE_DATA) {
                mHasMoreData = false;
            }
        }
        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }

    private MusicSource.SourceResult<Playlist> fetchData(){
        // The footer is shown for every load, including the first.
        handleFooter(FOOTER_DISPLAY);
        mMusicSource.register(mMusicSourceListener);
        return ((OfflineSource)mMusicSource).getOfflinePlaylists(mDataOffset);
    }
}
