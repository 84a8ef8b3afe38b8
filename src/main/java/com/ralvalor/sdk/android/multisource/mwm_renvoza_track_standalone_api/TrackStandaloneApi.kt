package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api

import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaCatalogConfiguration
import com.ralvalor.sdk.android.multisource.mwm_renvoza.TrackStorage
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.modules.catalog.CatalogService
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.modules.catalog.CatalogServiceBuilder
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.modules.manifest.ManifestParserBuilder
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.modules.model.ModelService
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.modules.model.ModelServiceBuilder
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.modules.playlist.PlaylistService
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.modules.playlist.PlaylistServiceBuilder
import java.io.File

/**
 * Process-wide holder that initialize creates. Every getter dereferences it with !!, so a call
 * before initialize throws NullPointerException.
 */
internal class TrackStandaloneApi private constructor(
    private val cacheDir: File,
    private val isDebug: Boolean
) {

    /**
     * CatalogSyncParser rejects any catalog whose "version" differs from the catalogJsonVersion of
     * the configuration it receives.
     */
    private val catalogConfig = MwmRenvozaCatalogConfiguration(
        manifestUrl = "https://catalog-host.example/sandbox/playlists/manifest.json",
        manifestDebugUrl = "https://catalog-host.example/production/playlists/manifest.json",
        catalogJsonVersion = "2021-02-15"
    )

    /**
     * Each service is built on first access through its getter, not when the instance is created.
     */
    private val manifestParser: TrackStorage by lazy { ManifestParserBuilder().build() }
    private val modelService: ModelService by lazy { ModelServiceBuilder().build() }
    private val catalogService: CatalogService by lazy { CatalogServiceBuilder().build() }
    private val playlistService: PlaylistService by lazy { PlaylistServiceBuilder().build() }

    companion object {

        private var instance: TrackStandaloneApi? = null

        /**
         * Only the first call has an effect. Later calls keep the original cacheDir and isDebug,
         * even if they pass different values.
         */
        fun initialize(cacheDir: File, isDebug: Boolean) {
            val wasNotInitializedBefore = instance == null
            if (wasNotInitializedBefore) {
                instance = TrackStandaloneApi(cacheDir, isDebug)
            }
        }

        fun getCacheDir(): File {
            return instance!!.cacheDir
        }

        fun getConfig(): MwmRenvozaCatalogConfiguration {
            return instance!!.catalogConfig
        }

        fun getModelService(): ModelService {
            return instance!!.modelService
        }

        fun getCatalogService(): CatalogService {
            return instance!!.catalogService
        }

        fun getPlaylistService(): PlaylistService {
            return instance!!.playlistService
        }

        fun getManifestParser(): TrackStorage {
            return instance!!.manifestParser
        }

        fun isDebug(): Boolean {
            return instance!!.isDebug
        }

    }

}
