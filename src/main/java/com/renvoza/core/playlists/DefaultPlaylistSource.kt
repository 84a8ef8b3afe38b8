/*
 * Serves four fixed playlists and remembers which track ids have arrived in search results for
 * them, so callers can ask whether a track belongs to one of these playlists. On construction it
 * registers a listener on the source and reloads ids saved in preferences. Each later matching
 * result is added to the in-memory set, and the whole set is written back. The set only grows, and
 * its ids survive restarts.
 */
package com.renvoza.core.playlists

import android.content.SharedPreferences
import app.source.MusicSource
import app.source.SourceListener
import com.belberio.android.sdk.multisource.datamodels.Playlist
import com.belberio.android.sdk.multisource.datamodels.Track
import com.belberio.android.sdk.multisource.soundcloud.SoundcloudSource
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudPlaylist

/**
 * Default [PlaylistSource] implementation.
 * Returns the default playlists and maintains a set of track ids contained in these playlists.
 */
class DefaultPlaylistSource(
        soundcloudSource: SoundcloudSource,
        private val preferences: SharedPreferences
) : PlaylistSource {

    /**
     * Declared before the init block, so the list and the set exist by the time the listener is
     * registered and saved ids are loaded.
     */
    private val defaultPlaylists = createPlaylists()
    private val trackIds = mutableSetOf<String>()

    init {
        soundcloudSource.register(createSearchListener())
        loadTrackIds()
    }

    override val playlists: List<Playlist>
        get() = defaultPlaylists.toList()

    /**
     * Includes ids saved in earlier sessions. It returns false for any id until a matching result
     * or the saved set supplies it.
     */
    override fun containsTrackId(trackId: String) = trackIds.contains(trackId)

    private fun createPlaylists(): MutableList<Playlist> {
        return mutableListOf<Playlist>().apply {
            add(HipHopRapPlaylist())
            add(FestivalEdmPlaylist())
            add(HouseTechHousePlaylist())
            add(TrapDubstepPlaylist())
        }
    }

    private fun createSearchListener(): SourceListener {
        return object : SourceListener() {
            override fun onTracksFiltered(result: MusicSource.SourceResult<Track>) {
                // Results for other requests are ignored. A playlist matches when its data id
                // equals the request id.
                if (hasPlaylist(result.requestId)) {
                    val newTrackIds = result.resultList.map { it.dataId }
                    addTrackIdsAndPersist(newTrackIds)
                }
            }
        }
    }

    private fun hasPlaylist(requestId: String): Boolean {
        return defaultPlaylists.any { it.dataId == requestId }
    }

    private fun loadTrackIds() {
        val savedIds = preferences.getStringSet(PREF_TRACK_IDS, null)
        // Copies the elements instead of keeping the returned set, which SharedPreferences says
        // must not be modified. With no saved value, the set stays empty.
        savedIds?.let { trackIds.addAll(it) }
    }

    private fun persistTrackIds() {
        // Writes a snapshot copy of the set. apply saves it in the background and reports no
        // result.
        preferences.edit().putStringSet(PREF_TRACK_IDS, trackIds.toSet()).apply()
    }

    private fun addTrackIdsAndPersist(newTrackIds: List<String>) {
        trackIds.addAll(newTrackIds)
        persistTrackIds()
    }

    companion object {
        private const val PREF_TRACK_IDS = "track_ids"
    }

    /**
     * Each playlist fixes the data id that the listener matches against request ids. It ignores
     * the requested cover size and always returns the same image.
     */
    class HipHopRapPlaylist : SoundcloudPlaylist() {
        override fun getDataId() = "soundcloud:playlists:962904907"

        override fun getPlaylistName() = "Hip Hop & Rap"

        override fun getCover(width: Int, height: Int): String {
            return "https://i1.sndcdn.com/artworks-000309188040-bjlav7-original.jpg"
        }
    }

    class FestivalEdmPlaylist : SoundcloudPlaylist() {
        override fun getDataId() = "soundcloud:playlists:961442758"

        override fun getPlaylistName() = "Festival EDM"

        override fun getCover(width: Int, height: Int): String {
            return "https://i1.sndcdn.com/artworks-000225042779-uxumpn-original.jpg"
        }
    }

    class HouseTechHousePlaylist : SoundcloudPlaylist() {
        override fun getDataId() = "soundcloud:playlists:961512502"

        override fun getPlaylistName() = "House & Tech House"

        override fun getCover(width: Int, height: Int): String {
            return "https://i1.sndcdn.com/artworks-000554881665-y6wh8s-original.jpg"
        }
    }

    class TrapDubstepPlaylist : SoundcloudPlaylist() {
        override fun getDataId() = "soundcloud:playlists:961513921"

        override fun getPlaylistName() = "Trap & Dubstep"

        override fun getCover(width: Int, height: Int): String {
            return "https://i1.sndcdn.com/artworks-JIamBhXrprL0-0-original.jpg"
        }
    }
}
