/*
 * Contract for loading a catalog playlist in the background: sync() starts the work, listeners
 * hear each status change, and catalog is meant to be read once SYNCHRONIZED.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist

interface CatalogSyncManager {
    val catalog: CatalogPlaylist?
    val status: SyncStatus

    fun sync()
    fun addListener(listener: CatalogSyncListener)
    fun removeListener(listener: CatalogSyncListener)

    interface CatalogSyncListener {
        fun onChanged()
    }

    enum class SyncStatus {
        IDLE, SYNCHRONIZING, SYNCHRONIZED
    }
}
