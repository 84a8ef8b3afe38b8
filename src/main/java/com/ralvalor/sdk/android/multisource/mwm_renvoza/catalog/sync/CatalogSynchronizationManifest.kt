/*
 * Holds a catalog version, compared to the stored one, and the catalog's download URL.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

data class CatalogSynchronizationManifest(
    val version: String,
    val url: String) {
}
