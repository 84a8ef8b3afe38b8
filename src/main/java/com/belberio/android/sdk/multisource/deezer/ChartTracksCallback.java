/*
 * Completes DeezerProvider.getOfflineTrackList, which pages the user's tracks into trackResult.
 * ListCallback merges each page or sets code 42, and onComplete reports one copy to every listener
 * through onTracksDownloaded.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;

class ChartTracksCallback extends DeezerProvider.ListCallback<Track, DeezerTrack> {
    final DeezerProvider provider;

    ChartTracksCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Track> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // The copy stamps the provider's source id on every track.
        SourceResult<Track> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onTracksDownloaded(newResult);
        }
    }
}
