/*
 * Merges one page of a playlist search into the cached result for that query and notifies
 * listeners through onPlaylistsUpdated. The response is already a plain list, so extractItems
 * passes it through unchanged.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import app.source.SourceListener;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudPlaylist;

import java.util.List;

/**
 * {@link retrofit.Callback} for a list of {@link com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudPlaylist}
 */
class PlaylistSearchCallback extends SoundcloudSource.PagedCallback<Playlist, SoundcloudPlaylist, List<SoundcloudPlaylist>> {

    final SoundcloudSource source;

    /**
     * This is the same object as the target given by searchPlaylists. Listeners receive copies of
     * it.
     */
    final MutableResult cachedResult;

    PlaylistSearchCallback(SoundcloudSource source, MutableResult<Playlist> result, int pageOffset, int pageLimit, MutableResult cachedResult) {
        source.super(result, pageOffset, pageLimit);

        this.source = source;
        this.cachedResult = cachedResult;
    }

    @Override
    protected boolean isLastPage() {
        // Only an empty page ends paging. A final page of exactly 20 playlists therefore needs one
        // more request that returns none before the result reaches code 2.
        return result.isEmpty();
    }

    @Override
    public void notifyListeners() {
        MutableResult<Playlist> copy = SoundcloudSource.copyResult(cachedResult, source.getId());
        for (SourceListener listener : source.listeners) {
            listener.onPlaylistsUpdated(copy);
        }
    }

    @Override
    public List<SoundcloudPlaylist> extractItems(List<SoundcloudPlaylist> result) {
        return result;
    }
}
