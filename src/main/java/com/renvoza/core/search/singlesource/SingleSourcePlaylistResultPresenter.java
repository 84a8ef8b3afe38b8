/*
 * Shows one music source's playlist search results in a list. Unlike the album, artist and track
 * presenters, it registers no scroll listener, so nothing changes on the adapter while the list
 * scrolls.
 */
package com.renvoza.core.search.singlesource;

import android.content.Context;
import android.widget.ListView;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.renvoza.core.adapters2.PlaylistLibraryAdapter;

import java.util.List;

public class SingleSourcePlaylistResultPresenter extends SingleSourceResultPresenter<Playlist> {

    /**
     * Assigned from initAdapter while the base constructor is still running, which is why this
     * field has no initializer that would replace it afterwards.
     */
    protected PlaylistLibraryAdapter mAdapter;

    public SingleSourcePlaylistResultPresenter(Context context, MusicSource resultSource) {
        super(context, resultSource);
    }

    @Override
    protected void updateItems(List<Playlist> items) {
        mAdapter.addPlaylists(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initAdapter(ListView listView) {
        mAdapter = new PlaylistLibraryAdapter(getContext(), resultSource);
        listView.setAdapter(mAdapter);
    }

    /**
     * The adapter is cleared first, then the base resets the progress and empty views.
     */
    @Override
    public void clear() {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        super.clear();
    }

}
