/*
 * Completes DeezerProvider.fetchRadiosByGenre, which fills radioPageResult with recommended
 * radios. After the merge or code 42, onComplete passes one copy to every listener through
 * onRadiosLoaded.
 */
package com.belberio.android.sdk.multisource.deezer;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.deezer.model.DeezerRadio;

class RadioCallback extends DeezerProvider.ListCallback<Radio, DeezerRadio> {
    final DeezerProvider provider;

    RadioCallback(DeezerProvider deezerProvider, MusicSource.SourceResult<Radio> result, int offset) {
        deezerProvider.super(result, offset);
        provider = deezerProvider;
    }

    @Override
    public void onComplete() {
        // Each radio in the copy gets the provider's source id.
        SourceResult<Radio> newResult = DeezerProvider.copyResult(result, provider.getId());
        for (SourceListener listener: provider.listeners) {
            listener.onRadiosLoaded(newResult);
        }
    }
}
