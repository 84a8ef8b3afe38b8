/*
 * Completes DeezerProvider.getPlaylistForId. ItemCallback stores the playlist as a one-element
 * list with total 1 and code 2, or sets code 42, and onComplete gives every listener the same copy
 * through onPlaylistsAdded.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;

class PlaylistItemCallback extends DeezerProvider.ItemCallback<Playlist, DeezerPlaylist> {
    final DeezerProvider provider;

    PlaylistItemCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Playlist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // Because the copy is made under the lock, no listener sees a half-written list.
        SourceResult<Playlist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onPlaylistsAdded(newResult);
        }
    }
}
