/*
 * Builds an asset-backed embedded track cache whose files live under the app's cache directory.
 * Each createTrackCache call creates fresh storage and cache objects, but they share the same
 * directory on disk.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.cache

import android.content.Context
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.playlist.PlaylistRepository

class TrackCacheFactory constructor(
    private val context: Context,
    private val catalogRepository: PlaylistRepository,
    private val embeddedTracks: List<MwmRenvozaTrack>
) {

    private fun createFileStorage(): FileStorage {
        val cacheDir = context.cacheDir
        return CacheFileStorage(cacheDir)
    }

    fun createTrackCache(): EmbeddedTrackCache {
        val fileStorage = createFileStorage()
        return AssetTrackCache(fileStorage, context.assets, catalogRepository, embeddedTracks)
    }
}
