/*
 * Shows a paged list of artists for one genre id from a music source, and only requests data when
 * that source is a DeezerProvider. Arguments set by the factory methods are read in onCreate,
 * which resolves the source and creates a listener that unregisters after its first artist
 * delivery. onCreateView sets up the list and quick scroll, registers the listener and fetches
 * from offset 0. Returned results and listener callbacks both pass through populateAdapter, which
 * appends only entries beyond the current adapter count. The reload button registers the listener
 * again and repeats the fetch.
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
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.ArtistLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

/**
 * Fragment used to display TopArtists of a Genre.
 */
public class TopArtistsFragment extends ScrollingFragment {

    private static final String ARG_MUSIC_SOURCE = "TopArtistsFragment.Args.ARG_MUSIC_SOURCE";
    private static final String ARG_GENRE_ID = "TopArtistsFragment.ARG_GENRE_ID";

    /**
     * Number of entries in the last applied result, used as the offset of the next fetch. It
     * starts again at 0 whenever the view is rebuilt.
     */
    protected int mDataOffset;
    protected SourceListener mMusicSourceListener;
    protected MusicSource mMusicSource;
    /**
     * Set when the total reported by the source is not equal to the number of artists received.
     */
    protected boolean mHasMoreData;
    protected String mGenreId;
    protected ArtistLibraryAdapter mAdapter;

    public static TopArtistsFragment newInstance(int musicSourceId, String genreId) {
        return newInstanceExtraPadding(musicSourceId, genreId, 0, 0);
    }

    /**
     * Source id and genre id go under this class's keys, while the padding goes under keys with
     * the ScrollingFragment prefix.
     */
    public static TopArtistsFragment newInstanceExtraPadding(int musicSourceId, String genreId,
                                                          int paddingTop, int paddingSide) {
        Bundle args = new Bundle();
        TopArtistsFragment topArtistsFragment = new TopArtistsFragment();

        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putString(ARG_GENRE_ID, genreId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        topArtistsFragment.setArguments(args);
        return topArtistsFragment;
    }

    @Override
    protected void findEmptyViews(View v, String nullLabel) {
        super.findEmptyViews(v, nullLabel);
        // The listener removes itself after one delivery, so reload registers it again before
        // fetching from the current offset.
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
        // Missing either the source id or the genre id is an error raised at creation, before any
        // view or fetch exists.
        if (!args.containsKey(ARG_MUSIC_SOURCE) || !args.containsKey(ARG_GENRE_ID)) {
            throw new IllegalStateException(
                    "Missing arg, music source or genre Id not found. Please use newInstance()");
        }
        mGenreId = args.getString(ARG_GENRE_ID);
        final int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
        // The listener unregisters itself after one callback, so each registration, in onCreateView
        // or on reload, covers a single delivery.
        mMusicSourceListener = new SourceListener() {
            @Override
            public void onArtistsRemoved(MusicSource.SourceResult<Artist> artists) {
                populateAdapter(artists);
                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.o_layout_notfound_scrolling_listview, container, false);

        findEmptyViews(rootView, getString(R.string.empty_top_artists));

        mAdapter = new ArtistLibraryAdapter(getActivity().getApplicationContext(), mMusicSource);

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

        // The list and the quick-scroll bar take the same top padding, so they stay aligned, and
        // the side padding applies to their shared container.
        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop,
                mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.quick_scroll_color_primary),
                getResources().getColor(R.color.quick_scroll_color_secondary),
                getResources().getColor(R.color.quick_scroll_color_tertiary));

        // Reset on each view creation, so a rebuilt view reloads from the first entry into its
        // fresh adapter.
        mHasMoreData = false;
        mDataOffset = 0;

        // Sources other than DeezerProvider are never queried, and the empty view stays in place.
        if (mMusicSource instanceof DeezerProvider) {
            mMusicSource.register(mMusicSourceListener);
            populateAdapter(((DeezerProvider)mMusicSource).fetchArtistsOfAlbum(mGenreId, mDataOffset));
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removing the listener when the view is destroyed keeps a later delivery from updating
        // views that no longer exist.
        mMusicSource.unregister(mMusicSourceListener);
        super.onDestroyView();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Sections are shown only when scrolling stops, and the data refresh makes the rows redraw
        // with them. The state is then forwarded to any scroll container.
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
     * Each result holds the whole list received so far. If the adapter holds 20 artists and a
     * result has 40, entries 20 to 39 are added, the offset becomes 40, and a total of 40 means no
     * more data. Empty results, error results and results no longer than the adapter change
     * nothing, so a list delivered twice is added only once. The empty and loading views are still
     * updated from the result code in every case.
     */
    protected void populateAdapter(MusicSource.SourceResult<Artist> result) {
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            if (result.getResultList().size() > 0) {
                if (result.getResultList().size() > mAdapter.getCount()) {
                    mAdapter.addArtists(result.getResultList()
                            .subList(mAdapter.getCount(), result.getResultList().size()));
                    mAdapter.notifyDataSetChanged();

                    mDataOffset = result.getResultList().size();
                    mHasMoreData = result.getTotal() != result.getResultList().size();
                }
            }
        }

        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }

    private MusicSource.SourceResult<Artist> fetchData() {
        // Asks the DeezerProvider for artists of the genre id from the current offset. The cast
        // requires the source to be that provider.
        return ((DeezerProvider)mMusicSource).fetchArtistsOfAlbum(mGenreId, mDataOffset);
    }

}
