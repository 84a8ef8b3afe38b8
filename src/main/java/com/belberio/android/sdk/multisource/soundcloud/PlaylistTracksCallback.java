/*
 * Merges one page of a playlist's tracks into the per-playlist cached result and notifies
 * listeners through onTracksFiltered. The response list is used as it is.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;

import java.util.List;

/**
 * {@link retrofit.Callback} for a list of {@link com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack}
 */
class PlaylistTracksCallback extends SoundcloudSource.PagedCallback<Track, SoundcloudTrack, List<SoundcloudTrack>> {

    final SoundcloudSource source;

    /**
     * getTracksForPlaylist passes this same cached result as the target, and copies of it go to
     * listeners.
     */
    final MutableResult cachedResult;

    PlaylistTracksCallback(SoundcloudSource source, MutableResult<Track> result, int pageOffset, int pageLimit, MutableResult cachedResult) {
        source.super(result, pageOffset, pageLimit);

        this.source = source;
        this.cachedResult = cachedResult;
    }

    @Override
    protected boolean isLastPage() {
        // Paging ends only on an empty page. For example, 45 tracks take pages of 20, 20 and 5,
        // then one empty page.
        return result.isEmpty();
    }

    @Override
    public void notifyListeners() {
        MutableResult<Track> copy = SoundcloudSource.copyResult(cachedResult, source.getId());
        for (SourceListener listener : source.listeners) {
            listener.onTracksFiltered(copy);
        }
    }

    @Override
    public List<SoundcloudTrack> extractItems(List<SoundcloudTrack> result) {
        return result;
    }
}
