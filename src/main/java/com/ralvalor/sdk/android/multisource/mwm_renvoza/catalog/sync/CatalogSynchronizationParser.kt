/*
 * Turns response text into a manifest or catalog; either method may throw JSONException on
 * malformed input or return null.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist
import org.json.JSONException

interface CatalogSynchronizationParser {
    @Throws(JSONException::class)
    fun parseManifest(content: String): CatalogSynchronizationManifest?
    @Throws(JSONException::class)
    fun parseCatalog(content: String): CatalogPlaylist?
}
