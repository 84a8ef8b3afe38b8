package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;

/**
 * Merges a fetchTracksOfRadio page into the cached result. One copy, shared by all listeners, then
 * goes out through onGenreTracksFetched after success or failure.
 */
class GenreTracksCallback extends DeezerProvider.ListCallback<Track, DeezerTrack> {
    final DeezerProvider provider;

    GenreTracksCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Track> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Track> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onGenreTracksFetched(newResult);
        }
    }
}
