/*
 * Shows a paged list of albums for one genre id from a music source, and loads data only when that
 * source is a DeezerProvider. The factory methods pack the source id, genre id and padding into
 * arguments. onCreate resolves the source and builds a listener that handles one delivery, and
 * onCreateView builds the list, registers the listener and fetches the first page. Both the result
 * a fetch returns and any later listener callback pass through populateAdapter, which appends only
 * entries beyond those the adapter already holds and records the next offset. The reload button
 * repeats the register-then-fetch step.
 */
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
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.AlbumLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

/**
 * Fragment used to display TopAlbums of a Genre.
 */
public class TopAlbumsFragment extends ScrollingFragment {

    private static final String ARG_MUSIC_SOURCE = "TopAlbumsFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_GENRE_NAME = "TopAlbumsFragment.ARG_GENRE_NAME";
    private static final String ARG_GENRE_ID = "TopAlbumsFragment.ARG_GENRE_ID";

    /**
     * Size of the last result list applied. It is passed as the offset of the next fetch and reset
     * to 0 each time the view is created.
     */
    protected int mDataOffset;
    protected SourceListener mMusicSourceListener;
    protected MusicSource mMusicSource;
    /**
     * True when the total reported by the source differs from the number of entries received so
     * far.
     */
    protected boolean mHasMoreData;
    protected String mGenreId;
    protected String mGenreName;
    protected AlbumLibraryAdapter mAdapter;

    public static TopAlbumsFragment newInstance(int musicSourceId, String genreId) {
        return newInstanceExtraPadding(musicSourceId, genreId, 0, 0);
    }

    /**
     * The padding values go under keys with the ScrollingFragment prefix rather than this class's
     * own prefix, next to the source id and genre id.
     */
    public static TopAlbumsFragment newInstanceExtraPadding(int musicSourceId, String genreId,
                                                          int paddingTop, int paddingSide) {
        Bundle args = new Bundle();
        TopAlbumsFragment topAlbumsFragment = new TopAlbumsFragment();

        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_GENRE_ID, genreId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);

        topAlbumsFragment.setArguments(args);
        return topAlbumsFragment;
    }

    @Override
    protected void findEmptyViews(View v, String nullLabel) {
        super.findEmptyViews(v, nullLabel);
        // Reload must register the listener again, because the listener removes itself after each
        // delivery; the fetch then resumes from the current offset.
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMusicSource.register(mMusicSourceListener);
                populateAdapter(fetchData());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both the source id and the genre id must be present, so a fragment built without the
        // factory methods fails here rather than during a fetch.
        if (!args.containsKey(ARG_MUSIC_SOURCE) || !args.containsKey(ARG_GENRE_ID)) {
            throw new IllegalStateException(
                    "Missing arg, music source or genre Id not found. Please use newInstance()");
        }
        mGenreId = args.getString(ARG_GENRE_ID);
        final int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
        // The listener unregisters itself after its first callback, so each registration, in
        // onCreateView or on reload, handles a single delivery.
        mMusicSourceListener = new SourceListener() {
            @Override
            public void onAlbumsRemoved(MusicSource.SourceResult<Album> albums) {
                populateAdapter(albums);
                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.o_layout_notfound_scrolling_listview, container, false);

        findEmptyViews(rootView, getString(R.string.empty_top_albums));

        mAdapter = new AlbumLibraryAdapter(getActivity().getApplicationContext(), mMusicSource);

        View tv_emptyList = rootView.findViewById(R.id.list_empty_view);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mQuickScroll = (QuickScroll) rootView.findViewById(R.id.list_quick_scroll);
        mListContainer = rootView.findViewById(R.id.list_container);

        mListView.setFastScrollEnabled(false);
        mListView.setFastScrollAlwaysVisible(false);
        mListView.setVerticalScrollBarEnabled(false);

        mListView.setEmptyView(tv_emptyList);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        // Top padding moves the list and the quick-scroll bar down together, while side padding
        // insets the container that holds both.
        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop,
                mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.quick_scroll_color_primary),
                getResources().getColor(R.color.quick_scroll_color_secondary),
                getResources().getColor(R.color.quick_scroll_color_tertiary));

        // Resetting these on each view creation makes a recreated view fetch again from offset 0
        // into its new, empty adapter.
        mHasMoreData = false;
        mDataOffset = 0;

        // A fetch is only requested from a DeezerProvider. For any other source nothing is
        // requested, and the list keeps showing its empty view.
        if (mMusicSource instanceof DeezerProvider) {
            mMusicSource.register(mMusicSourceListener);
            populateAdapter(fetchData());
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here keeps a late callback from reaching populateAdapter after the list
        // and empty views are gone.
        mMusicSource.unregister(mMusicSourceListener);
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Section headers are enabled only while the list is idle, and the refresh on idle redraws
        // the rows with them. The scroll state is then passed on to any scroll container.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mAdapter.setSectionsEnabled(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setSectionsEnabled(false);
        }

        if (mScrollContainer != null) {
            mScrollContainer.onScrollStateChanged(absListView, scrollState);
        }
    }

    /**
     * Treats each result as the full list received so far. With 25 albums shown and a 50-entry
     * result, entries 25 to 49 are appended, the offset becomes 50, and a total of 120 marks more
     * data. A result no longer than the adapter adds nothing, for example the same list arriving
     * both as a return value and as a callback. Error results skip the update, but the empty and
     * loading views are refreshed for every result code.
     */
    protected void populateAdapter(MusicSource.SourceResult<Album> result) {
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            if (result.getResultList().size() > 0) {
                if (result.getResultList().size() > mAdapter.getCount()) {
                    mAdapter.addAlbums(result.getResultList()
                            .subList(mAdapter.getCount(), result.getResultList().size()));
                    mAdapter.notifyDataSetChanged();

                    mDataOffset = result.getResultList().size();
                    mHasMoreData = result.getTotal() != result.getResultList().size();
                }
            }
        }

        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }

    private MusicSource.SourceResult<Album> fetchData() {
        // Requests the albums for the genre id, starting at the current offset. The cast assumes
        // the source is a DeezerProvider.
        return ((DeezerProvider)mMusicSource).fetchAlbumsOfArtist(mGenreId, mDataOffset);
    }


}
