/*
 * Contract for an in-memory lookup of catalog playlists and tracks by id. setPlaylist replaces the
 * catalog content, while embedded tracks are added separately and remembered as embedded.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.playlist

import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.UnlockCondition

interface PlaylistRepository {
    fun setPlaylist(playlist: CatalogPlaylist?)
    fun getTracks(): List<CatalogTrack>
    fun getPlaylist(playlistId: String): CatalogPlaylist?
    fun getTrack(id: String): CatalogTrack?
    fun getTrackInfo(id: String): UnlockCondition?
    fun isEmbedded(id: String) : Boolean
    fun addEmbeddedTrack(embeddedTrack: CatalogTrack)
}
