/*
 * Builds one recommendation grid from four paged feeds of a DeezerProvider: the track chart,
 * albums, playlists, and a track page shown as featured tracks. onCreate resolves the source from
 * the id in the arguments, registers a listener that posts results to a Handler, and applies the
 * first page of each feed. onDestroy unregisters that listener. Each populate method writes its
 * list into the shared RecommendationAdapter, records an offset and a has-more flag, and updates
 * the empty and loading views. onScroll uses those flags to fetch again for every feed that may
 * have more once the user nears the end of the grid.
 */
package com.renvoza.core.fragments.streaming.deezer;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.source.MusicSource;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters.streaming.RecommendationAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

import java.util.ArrayList;

/**
 * Fragment used to show a Tile View GridView with Deezer Rec list.
 */
public class DeezerRecommandationFragment extends ScrollingFragment {

    /**
     * newInstance always sets this key, and onCreate throws when it is missing.
     */
    private static final String ARG_MUSIC_SOURCE =
            "DeezerRecommandationFragment.Args.ARG_MUSIC_SOURCE";
    protected MusicSource mMusicSource;
    protected SourceListener mMusicSourceListener;
    /**
     * Each feed keeps the offset passed to its next fetch and a has-more flag. The flags start
     * true so a scroll near the end can fetch before any result has arrived.
     */
    protected int mTrackDataOffset;
    protected boolean mTrackHasMoreData = true;
    protected int mAlbumDataOffset;
    protected boolean mAlbumHasMoreData = true;
    protected int mPlaylistDataOffset;
    protected boolean mPlaylistHasMoreData = true;
    protected int mFlowDataOffset;
    protected boolean mFlowHasMoreData = true;
    protected RecommendationAdapter mAdapter;
    protected Handler mHandler;

    public DeezerRecommandationFragment() {
    }

    @NonNull
    public static DeezerRecommandationFragment newInstance(int musicSourceId) {
        // Passes no extra padding.
        return newInstance(musicSourceId, 0, 0);
    }

