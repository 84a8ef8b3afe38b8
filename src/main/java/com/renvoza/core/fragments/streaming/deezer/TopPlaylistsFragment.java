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
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.PlaylistLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

import java.util.List;

/**
 * {@link Fragment} that displays the top playlists.
 */
public class TopPlaylistsFragment extends ScrollingFragment {

    /**
     * Both argument keys are private, so the only way to set them is through
     * newInstanceExtraPadding; onCreate throws if either one is missing.
     */
    private static final String ARG_MUSIC_SOURCE = "TopPlaylistsFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_GENRE_ID = "TopPlaylistsFragment.ARG_GENRE_ID";

    protected MusicSource mMusicSource;
    protected String mGenreId;
    protected SourceListener mMusicSourceListener;

    protected PlaylistLibraryAdapter mAdapter;
    /**
     * Holds the size of the last result list that was applied, and is passed as the offset for the
     * next fetch.
     */
    protected int mDataOffset;
    /**
     * Stays false until an applied result reports a total that differs from the size of its list.
     */
    protected boolean mHasMoreData;

    /**
     * Fetch the data with context parameters.
     *
     * @return The result of the fetch.
     */
    private MusicSource.SourceResult<Playlist> fetchData() {
        // The cast only holds when the source is a DeezerProvider; onCreateView makes this call
        // only after an instanceof check.
        return ((DeezerProvider)mMusicSource).fetchPlaylistsOfUser(mGenreId, mDataOffset);
    }

    /**
     * Creates a new fragment instance.
     *
     * @param musicSourceId The id of the music source.
     * @param genreId       The deezer genre Id.
     *
     * @return The new instance of fragment.
     */
    public static TopPlaylistsFragment newInstance(int musicSourceId, String genreId) {
        // A padding of zero adds nothing on top of the list's own padding.
        return newInstanceExtraPadding(musicSourceId, genreId, 0, 0);
    }

    /**
     * Creates a new fragment instance with the option to add an extra padding to the list at the
     * top and sides.
     *
     * @param musicSourceId The id of the music source.
     * @param genreId The deezer genre Id.
     * @param extraPaddingTop The desired extra padding to the top of the list.
     * @param extraPaddingSide The desired extra padding to the side of the list.
     *
     * @return The new instance of fragment.
     */
    public static TopPlaylistsFragment newInstanceExtraPadding(int musicSourceId, String genreId,
                                                               int extraPaddingTop,
                                                               int extraPaddingSide) {

        TopPlaylistsFragment fragment = new TopPlaylistsFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_GENRE_ID, genreId);
        // These keys use the ScrollingFragment prefix rather than this class's; onCreateView reads
        // the padding back through extraPaddingTop and extraPaddingSide.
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
                // A reload fetches from the current mDataOffset, so a retry continues after the
                // playlists already shown instead of starting over.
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
            // Without these arguments there would be no source to fetch from and no genre to pass,
            // so creation stops here.
            throw new IllegalStateException(
                "Missing arg, music source or genre Id not found. Please use newInstance()");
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
            public void onPlaylistsRemoved(MusicSource.SourceResult<Playlist> result) {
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

        mAdapter = new PlaylistLibraryAdapter(getActivity().getApplicationContext(), mMusicSource);

        View emptyView = rootView.findViewById(R.id.library_music_empty_holder);
        mListView = (ListView)rootView.findViewById(R.id.library_music_list);
        mQuickScroll = (QuickScroll)rootView.findViewById(R.id.library_quickscroll);
        mListContainer = rootView.findViewById(R.id.library_music_list_container);

        mListView.setFastScrollEnabled(false);
        mListView.setFastScrollAlwaysVisible(false);
        mListView.setVerticalScrollBarEnabled(false);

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

        // Paging starts again at zero because the adapter was just created empty. In the block
        // below, the listener is registered before fetching so that a result delivered through the
        // callback is not lost, and the direct return value is applied as well.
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
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Sections are turned on and redrawn only when the list is idle. While the list scrolls
        // they are only switched off, without a redraw.
        if (scrollState == SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }
        // The scroll state is passed on only when a scroll container is set.
        if (mScrollContainer != null) {
            mScrollContainer.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Method used to populate the adapter.
     *
     * @param sourceResult The new data to be added to the adapter.
     */
    protected void populateAdapter(MusicSource.SourceResult<Playlist> sourceResult) {

        // analyse the returned result
        if (sourceResult.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {

            // check if new data needs to be added.
            if ((sourceResult.getResultList().size() > 0)
                && (sourceResult.getResultList().size() > mAdapter.getCount())) {
                // add new data.
                List<Playlist> newElements =
                    sourceResult.getResultList().subList(mAdapter.getCount(), sourceResult.getResultList().size());
                // The result list counts from index 0 and is not just the newest page. With 25
                // playlists shown and 50 returned, subList(25, 50) appends the 25 new ones and
                // mDataOffset becomes 50. A result code of 42, or a list no longer than the
                // adapter, changes nothing. With a total of 50 there is no more data; with a total
                // of 120 there is.
                mAdapter.addPlaylists(newElements);
                mAdapter.notifyDataSetChanged();

                // increase the data offset, to be ready for the next fetch.
                mDataOffset = sourceResult.getResultList().size();
                // check if there is remaining data to fetch.
                mHasMoreData = (sourceResult.getTotal() != sourceResult.getResultList().size());
            }
        }
    }
}
