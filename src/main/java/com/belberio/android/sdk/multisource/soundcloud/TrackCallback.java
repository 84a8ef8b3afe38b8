/*
 * Reports a single track fetched by id. SingleCallback stores the track in the cached result and
 * marks it complete, then this class sends listeners a copy through onTracksSearched, on failure
 * as well.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;

/**
 * {@link retrofit.Callback} for {@link com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack}
 */
class TrackCallback extends SoundcloudSource.SingleCallback<Track, SoundcloudTrack> {

    final SoundcloudSource source;

    /**
     * The same object as the target in getTrackForId, so the copy reflects what SingleCallback
     * just stored.
     */
    final MutableResult cachedResult;

    TrackCallback(SoundcloudSource source, MutableResult<Track> result, MutableResult cachedResult) {
        source.super(result);

        this.source = source;
        this.cachedResult = cachedResult;
    }

    @Override
    public void notifyListeners() {
        MutableResult<Track> copy = SoundcloudSource.copyResult(cachedResult, source.getId());
        for (SourceListener listener : source.listeners) {
            listener.onTracksSearched(copy);
        }
    }
}
