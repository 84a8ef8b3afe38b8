/*
 * Keeps the last sync timestamp and the stored catalog version in SharedPreferences, with
 * in-memory copies. Every accessor first calls initialize, which loads both values once. Each
 * write updates the copy and then persists it with apply, which writes to disk asynchronously. A
 * timestamp of -1 means no sync is recorded, and a null version means none is stored.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import android.content.SharedPreferences

internal class SyncStatePreferences(
    private val sharedPreferences: SharedPreferences
) : SyncStateStore {

    private var isInitialized = false

    private var cachedCatalogVersion: String? = null
    /**
     * -1 is both the unset marker and the default passed to getLong, so an absent key reads back
     * as -1.
     */
    private var latestSyncTimestamp: Long = -1

    override var timestamp: Long
        get() {
            initialize()
            return latestSyncTimestamp
        }
        set(value) {
            initialize()
            latestSyncTimestamp = value

            sharedPreferences.edit()
                .putLong(KEY_LATEST_SYNC_TRIGGERED_TIMESTAMP, latestSyncTimestamp)
                .apply()
        }

    override val catalogVersion: String?
        get() {
            initialize()
            return cachedCatalogVersion
        }

    override fun setCatalogVersion(version: String) {
        initialize()
        cachedCatalogVersion = version

        sharedPreferences.edit()
            .putString(KEY_STORED_CATALOG_VERSION, cachedCatalogVersion)
            .apply()
    }

    override fun resetTimestamp() {
        initialize()
        latestSyncTimestamp = -1

        sharedPreferences.edit()
            .putLong(KEY_LATEST_SYNC_TRIGGERED_TIMESTAMP, latestSyncTimestamp)
            .apply()
    }

    override fun clearCatalogVersion() {
        initialize()
        cachedCatalogVersion = null

        // Removes the key instead of storing null, so a later getString falls back to its null
        // default.
        sharedPreferences.edit().remove(KEY_STORED_CATALOG_VERSION)
            .apply()
    }

    // Loads the stored values once, on first access
    private fun initialize() {
        if (isInitialized) {
            return
        }
        isInitialized = true
        // The defaults are the current field values, -1 and null, because nothing has been
        // assigned before this first load.
        latestSyncTimestamp = sharedPreferences.getLong(
            KEY_LATEST_SYNC_TRIGGERED_TIMESTAMP,
            latestSyncTimestamp
        )
        cachedCatalogVersion = sharedPreferences.getString(
            KEY_STORED_CATALOG_VERSION,
            cachedCatalogVersion
        )
    }

    companion object {
        private const val KEY_LATEST_SYNC_TRIGGERED_TIMESTAMP = "key.latest_synchronization_triggered_timestamp"
        private const val KEY_STORED_CATALOG_VERSION = "key.sored_catalog_version"
    }
}
