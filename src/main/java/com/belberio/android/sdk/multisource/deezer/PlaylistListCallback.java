/*
 * Completes the user-playlist pages that DeezerProvider.getOfflinePlaylists requests into
 * playlistResult. Once ListCallback has merged the page or set code 42, onComplete reports one
 * copy to all listeners through onPlaylistsReady.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;

class PlaylistListCallback extends DeezerProvider.ListCallback<Playlist, DeezerPlaylist> {
    final DeezerProvider provider;

    /**
     * offset is the size of playlistResult at request time; if the size differs when the page
     * arrives, the page is dropped.
     */
    PlaylistListCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Playlist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Playlist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onPlaylistsReady(newResult);
        }
    }
}
