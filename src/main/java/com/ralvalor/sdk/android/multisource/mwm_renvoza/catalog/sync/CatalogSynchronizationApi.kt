/*
 * Blocking network calls the sync manager runs on its worker thread; null signals that nothing
 * usable came back.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import androidx.annotation.WorkerThread
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist

interface CatalogSynchronizationApi {
    @WorkerThread
    fun fetchManifest(): CatalogSynchronizationManifest?
    @WorkerThread
    fun fetchCatalog(url: String): CatalogPlaylist?
}
