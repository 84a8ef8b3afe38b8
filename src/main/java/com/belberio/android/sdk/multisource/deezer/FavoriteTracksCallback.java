/*
 * Completes DeezerProvider.fetchTracksPage, whose flow-track pages build up in trackListResult.
 * After ListCallback appends the page or records code 42, onComplete sends one copy to every
 * listener through onTracksPlayed.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;

class FavoriteTracksCallback extends DeezerProvider.ListCallback<Track, DeezerTrack> {
    final DeezerProvider provider;

    /**
     * deezerProvider.super binds the inherited ListCallback part to this provider.
     */
    FavoriteTracksCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Track> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Track> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onTracksPlayed(newResult);
        }
    }
}
