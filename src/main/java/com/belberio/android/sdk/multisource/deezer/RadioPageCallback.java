/*
 * Completes DeezerProvider.fetchRadiosPage, which pages the user's radios into radioResult.
 * ListCallback merges the page or sets code 42, and onComplete sends every listener the same copy
 * through onRadiosUpdated.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.deezer.model.DeezerRadio;

class RadioPageCallback extends DeezerProvider.ListCallback<Radio, DeezerRadio> {
    final DeezerProvider provider;

    RadioPageCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Radio> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // This runs on every outcome, so listeners hear of failures too.
        SourceResult<Radio> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onRadiosUpdated(newResult);
        }
    }
}
