/*
 * Completes DeezerProvider.getAlbumForArtist. Each page of artist albums is appended to the result
 * cached per artist id, or code 42 is set, and onComplete then sends every listener one copy
 * through onAlbumsDelivered.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.deezer.model.DeezerAlbum;

class AlbumsCallback extends DeezerProvider.ListCallback<Album, DeezerAlbum> {
    final DeezerProvider provider;

    AlbumsCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Album> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // Each element gets the provider's source id while it is copied.
        SourceResult<Album> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onAlbumsDelivered(newResult);
        }
    }
}
