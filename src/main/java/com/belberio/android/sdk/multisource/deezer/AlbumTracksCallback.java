/*
 * Completes the track pages that DeezerProvider.fetchTrackSelection requests from the user history
 * into trackPageResult. Once ListCallback has merged the page or set code 42, onComplete reports
 * one copy through onTracksReceived.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;

class AlbumTracksCallback extends DeezerProvider.ListCallback<Track, DeezerTrack> {
    final DeezerProvider provider;

    /**
     * deezerProvider.super is needed because ListCallback is an inner class of that provider.
     */
    AlbumTracksCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Track> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Track> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onTracksReceived(newResult);
        }
    }
}