    @NonNull
    public static DeezerRecommandationFragment newInstance(int musicSourceId, int extraPaddingTop,
                                                           int extraPaddingSide) {
        DeezerRecommandationFragment fragment = new DeezerRecommandationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        // The extra padding values travel under ScrollingFragment's argument keys; onCreateView
        // applies them through extraPaddingTop and extraPaddingSide.
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each fetch returns null when the source is not a DeezerProvider, and the populate methods
     * ignore null.
     */
    private MusicSource.SourceResult<Track> fetchTrack() {
        if (mMusicSource instanceof DeezerProvider) {
            return ((DeezerProvider) mMusicSource).fetchTrackChart(mTrackDataOffset);
        }
        return null;
    }

    private MusicSource.SourceResult<Album> fetchAlbums() {
        if (mMusicSource instanceof DeezerProvider) {
            return ((DeezerProvider) mMusicSource).fetchAlbumsPage(mAlbumDataOffset);
        }
        return null;
    }

    private MusicSource.SourceResult<Playlist> fetchPlaylist() {
        if (mMusicSource instanceof DeezerProvider) {
            return ((DeezerProvider) mMusicSource).fetchPlaylistsPage(mPlaylistDataOffset);
        }
        return null;
    }

    /**
     * This feed uses fetchTracksPage, and its results end up in the adapter's featured tracks.
     */
    private MusicSource.SourceResult<Track> fetchFlow() {
        if (mMusicSource instanceof DeezerProvider) {
            return ((DeezerProvider) mMusicSource).fetchTracksPage(mFlowDataOffset);
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Handler is bound to the thread running onCreate, so listener callbacks hand adapter
        // updates to that thread whatever thread delivers them.
        mHandler = new Handler();

        Bundle args = getArguments();
        // A missing arguments bundle throws a NullPointerException here; a bundle without the key
        // throws the IllegalStateException below.
        if (args.containsKey(ARG_MUSIC_SOURCE)) {
            int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
            mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
            mMusicSourceListener = new SourceListener() {

                @Override
                public void onTracksLoaded(final MusicSource.SourceResult<Track> result) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            populateTrackAdapter(result);
                        }
                    });
                }

                @Override
                public void onAlbumsSynced(final MusicSource.SourceResult<Album> albums) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            populateAlbumAdapter(albums);
                        }
                    });
                }

                // Results from onTracksPlayed feed the featured-track list, while onTracksLoaded
                // feeds the chart list.
                @Override
                public void onTracksPlayed(final MusicSource.SourceResult<Track> result) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            populateFlowAdapter(result);
                        }
                    });
                }

                @Override
                public void onPlaylistsFetched(final MusicSource.SourceResult<Playlist> result) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            populatePlaylistAdapter(result);
                        }
                    });
                }
            };
        } else {
            throw new IllegalStateException(
                    "Missing arg, music source not found. Please use newInstance()");
        }

        // Registration and the first fetches happen only for a DeezerProvider; for any other
        // source mAdapter stays null and the grid gets no adapter.
        if (mMusicSource instanceof DeezerProvider) {
            mMusicSource.register(mMusicSourceListener);
            // The adapter is created before the populate calls because they write into it.
            mAdapter = new RecommendationAdapter(getActivity(), mMusicSource, new ArrayList<>());
            // A result returned by a fetch right away is applied now; a result delivered later
            // comes through the listener.
            populateTrackAdapter(fetchTrack());
            populateAlbumAdapter(fetchAlbums());
            populatePlaylistAdapter(fetchPlaylist());
            populateFlowAdapter(fetchFlow());
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deezer_recommandation, null, false);

        findEmptyViews(rootView, getString(R.string.empty_recommendations));
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        View emptyView = rootView.findViewById(R.id.empty_view);
        // The empty view is shown whenever the adapter has no items.
        mGridView.setEmptyView(emptyView);
        mGridView.setAdapter(mAdapter);
        // Side and top padding come from the arguments; the bottom padding is always zero.
        mGridView.setPadding(extraPaddingSide, extraPaddingTop, extraPaddingSide, 0);
        mGridView.setOnScrollListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate.
        mMusicSource.unregister(mMusicSourceListener);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        // Scroll state is forwarded to the scroll container only when one is set.
        if (mScrollContainer != null) {
            mScrollContainer.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The same near-end test guards all four feeds, so one scroll event can request up to four
        // pages. With 30 items and 10 visible, it fires once the last visible position reaches 20.
        if (mTrackHasMoreData && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateTrackAdapter(fetchTrack());
        }

        if (mAlbumHasMoreData && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateAlbumAdapter(fetchAlbums());
        }

        if (mPlaylistHasMoreData && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populatePlaylistAdapter(fetchPlaylist());
        }

        if (mFlowHasMoreData && totalItemCount >= visibleItemCount
                && view.getLastVisiblePosition() >= totalItemCount - visibleItemCount) {
            populateFlowAdapter(fetchFlow());
        }
    }

    /**
     * A page is applied only when the result is non-null, is not CODE_RANDOM_ERROR, and is
     * non-empty. The offset becomes this page's size, and has-more is whether the total differs
     * from it. Total 50 with 25 items gives offset 25 and more true; total 25 with 25 items gives
     * false. Any non-null result, even an error or an empty list, still updates the empty and
     * loading views.
     */
    private void populateTrackAdapter(MusicSource.SourceResult<Track> result) {
        if (result != null && result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR
                && result.getResultList().size() > 0) {

            mAdapter.setTracks(result.getResultList());
            mTrackDataOffset = result.getResultList().size();
            mTrackHasMoreData = result.getTotal() != result.getResultList().size();
        }
        if (result != null) {
            handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
        }
    }

    /**
     * Same rules as for tracks, applied to the album offset and flag through setAlbums.
     */
    private void populateAlbumAdapter(MusicSource.SourceResult<Album> result) {
        if (result != null && result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR
                && result.getResultList().size() > 0) {

            mAdapter.setAlbums(result.getResultList());
            mAlbumDataOffset = result.getResultList().size();
            mAlbumHasMoreData = result.getTotal() != result.getResultList().size();
        }
        if (result != null) {
            handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
        }
    }

    /**
     * Same rules as for tracks, applied to the playlist offset and flag through setPlaylists.
     */
    private void populatePlaylistAdapter(MusicSource.SourceResult<Playlist> result) {
        if (result != null && result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR
                && result.getResultList().size() > 0) {

            mAdapter.setPlaylists(result.getResultList());
            mPlaylistDataOffset = result.getResultList().size();
            mPlaylistHasMoreData = result.getTotal() != result.getResultList().size();
        }
        if (result != null) {
            handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
        }
    }

    /**
     * Same rules as for tracks, applied to the feed offset and flag through setFeaturedTracks.
     */
    private void populateFlowAdapter(MusicSource.SourceResult<Track> result) {
        if (result != null && result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR
                && result.getResultList().size() > 0) {

            mAdapter.setFeaturedTracks(result.getResultList());
            mFlowDataOffset = result.getResultList().size();
            mFlowHasMoreData = result.getTotal() != result.getResultList().size();
        }
        if (result != null) {
            handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
        }
    }
}
