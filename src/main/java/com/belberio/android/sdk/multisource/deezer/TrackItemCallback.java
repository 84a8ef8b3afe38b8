/*
 * Completes DeezerProvider.getTrackForId. ItemCallback stores the one track with total 1 and code
 * 2, or sets code 42, and onComplete gives all listeners one copy through onTracksSearched.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;

class TrackItemCallback extends DeezerProvider.ItemCallback<Track, DeezerTrack> {
    final DeezerProvider provider;

    /**
     * offset is the list size at request time; addSingleResult stores the track only if the size
     * still matches.
     */
    TrackItemCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Track> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Track> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onTracksSearched(newResult);
        }
    }
}
