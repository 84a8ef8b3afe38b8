/*
 * Completes DeezerProvider.fetchPlaylistsOfUser, whose request returns a charts object.
 * storeCharts keeps its playlists collection, ChartsCallback merges that into the result cached
 * per user id or sets code 42, and onComplete sends one copy through onPlaylistsRemoved.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCharts;

class PlaylistChartsCallback extends DeezerProvider.ChartsCallback<Playlist, DeezerPlaylist> {
    final DeezerProvider provider;

    PlaylistChartsCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Playlist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Playlist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onPlaylistsRemoved(newResult);
        }
    }

    @Override
    public void storeCharts(DeezerCharts charts) {
        // Must run before the merge, which reads pendingCollection; the other collections in the
        // charts are ignored.
        pendingCollection = charts.getPlaylists();
    }
}
