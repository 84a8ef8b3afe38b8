/*
 * Builds a CatalogSyncManager with its collaborators wired together.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import android.content.Context
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaCatalogConfiguration
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors.ErrorHandler
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.Logger2
import com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread.MainThreadPost

internal class CatalogSynchronizationFactory(
    private val context: Context,
    private val debug: Boolean,
    private val mainThreadPost: MainThreadPost,
    private val errorManager: ErrorHandler,
    private val logger: Logger2,
    private val catalogConfiguration: MwmRenvozaCatalogConfiguration) {

    /**
     * One parser serves both storage and API. One CatalogStorage goes to the API, which writes
     * downloaded catalogs into it, and to the manager, which loads and reads them.
     */
    fun createSynchronizationManager(): CatalogSyncManager {
        val parser = createParser()
        val storage = createStorage()
        val storageFile = createStorageFile(parser)
        val api = createCatalogApi(parser, storageFile)

        return CatalogSyncManagerImpl(mainThreadPost, storage, storageFile, api, errorManager, logger)
    }

    /**
     * The debug flag becomes usePreviewUrl, choosing the dev manifest endpoint instead of the prod
     * one.
     */
    private fun createCatalogApi(parser: CatalogSynchronizationParser, storageFile: CatalogStorage): CatalogSynchronizationApi =
        CatalogSynchronizationHttpApi(catalogConfiguration, parser, storageFile, errorManager, logger, debug)

    private fun createParser(): CatalogSynchronizationParser =
        CatalogSyncParser(catalogConfiguration, logger)

    /**
     * Version and timestamp persist in app-private shared preferences, so the one-day expiry
     * survives restarts.
     */
    private fun createStorage(): SyncStateStore =
        SyncStatePreferences(context.getSharedPreferences("catalog_synchronization_storage", Context.MODE_PRIVATE))

    /**
     * The catalog file lives under the app's private files directory.
     */
    private fun createStorageFile(parser: CatalogSynchronizationParser): CatalogStorage =
        CatalogFileStorage(context.filesDir, parser, logger, errorManager)
}
