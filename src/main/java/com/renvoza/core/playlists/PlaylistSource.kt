package com.renvoza.core.playlists

import com.belberio.android.sdk.multisource.datamodels.Playlist

/**
 * A source of app playlists.
 */
interface PlaylistSource {

    /**
     * List of playlists.
     */
    val playlists: List<Playlist>

    /**
     * @param trackId track id to search.
     * @return `true` if one app playlist contains a track with given [trackId].
     */
    fun containsTrackId(trackId: String): Boolean
}
