/*
 * Completes DeezerProvider.getAlbumForId. ItemCallback stores the single album with
 * addSingleResult, or sets code 42 on an error or a failed call, and onComplete then gives every
 * listener the same copy through onAlbumsSearched.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.deezer.model.DeezerAlbum;

class AlbumItemCallback extends DeezerProvider.ItemCallback<Album, DeezerAlbum> {
    final DeezerProvider provider;

    AlbumItemCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Album> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // The copy carries the provider's source id, stamped on each element.
        SourceResult<Album> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onAlbumsSearched(newResult);
        }
    }
}
