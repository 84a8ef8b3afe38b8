/*
 * Keeps playlists and tracks in maps keyed by id, merging catalog tracks with separately added
 * embedded tracks.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.playlist

import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.UnlockCondition

internal class PlaylistRepositoryImpl : PlaylistRepository {
    private val playlists: MutableMap<String, CatalogPlaylist> = mutableMapOf()
    private val tracks: MutableMap<String, CatalogTrack> = mutableMapOf()
    /**
     * Embedded tracks survive every setPlaylist call and are merged back into tracks.
     */
    private val embeddedTracks: MutableMap<String, CatalogTrack> = mutableMapOf()

    override fun setPlaylist(playlist: CatalogPlaylist?) {
        // At most one playlist is held; passing null empties playlists while embedded tracks
        // remain.
        playlists.clear()
        if (playlist != null) {
            playlists[playlist.id] = playlist
        }

        // Remove all tracks except embedded ones and put all tracks into tracks map from playlist
        tracks.clear()
        tracks.putAll(embeddedTracks)

        // Catalog tracks go in after the embedded ones, so the catalog version wins on a shared
        // id. Example: embedded a plus catalog a and b gives tracks a (catalog's) and b.
        playlists.values.flatMap { it.tracks }
            .forEach { tracks[it.id] = it }

        // Replace embedded tracks by the track of the same id found in the tracks map
        embeddedTracks.forEach { (id, _) ->
            if (tracks.keys.contains(id)) {
                // The embedded entry now points at the catalog's track for that id, and isEmbedded
                // still reports it.
                embeddedTracks[id] = tracks.getValue(id)
            }
        }
    }

    override fun getTracks(): List<CatalogTrack> =
        tracks.values.toList()

    override fun getPlaylist(playlistId: String): CatalogPlaylist? =
        playlists[playlistId]

    override fun getTrack(id: String): CatalogTrack? =
        tracks[id]

    /**
     * getValue throws NoSuchElementException for an unknown id, unlike getTrack which returns
     * null.
     */
    override fun getTrackInfo(id: String): UnlockCondition? =
        tracks.getValue(id).unlockCondition

    override fun isEmbedded(id: String): Boolean =
        embeddedTracks.containsKey(id)

    override fun addEmbeddedTrack(embeddedTrack: CatalogTrack) {
        embeddedTracks[embeddedTrack.id] = embeddedTrack
        // An existing catalog track with the same id is kept in tracks.
        if (!tracks.containsKey(embeddedTrack.id)) {
            tracks[embeddedTrack.id] = embeddedTrack
        }
    }
}
