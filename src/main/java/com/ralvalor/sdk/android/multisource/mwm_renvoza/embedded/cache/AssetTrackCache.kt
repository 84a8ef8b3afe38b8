/*
 * Copies tracks bundled as app assets into file storage and registers each with the playlist
 * repository as a free catalog track. populate walks the embedded list in order. It copies the
 * asset at trackUrl only when storage has no file for that dataId. It then adds the converted
 * track whether or not a copy happened. getFile reads the same storage that populate fills.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.cache

import android.content.res.AssetManager
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogCovers
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.UnlockCondition
import com.ralvalor.sdk.android.multisource.mwm_renvoza.playlist.PlaylistRepository
import java.io.File

class AssetTrackCache constructor(
    private val fileStorage: FileStorage,
    private val assets: AssetManager,
    private val catalogRepository: PlaylistRepository,
    private val embeddedTracks: List<MwmRenvozaTrack>
) : EmbeddedTrackCache {

    private fun toCatalogTrack(track: MwmRenvozaTrack): CatalogTrack {
        return CatalogTrack(
            id = track.dataId,
            title = track.trackName,
            duration = (track.trackDuration / 1000).toInt(),
            artist = track.trackArtist,
            bpm = track.bpm,
            unlockCondition = UnlockCondition.FREE,
            genres = emptyList(),
            cover = CatalogCovers(
                small = track.getCover(0, 0),
                medium = track.getCover(0, 0),
                large = track.getCover(0, 0)
            ),
            fileUrl = track.trackUrl,
            unlockId = null
        )
    }

    override fun getFile(dataId: String): File? {
        return fileStorage.getFile(dataId)
    }

    override fun populate() {
        // For each asset pack,
        embeddedTracks.forEach { track ->

            val cacheFile = fileStorage.getFile(track.dataId)

            if (cacheFile == null) {

                // An exception from opening or storing leaves populate at once, so later tracks
                // are neither copied nor added.
                assets.open(track.trackUrl).use {
                    fileStorage.store(track, it)
                }
            }

            catalogRepository.addEmbeddedTrack(toCatalogTrack(track))
        }
    }
}
