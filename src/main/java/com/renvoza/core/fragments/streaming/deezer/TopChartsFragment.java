/*
 * Shows a paged list of top-chart genres from a music source, and only fetches when that source is
 * a DeezerProvider. onCreate reads the source id and creates a listener that removes itself after
 * one genre delivery. fetchData shows the footer, registers that listener and requests genres from
 * the current offset. Its return value, like any later callback, goes to populateAdapter, which
 * appends only the entries the adapter lacks. onCreateView adds the footer before the first fetch,
 * and the reload button repeats the fetch.
 */
package com.renvoza.core.fragments.streaming.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import app.source.MusicSource;
import app.source.SourceListener;

import com.andraskindler.quickscroll.QuickScroll;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.belberio.android.sdk.multisource.deezer.DeezerProvider;
import com.renvoza.core.R;
import com.renvoza.core.adapters.streaming.GenreLibraryAdapter;
import com.renvoza.core.fragments.ScrollingFragment;

/**
 * Fragment used to display the genres of the top charts.
 */
public class TopChartsFragment extends ScrollingFragment {

    private static final String ARG_MUSIC_SOURCE = "TopChartsFragment.Args.ARG_MUSIC_SOURCE";

    /**
     * Size of the last applied result list, used as the offset of the next genre fetch and reset
     * to 0 when the view is created.
     */
    protected int mDataOffset;
    protected SourceListener mMusicSourceListener;
    protected MusicSource mMusicSource;
    /**
     * True when the total reported for the genres differs from the number received so far.
     */
    protected boolean mHasMoreData;
    protected GenreLibraryAdapter mAdapter;

    public static TopChartsFragment newInstance(int musicSourceId) {
        return newInstance(musicSourceId, 0, 0);
    }

    /**
     * Only the source id uses this class's key; the two padding values go under keys with the
     * ScrollingFragment prefix.
     */
    public static TopChartsFragment newInstance(int musicSourceId, int paddingTop, int paddingSide) {
        Bundle args = new Bundle();
        TopChartsFragment topChartsFragment = new TopChartsFragment();

        args.putInt(ARG_MUSIC_SOURCE, musicSourceId);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_TOP", paddingTop);
        args.putInt("ScrollingFragment.Args.ARG_PADDING_SIDE", paddingSide);
        topChartsFragment.setArguments(args);
        return topChartsFragment;
    }

    @Override
    protected void findEmptyViews(View v, String nullLabel) {
        super.findEmptyViews(v, nullLabel);
        mReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload only needs fetchData, because fetchData itself registers the listener
                // again and shows the footer.
                populateAdapter(fetchData());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Only the source id is required here; creation fails at once without it.
        if (!args.containsKey(ARG_MUSIC_SOURCE)) {
            throw new IllegalStateException(
                    "Missing arg, music source not found. Please use newInstance()");
        }
        final int musicSourceId = args.getInt(ARG_MUSIC_SOURCE);
        mMusicSource = MultiSourceLibrary.getInstance().getSource(musicSourceId);
        // The listener unregisters after its first genre callback, so each fetchData call covers
        // one delivery.
        mMusicSourceListener = new SourceListener() {
            @Override
            public void onGenresFetched(MusicSource.SourceResult<Genre> genres) {
                populateAdapter(genres);
                mMusicSource.unregister(mMusicSourceListener);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.o_layout_notfound_scrolling_listview_with_header, container, false);

        findEmptyViews(rootView, getString(R.string.empty_top_charts));

        // The final argument of the adapter constructor is passed as 1 here.
        mAdapter = new GenreLibraryAdapter(getActivity().getApplicationContext(), mMusicSource, 1);

        View tv_emptyList = rootView.findViewById(R.id.list_empty_view);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
        mQuickScroll = (QuickScroll) rootView.findViewById(R.id.list_quick_scroll);
        mListContainer = rootView.findViewById(R.id.list_container);

        mListView.setEmptyView(tv_emptyList);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        mListView.setPadding(mListView.getPaddingLeft(), extraPaddingTop,
                mListView.getPaddingRight(), mListView.getPaddingBottom());
        mQuickScroll.setPadding(0, extraPaddingTop, 0, 0);
        mListContainer.setPadding(extraPaddingSide, 0, extraPaddingSide, 0);

        mQuickScroll.init(4, mListView, mAdapter, 1);
        mQuickScroll.setHandlebarColor(getResources().getColor(R.color.quick_scroll_color_primary),
                getResources().getColor(R.color.quick_scroll_color_secondary),
                getResources().getColor(R.color.quick_scroll_color_tertiary));

        mHasMoreData = false;
        mDataOffset = 0;

        // The footer is added once per view, before any fetch, so fetchData can switch it to its
        // displayed state.
        handleFooter(FOOTER_ADD);

        // Fetching is only attempted for a DeezerProvider; otherwise the list stays empty with its
        // empty view.
        if (mMusicSource instanceof DeezerProvider) {
            populateAdapter(fetchData());
        }

        return rootView;
    }

    /**
     * Each result is the full genre list so far. With 10 genres shown and a 30-entry result,
     * entries 10 to 29 are appended, the offset becomes 30, and a total of 30 means nothing more
     * remains. A result that is not longer than the adapter adds nothing, which also covers an
     * empty list. The empty and loading views are updated from the result code even when the
     * result is an error.
     */
    protected void populateAdapter(MusicSource.SourceResult<Genre> result) {
        if (result.getResultCode() != MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            if (result.getResultList().size() > mAdapter.getCount()) {
                if (mAdapter.getCount() < result.getResultList().size()) {
                    mAdapter.addGenres(result.getResultList()
                            .subList(mAdapter.getCount(), result.getResultList().size()));
                    mAdapter.notifyDataSetChanged();

                    mDataOffset = result.getResultList().size();
                    mHasMoreData = result.getTotal() != result.getResultList().size();
                }
            }
        }

        handleResultCodeForEmptyAndLoadingViews(result.getResultCode());
    }

    /**
     * The order matters: the footer is shown and the listener registered before the request, so a
     * callback that arrives during the fetch is still caught. The cast assumes a DeezerProvider.
     */
    private MusicSource.SourceResult<Genre> fetchData() {
        handleFooter(FOOTER_DISPLAY);
        mMusicSource.register(mMusicSourceListener);
        return ((DeezerProvider)mMusicSource).fetchGenres(mDataOffset);
    }

}
