/*
 * Merges one page of a user's liked tracks, as requested by getUserTrackFeed, into that user's
 * cached feed and notifies listeners. The session user's own feed goes out through
 * onTracksDownloaded, anyone else's through onTracksQueued. An empty page marks the feed complete.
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
class UserTrackFeedCallback extends SoundcloudSource.PagedCallback<Track, SoundcloudTrack, SoundcloudCollection<SoundcloudTrack>> {

    final SoundcloudSource source;

    final MutableResult cachedResult;

    /**
     * The user whose feed was requested. It is compared with the session user only when listeners
     * are notified.
     */
    final String userId;

    UserTrackFeedCallback(SoundcloudSource source, MutableResult<Track> result, int pageOffset, int pageLimit, MutableResult cachedResult, String userId) {
        source.super(result, pageOffset, pageLimit);

        this.source = source;
        this.cachedResult = cachedResult;
        this.userId = userId;
    }

    @Override
    protected boolean isLastPage() {
        return result.getList().isEmpty();
    }

    @Override
    public void notifyListeners() {
        MutableResult<Track> copy = SoundcloudSource.copyResult(cachedResult, source.getId());
        // userId must be non-null, since equals is called on it; a different or absent session
        // user takes the else branch.
        if (userId.equals(source.session.getUserId())) {
            for (SourceListener listener : source.listeners) {
                listener.onTracksDownloaded(copy);
            }
        } else {
            for (SourceListener listener : source.listeners) {
                listener.onTracksQueued(copy);
            }
        }
    }

    @Override
    public List<SoundcloudTrack> extractItems(SoundcloudCollection<SoundcloudTrack> result) {
        return result.getList();
    }
}
