/*
 * Completes DeezerProvider.fetchGenres. Each genre page is appended to genreResult, or code 42 is
 * set, and onComplete then passes one copy to every listener through onGenresFetched.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.belberio.android.sdk.multisource.deezer.model.DeezerGenre;

class GenreListCallback extends DeezerProvider.ListCallback<Genre, DeezerGenre> {
    final DeezerProvider provider;

    GenreListCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Genre> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // Called on every outcome, so listeners also learn of failed requests.
        SourceResult<Genre> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onGenresFetched(newResult);
        }
    }
}
