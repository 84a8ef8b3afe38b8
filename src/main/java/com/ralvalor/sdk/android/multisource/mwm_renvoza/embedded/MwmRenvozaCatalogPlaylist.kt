/*
 * Groups a playlist id and title with its CatalogTrack list; toString uses the
 * MwmRenvozaCatalogPlaylist name.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded

data class CatalogPlaylist(val id: String, val title: String, val tracks: List<CatalogTrack>) {
    override fun toString(): String {
        return "MwmRenvozaCatalogPlaylist(id=$id, title=$title, tracks=$tracks)"
    }
}
