/*
 * Shows one music source's artist search results in a list. It supplies the adapter the base
 * presenter builds its list with, appends each successful batch through updateItems, and hides the
 * adapter's sections while the list is being scrolled.
 */
package com.renvoza.core.search.singlesource;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.renvoza.core.adapters2.ArtistLibraryAdapter;

import java.util.List;

public class SingleSourceArtistResultPresenter extends SingleSourceResultPresenter<Artist>
        implements AbsListView.OnScrollListener {

    /**
     * Created in initAdapter during the base constructor, before this class's own field
     * initializers run, so this field must stay without an initializer or the adapter would be
     * lost.
     */
    protected ArtistLibraryAdapter mAdapter;

    public SingleSourceArtistResultPresenter(Context context, MusicSource resultSource) {
        super(context, resultSource);
    }

    @Override
    protected void updateItems(List<Artist> items) {
        mAdapter.addArtists(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initAdapter(ListView listView) {
        mAdapter = new ArtistLibraryAdapter(getContext(), resultSource);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);

    }

    /**
     * The adapter is emptied and redrawn before the base hides the empty view and shows progress,
     * so no old rows stay visible while a new search loads.
     */
    @Override
    public void clear() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        super.clear();
    }

    /**
     * For example, a fling reports a non-idle state and turns sections off with no redraw. The
     * later idle state turns them on and triggers the single notifyDataSetChanged.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean sectionEnabled = false;

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            sectionEnabled = true;
        }

        mAdapter.setSectionsEnabled(sectionEnabled);
        if (sectionEnabled) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Nothing to do
    }
}
