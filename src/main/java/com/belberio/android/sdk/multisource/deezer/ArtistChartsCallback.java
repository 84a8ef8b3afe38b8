/*
 * Completes DeezerProvider.fetchArtistsOfAlbum, whose request returns a charts object. storeCharts
 * takes the artists collection from it, ChartsCallback merges that into the result cached per
 * album id or sets code 42, and onComplete reports one copy through onArtistsRemoved.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerArtist;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCharts;

class ArtistChartsCallback extends DeezerProvider.ChartsCallback<Artist, DeezerArtist> {
    final DeezerProvider provider;

    ArtistChartsCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Artist> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Artist> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onArtistsRemoved(newResult);
        }
    }

    @Override
    public void storeCharts(DeezerCharts charts) {
        // Called before the merge, and pendingCollection stays null until this runs.
        pendingCollection = charts.getArtists();
    }
}
