/*
 * Holds one process-wide instance with the cache directory, the debug flag, the catalog
 * configuration and storage, network and thread managers that are created lazily. initialize must
 * run before any getter, because each getter dereferences the instance with !! and throws
 * NullPointerException if it is null. Only the first initialize call takes effect.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api

import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaCatalogConfiguration
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.a.NetworkManager
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.a.NetworkManagerFactory
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.b.FileStorage
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.b.FileStorageFactory
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.c.ThreadManager
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.c.ThreadManagerFactory
import java.io.File

internal class TrackStandaloneApi private constructor(
    private val cacheDir: File,
    private val isDebug: Boolean
) {

    /**
     * The dev and prod manifest URLs share one host and differ only in the sandbox or production
     * path segment. CatalogSyncParser compares its configured catalogJsonVersion with a catalog's
     * version field.
     */
    private val catalogConfig = MwmRenvozaCatalogConfiguration(
        manifestEndPointUrlDev = "$CATALOG_HOST/sandbox/playlists/manifest.json",
        manifestEndPointUrlProd = "$CATALOG_HOST/production/playlists/manifest.json",
        catalogJsonVersion = "2021-02-15"
    )

    /**
     * Each manager is built by its factory on first access and then reused for the life of the
     * instance.
     */
    private val fileStorage: FileStorage by lazy { FileStorageFactory().create() }
    private val networkManager: NetworkManager by lazy { NetworkManagerFactory().create() }
    private val threadManager: ThreadManager by lazy { ThreadManagerFactory().create() }

    companion object {

        /**
         * Host of the catalog manifests; the system property "renvoza.catalog.base_url" points it
         * elsewhere (a local replacement server for runs and tests).
         */
        private val CATALOG_HOST = System.getProperty("renvoza.catalog.base_url", "https://catalog-host.example")

        private var instance: TrackStandaloneApi? = null

        fun initialize(cacheDir: File, isDebug: Boolean) {
            // A second call with another cacheDir or isDebug value is ignored, and the first
            // values stay in use.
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

        fun getFileStorage(): FileStorage {
            return instance!!.fileStorage
        }

        fun getNetworkManager(): NetworkManager {
            return instance!!.networkManager
        }

        fun getThreadManager(): ThreadManager {
            return instance!!.threadManager
        }

        fun isDebug(): Boolean {
            return instance!!.isDebug
        }

    }

}
