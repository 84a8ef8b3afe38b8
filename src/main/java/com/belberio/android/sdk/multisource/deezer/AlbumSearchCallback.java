/*
 * Completes DeezerProvider.searchAlbums. ListCallback appends the returned page to the result
 * cached for the query or sets code 42, and onComplete hands every listener the same copy through
 * onAlbumsFetched.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.deezer.model.DeezerAlbum;

class AlbumSearchCallback extends DeezerProvider.ListCallback<Album, DeezerAlbum> {
    final DeezerProvider provider;

    AlbumSearchCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Album> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // The copy's list is separate and unmodifiable, so later pages do not change it.
        SourceResult<Album> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onAlbumsFetched(newResult);
        }

    }
}
