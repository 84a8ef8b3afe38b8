/*
 * Completes DeezerProvider.searchPlaylists. The page is appended to the result cached for the
 * query, or code 42 is set, and onComplete passes the same copy to every listener via
 * onPlaylistsUpdated.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;

class PlaylistSearchCallback extends DeezerProvider.ListCallback<Playlist, DeezerPlaylist> {
    final DeezerProvider provider;

    PlaylistSearchCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Playlist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // Runs after both success and failure, so a failed search is reported too.
        SourceResult<Playlist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onPlaylistsUpdated(newResult);
        }

    }
}
