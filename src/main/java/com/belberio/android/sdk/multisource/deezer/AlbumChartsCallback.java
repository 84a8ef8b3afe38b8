/*
 * Handles the charts response requested by DeezerProvider.fetchAlbumsOfArtist. storeCharts picks
 * the albums collection, ChartsCallback merges it into the cached result or sets code 42, and
 * onComplete sends one copy to every listener through onAlbumsRemoved.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.deezer.model.DeezerAlbum;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCharts;

class AlbumChartsCallback extends DeezerProvider.ChartsCallback<Album, DeezerAlbum> {
    final DeezerProvider provider;

   AlbumChartsCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Album> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Album> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onAlbumsRemoved(newResult);
        }
    }

    @Override
    public void storeCharts(DeezerCharts charts) {
       // Must set pendingCollection, because ChartsCallback.success merges it right after this
       // returns.
       pendingCollection = charts.getAlbums();
    }
}
