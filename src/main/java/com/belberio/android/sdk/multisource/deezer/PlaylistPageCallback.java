/*
 * Completes DeezerProvider.fetchPlaylistsPage, which fills playlistPageResult with recommended
 * playlists. ListCallback appends the page or records code 42, and onComplete then sends every
 * listener one copy through onPlaylistsFetched.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;

class PlaylistPageCallback extends DeezerProvider.ListCallback<Playlist, DeezerPlaylist> {
    final DeezerProvider provider;

    PlaylistPageCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Playlist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // The copy is separate from playlistPageResult, so later merges do not change what
        // listeners hold.
        SourceResult<Playlist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onPlaylistsFetched(newResult);
        }
    }
}
