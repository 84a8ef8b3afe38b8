package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCharts;

/**
 * Used by fetchTracksOfGenre. Only the track collection of the charts response is merged.
 * Listeners then get one shared copy through onTracksMoved, after success or failure.
 */
class TrackChartsCallback extends DeezerProvider.ChartsCallback<Track, DeezerTrack> {
    final DeezerProvider provider;

    TrackChartsCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Track> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Track> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onTracksMoved(newResult);
        }
    }

    /**
     * getTracks must not return null, because the merge reads pendingCollection without a check.
     */
    @Override
    public void storeCharts(DeezerCharts charts) {
        pendingCollection = charts.getTracks();
    }
}
