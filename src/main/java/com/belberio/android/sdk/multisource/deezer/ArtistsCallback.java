/*
 * Completes the user-artist pages that DeezerProvider.getOfflineArtists requests into its shared
 * artistResult. After the merge, or code 42 on failure, onComplete gives every listener one copy
 * through onArtistsLoaded.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerArtist;

class ArtistsCallback extends DeezerProvider.ListCallback<Artist, DeezerArtist> {
    final DeezerProvider provider;

    /**
     * offset is the size of artistResult at request time, and the merge checks it.
     */
    ArtistsCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Artist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Artist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onArtistsLoaded(newResult);
        }
    }
}
