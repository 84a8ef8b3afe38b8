/*
 * Merges one page of a track search, wrapped in a SoundcloudCollection, into the cached result for
 * that query and notifies listeners with onTracksFetched. The collection's list is the page
 * itself. An empty list marks the search complete, so a full last page costs one extra request.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudCollection;

import java.util.List;

/**
 * {@link retrofit.Callback} for a list of {@link com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack}
 */
class TrackSearchCallback extends SoundcloudSource.PagedCallback<Track, SoundcloudTrack, SoundcloudCollection<SoundcloudTrack>> {

    final SoundcloudSource source;

    /**
     * Target and this field are the same cached object, so the copy sent to listeners includes the
     * page just merged.
     */
    final MutableResult cachedResult;

    TrackSearchCallback(SoundcloudSource source, MutableResult<Track> result, int pageOffset, int pageLimit, MutableResult cachedResult) {
        source.super(result, pageOffset, pageLimit);

        this.source = source;
        this.cachedResult = cachedResult;
    }

    @Override
    protected boolean isLastPage() {
        return result.getList().isEmpty();
    }

    @Override
    public void notifyListeners() {
        MutableResult<Track> copy = SoundcloudSource.copyResult(cachedResult, source.getId());
        for (SourceListener listener : source.listeners) {
            listener.onTracksFetched(copy);
        }
    }

    @Override
    public List<SoundcloudTrack> extractItems(SoundcloudCollection<SoundcloudTrack> result) {
        return result.getList();
    }
}
