/*
 * Turns one page of the activity feed into tracks and appends them to source.activities, the same
 * object getActivities passes in as the target. The base class stores the response, calls
 * extractItems, merges the result, asks isLastPage and then notifies listeners with
 * onTracksDelivered.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudActivitiesModel;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudActivityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link retrofit.Callback} for {@link com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudActivitiesModel}
 */
class ActivitiesCallback extends SoundcloudSource.PagedCallback<Track, SoundcloudTrack, SoundcloudActivitiesModel> {

    final SoundcloudSource source;

    ActivitiesCallback(SoundcloudSource source, MutableResult<Track> result, int pageOffset, int pageLimit) {
        // PagedCallback is an inner class of SoundcloudSource, so source.super binds the enclosing
        // instance. Offset and limit are 0 because this feed pages by cursor.
        source.super(result, pageOffset, pageLimit);

        this.source = source;
    }

    @Override
    protected boolean isLastPage() {
        // Loading is complete once a response carries no next link.
        return result.getNext() == null;
    }

    @Override
    public void notifyListeners() {
        MutableResult<Track> copy = SoundcloudSource.copyResult(source.activities, source.getId());
        for (SourceListener listener : source.listeners) {
            listener.onTracksDelivered(copy);
        }
    }

    @Override
    public List<SoundcloudTrack> extractItems(SoundcloudActivitiesModel result) {
        // The next URL is saved first, because getActivities reads its cursor parameter to request
        // the following page.
        source.activities.setNextUrl(result.getNext());
        List<SoundcloudTrack> tracks = new ArrayList<>();
        for (SoundcloudActivityModel activity : result.getActivities()) {
            SoundcloudTrack soundCloudTrack = activity.getTrack();
            // Only track-type activities that carry a track are kept, so a page can add fewer
            // items than requested, or none at all.
            if (activity.isTrackActivityType() && soundCloudTrack != null) {
                tracks.add(soundCloudTrack);
            }
        }
        return tracks;
    }
}
