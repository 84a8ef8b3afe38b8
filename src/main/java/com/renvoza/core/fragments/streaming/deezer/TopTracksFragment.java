package com.renvoza.core.fragments.streaming.deezer;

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
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.TrackLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;
import com.renvoza.core.listeners.MultiSelectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} that displays the top tracks.
 */
public class TopTracksFragment extends ScrollingFragment implements AbsListView.OnScrollListener {

    private static final String ARG_MUSIC_SOURCE = "TopTracksFragment.Args.ARG_MUSIC_SOURCE";
    /**
     * This key is private; newInstanceExtraPadding writes it and onCreate requires it.
     */
    private static final String ARG_GENRE_ID = "TopPlaylistsFragment.ARG_GENRE_ID";

    protected MusicSource mMusicSource;
    protected String mGenreId;
    protected SourceListener mMusicSourceListener;

    protected TrackLibraryAdapter mAdapter;
    /**
     * Holds the size of the last result list that was applied, and is passed as the offset to
     * fetchTracksOfGenre.
     */
    protected int mDataOffset;
    /**
     * Stays false until an applied result reports a total that differs from the size of its list.
     */
    protected boolean mHasMoreData;

    /**
     * Fetches the data according to the current offset.
     *
     * @return The result of fetching the data.
     */
    private MusicSource.SourceResult<Track> fetchData() {
        // The cast only holds for a DeezerProvider source; onCreateView makes this call only after
        // an instanceof check.
        return ((DeezerProvider) mMusicSource).fetchTracksOfGenre(mGenreId, mDataOffset);
    }

    /**
     * Creates a new fragment instance.
     *
     * @param musicSourceId The id of the music source.
     * @param genreId The id of the genre used to fetch the data.
     *
     * @return The new instance of fragment.
     */
    public static TopTracksFragment newInstance(int musicSourceId, String genreId) {
        // A padding of zero leaves the list's own padding unchanged.
        return newInstanceExtraPadding(musicSourceId, genreId, 0, 0);
    }

    /**
     * Creates a new fragment instance with the option to add an extra padding to the list at the
     * top and sides.
     *
     * @param musicSourceId The id of the music source.
     * @param genreId The id of the genre used to fetch the data.
     * @param extraPaddingTop The desired extra padding to the top of the list.
     * @param extraPaddingSide The desired extra padding to the side of the list.
     *
     * @return The new instance of fragment.
     */
    public static TopTracksFragment newInstanceExtraPadding(
        int musicSourceId,
        String genreId,
        int extraPaddingTop,
        int extraPaddingSide) {

        TopTracksFragment fragment = new TopTracksFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_GENRE_ID, genreId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", extraPaddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", extraPaddingSide);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void findEmptyViews(View parentView, String emptyString) {
        super.findEmptyViews(parentView, emptyString);
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload fetches from the current mDataOffset, so tracks that are already listed
                // are kept and the fetch continues after them. The listener removes itself after
                // each callback, so it is registered again before the fetch.
                mMusicSource.unregister(mMusicSourceListener);
                mMusicSource.register(mMusicSourceListener);
                populateAdapter(fetchData());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get fragment arguments
        Bundle arguments = getArguments();

        // mandatory parameter
        if (!arguments.containsKey(ARG_MUSIC_SOURCE)
            || !arguments.containsKey(ARG_GENRE_ID)) {
            // Without a source and a genre id there is nothing to fetch, so a fragment created
            // without newInstance fails here.
            throw new IllegalStateException(
                "Missing arg, music source or genre Id not found. " + "Please use newInstance()");
        }

        mGenreId = arguments.getString(ARG_GENRE_ID);

        // get music source.
        int musicSourceId = arguments.getInt(ARG_MUSIC_SOURCE);
        // The source can be any MusicSource; onCreateView loads data only when it is a
        // DeezerProvider.
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);

        // create listener.
        mMusicSourceListener = new SourceListener() {
            @Override
            public void onTracksMoved(MusicSource.SourceResult<Track> result) {
                // The listener removes itself after the first callback, so each registration
                // applies only one asynchronous result.
                populateAdapter(result);
                // unregister from source listener.
                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.k_library_fragment_tracks, container, false);

        // This runs before the first fetch so the reload listener is attached before any result is
        // handled.
        findEmptyViews(rootView, getString(R.string.library_loading_tracks_list_error_txt_ft));

        // The host activity must implement MultiSelectionListener, or this cast throws. The
        // adapter starts empty, which is what the offset reset below relies on.
        mAdapter = new TrackLibraryAdapter(getActivity(), new ArrayList<Track>(),
            (MultiSelectionListener)getActivity());

        View emptyView = rootView.findViewById(R.id.library_music_empty_holder);
        mListView = (ListView)rootView.findViewById(R.id.library_music_list);
        mQuickScroll = (QuickScroll)rootView.findViewById(R.id.library_quickscroll);
        mListContainer = rootView.findViewById(R.id.library_music_list_container);

        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop,
            mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);

        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.k_quickscroll_holo_blue_light),
            getResources().getColor(R.color.k_quickscroll_holo_blue),
            getResources().getColor(R.color.k_white));

        // Paging restarts at zero for each new view. In the block below, registration comes before
        // the fetch so that a callback result is not missed.
        mHasMoreData = false;
        mDataOffset = 0;

        // only fetch data when source is Deezer
        if (mMusicSource instanceof DeezerProvider) {
            // register listener
            mMusicSource.register(mMusicSourceListener);
            // fetch source.
            populateAdapter(fetchData());
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (mMusicSource instanceof DeezerProvider) {
            mMusicSource.unregister(mMusicSourceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Sections are turned on and redrawn only when the list is idle. During scrolling they are
        // only switched off.
        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
        if (mScrollContainer != null) {
            mScrollContainer.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Method used to populate the adapter.
     *
     * @param sourceResult The new data to be added to the adapter.
     */
    protected void populateAdapter(MusicSource.SourceResult<Track> sourceResult) {

        // analyse the returned result
        if (sourceResult.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {

            // check if new data needs to be added.
            if ((sourceResult.getResultList().size() > 0)
                && (sourceResult.getResultList().size() > mAdapter.getCount())) {
                // add new data.
                List<Track> newElements =
                    sourceResult.getResultList().subList(mAdapter.getCount(), sourceResult.getResultList().size());
                // Result lists count from index 0. With 40 tracks shown and 80 returned,
                // subList(40, 80) appends 40 and mDataOffset becomes 80. A result code of 42, or a
                // list no longer than the adapter, adds nothing, but the empty and loading views
                // are still updated for every result.
                mAdapter.addTracks(newElements);
                mAdapter.notifyDataSetChanged();

                // increase the data offset, to be ready for the next fetch.
                mDataOffset = sourceResult.getResultList().size();
                // check if there is remaining data to fetch.
                mHasMoreData = (sourceResult.getTotal() != sourceResult.getResultList().size());
            }
        }

        // handle result code for empty and loading views.
        handleResultCodeForEmptyAndLoadingViews(sourceResult.getResultCode());
    }


}
