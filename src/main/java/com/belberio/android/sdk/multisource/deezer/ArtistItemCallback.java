/*
 * Completes DeezerProvider.getArtistForId. ItemCallback replaces the cached list with the single
 * artist, setting total 1 and code 2, or sets code 42, and onComplete passes one copy to all
 * listeners through onArtistsSearched.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerArtist;

class ArtistItemCallback extends DeezerProvider.ItemCallback<Artist, DeezerArtist> {
    final DeezerProvider provider;

    /**
     * offset is the list size when the request was made; if the size differs when the artist
     * arrives, the result gets code 42.
     */
    ArtistItemCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Artist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Artist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onArtistsSearched(newResult);
        }
    }
}
