/*
 * Shows one music source's track search results in a list. Its adapter starts from an empty list
 * instead of the source. While the list scrolls it switches off highlighting of the first item and
 * restores it once scrolling stops.
 */
package com.renvoza.core.search.singlesource;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.adapters2.TrackLibraryAdapter;

import java.util.ArrayList;
import java.util.List;

public class SingleSourceTrackResultPresenter extends SingleSourceResultPresenter<Track>
        implements AbsListView.OnScrollListener {

    /**
     * Filled in by initAdapter during the base constructor, ahead of this class's field
     * initializers, so adding an initializer here would wipe out the adapter.
     */
    protected TrackLibraryAdapter mAdapter;

    public SingleSourceTrackResultPresenter(Context context, MusicSource resultSource) {
        super(context, resultSource);
    }

    @Override
    protected void updateItems(List<Track> items) {
        mAdapter.addTracks(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initAdapter(ListView listView) {
        // The adapter is seeded with an empty list. Tracks arrive only through updateItems when
        // bind gets a usable result.
        mAdapter = new TrackLibraryAdapter(getContext(), new ArrayList<>());
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void clear() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        super.clear();
    }

    /**
     * Highlighting is on only in the idle state. Leaving idle turns it off without a redraw, and
     * returning to idle turns it on and refreshes the list once.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean firstItemEnabled = false;

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            firstItemEnabled = true;
        }

        mAdapter.setFirstItemHighlighted(firstItemEnabled);
        if (firstItemEnabled) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Nothing to do
    }
}
