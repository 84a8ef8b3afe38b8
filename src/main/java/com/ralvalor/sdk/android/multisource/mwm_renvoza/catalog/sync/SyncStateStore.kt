/*
 * Stores sync state: the timestamp of the last sync and the stored catalog version, each of which
 * can be reset.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

internal interface SyncStateStore {
    var timestamp: Long
    fun resetTimestamp()

    val catalogVersion: String?
    fun setCatalogVersion(version: String)
    fun clearCatalogVersion()
}
