/*
 * Runs a one-shot catalog synchronization. sync() marks SYNCHRONIZING, then a new thread either
 * reloads the stored catalog or fetches a manifest; it fetches when the last sync is a day old or
 * the stored file won't load. The catalog itself is downloaded only if the manifest's version
 * differs from the stored one. SyncStateStore holds the version and timestamp, and CatalogStorage
 * holds the catalog that the getter returns. Finishing and every listener notification hop to the
 * main thread.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import androidx.annotation.WorkerThread
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors.ErrorHandler
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.Logger2
import com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread.MainThreadPost
import com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync.CatalogSyncManager.CatalogSyncListener
import java.util.concurrent.TimeUnit

internal class CatalogSyncManagerImpl(
    private val mainThreadPost: MainThreadPost,
    private val catalogSynchronizationStorage: SyncStateStore,
    private val catalogSynchronizationStorageFile: CatalogStorage,
    private val catalogSynchronizationApi: CatalogSynchronizationApi,
    private val errorManager: ErrorHandler,
    private val logger: Logger2) : CatalogSyncManager {

    /**
     * Only sync() and setSynchronized() write this, and nothing returns it to IDLE. After one sync
     * call the status stays SYNCHRONIZING or SYNCHRONIZED for the life of the instance, so later
     * sync() calls return at once.
     */
    override var status: CatalogSyncManager.SyncStatus = CatalogSyncManager.SyncStatus.IDLE
        private set

    private var asyncUpdate: Boolean = false

    private val listeners: MutableList<CatalogSyncListener> = mutableListOf()

    override val catalog: CatalogPlaylist?
        get() {
            // Reading before the background work ends is reported to the logger and the
            // ErrorHandler rather than thrown, and yields null.
            if (status != CatalogSyncManager.SyncStatus.SYNCHRONIZED) {
                val errorMessage = "The RenvozaCatalog isn't finished to sychronize, status : $status"
                logger.error(TAG, errorMessage)
                errorManager.handle(IllegalStateException(errorMessage))
                return null
            }

            return catalogSynchronizationStorageFile.catalog
        }

    override fun sync() {
        if (status == CatalogSyncManager.SyncStatus.SYNCHRONIZING || status == CatalogSyncManager.SyncStatus.SYNCHRONIZED)
            return

        status = CatalogSyncManager.SyncStatus.SYNCHRONIZING
        notifyListeners()

        if (!isSyncExpired()) {
            // Sync not expired: load the stored catalog, fetch it again if it can't be loaded
            Thread {
                val loadResult = catalogSynchronizationStorageFile.loadCatalog()
                // The stored file is unusable, so the saved version and timestamp are discarded
                // before fetching the manifest afresh.
                if (loadResult == CatalogStorage.LoadResult.ERROR || loadResult == CatalogStorage.LoadResult.FILE_NOT_FOUND) {
                    catalogSynchronizationStorage.clearCatalogVersion()
                    catalogSynchronizationStorage.resetTimestamp()

                    fetchManifest()
                    setSynchronized()
                } else {
                    setSynchronized()
                }
            }.start()
        } else {
            // Sync expired: fetch the manifest
            Thread {
                fetchManifest()
                setSynchronized()
            }.start()
        }
    }

    override fun addListener(listener: CatalogSyncListener) {
        if (listeners.contains(listener))
            return
        listeners.add(listener)
    }

    override fun removeListener(listener: CatalogSyncListener) {
        listeners.remove(listener)
    }

    private fun isSyncExpired(): Boolean {
        val lastSyncTimestamp = catalogSynchronizationStorage.timestamp
        // Example: a last sync 25 hours ago gives 90,000,000 ms, at least the 86,400,000 ms
        // interval, so it is expired; a timestamp ahead of the clock gives a negative gap and is
        // not.
        return (System.currentTimeMillis() - lastSyncTimestamp) >= SYNC_INTERVAL
    }

    private fun notifyListeners() {
        if (!mainThreadPost.isCurrentThread()) {
            mainThreadPost.post { notifyListeners() }
            return
        }
        // Iterates a copy, so a listener that adds or removes listeners inside onChanged does not
        // disturb the loop.
        listeners.toList().forEach { it.onChanged() }
    }

    private fun setSynchronized() {
        if (!mainThreadPost.isCurrentThread()) {
            mainThreadPost.post { setSynchronized() }
            return
        }
        status = CatalogSyncManager.SyncStatus.SYNCHRONIZED
        notifyListeners()
    }

    /**
     * Can be called only from a thread different to main thread
     */
    @WorkerThread
    private fun fetchManifest() {
        val manifest = catalogSynchronizationApi.fetchManifest()
        // No manifest: fall back to whatever catalog is already stored and leave the timestamp
        // untouched.
        if (manifest == null) {
            catalogSynchronizationStorageFile.loadCatalog()
            return
        }

        // Update timestamp without checking the catalog version
        catalogSynchronizationStorage.timestamp = System.currentTimeMillis()

        // Same version
        if (manifest.version == catalogSynchronizationStorage.catalogVersion) {
            catalogSynchronizationStorageFile.loadCatalog()
        } else {
            val catalogData = catalogSynchronizationApi.fetchCatalog(manifest.url)
            if (catalogData == null) {
                catalogSynchronizationStorageFile.loadCatalog()
            } else {
                // The HTTP API writes the downloaded catalog into this same CatalogStorage before
                // returning it, so loading the file picks up the new data. The version is saved
                // only once that load succeeds, so a failed load keeps the old version.
                val loadResult = catalogSynchronizationStorageFile.loadCatalog()
                if (loadResult == CatalogStorage.LoadResult.LOADED) {
                    catalogSynchronizationStorage.setCatalogVersion(manifest.version)
                    asyncUpdate = true
                }
            }
        }
    }

    companion object {
        private const val TAG = "CatalogSyncManagerImpl"
        private val SYNC_INTERVAL: Long = TimeUnit.DAYS.toMillis(1)
    }
}
