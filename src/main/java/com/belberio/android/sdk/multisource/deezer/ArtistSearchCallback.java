/*
 * Completes DeezerProvider.searchArtists. The returned page is appended to the result cached for
 * the query, or code 42 is set, and onComplete gives every listener the same copy via
 * onArtistsFetched.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerArtist;

class ArtistSearchCallback extends DeezerProvider.ListCallback<Artist, DeezerArtist> {
    final DeezerProvider provider;

    ArtistSearchCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Artist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // Copying under the result's lock keeps a concurrent merge out of the snapshot.
        SourceResult<Artist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onArtistsFetched(newResult);
        }
    }
}
