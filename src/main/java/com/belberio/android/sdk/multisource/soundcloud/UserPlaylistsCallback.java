/*
 * Merges one page of a user's playlists into that user's cached result and notifies listeners. The
 * event depends on whose playlists they are: onPlaylistsReady when userId equals the session
 * user's id, onPlaylistsSynced otherwise. Paging ends when a page comes back empty.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudPlaylist;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudCollection;

import java.util.List;

/**
 * {@link retrofit.Callback} for a list of {@link com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudPlaylist}
 */
class UserPlaylistsCallback extends SoundcloudSource.PagedCallback<Playlist, SoundcloudPlaylist, SoundcloudCollection<SoundcloudPlaylist>> {

    final SoundcloudSource source;

    final MutableResult cachedResult;

    /**
     * The user the request was made for. It is compared at notify time, so the check uses
     * whichever user the session holds when the reply arrives.
     */
    final String userId;

    UserPlaylistsCallback(SoundcloudSource source, MutableResult<Playlist> result, int pageOffset, int pageLimit, MutableResult cachedResult, String userId) {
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
        MutableResult<Playlist> copy = SoundcloudSource.copyResult(cachedResult, source.getId());
        // userId must be non-null here, since equals is called on it.
        if (userId.equals(source.session.getUserId())) {
            for (SourceListener listener : source.listeners) {
                listener.onPlaylistsReady(copy);
            }
        } else {
            for (SourceListener listener : source.listeners) {
                listener.onPlaylistsSynced(copy);
            }
        }
    }

    @Override
    public List<SoundcloudPlaylist> extractItems(SoundcloudCollection<SoundcloudPlaylist> result) {
        return result.getList();
    }
}
