/*
 * Completes DeezerProvider.fetchRadiosOfQuery. Each radio page is appended to the result cached
 * per query in radioSearchCache, or code 42 is set, and onComplete reports one copy through
 * onRadiosFetched.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.deezer.model.DeezerRadio;

class RadioListCallback extends DeezerProvider.ListCallback<Radio, DeezerRadio> {
    final DeezerProvider provider;

    /**
     * Built through deezerProvider.super because ListCallback is an inner class.
     */
    RadioListCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Radio> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        SourceResult<Radio> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onRadiosFetched(newResult);
        }
    }
}
