package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded

internal data class MwmRenvozaCatalogPlaylist(val id: String, val title: String, val tracks: List<MwmRenvozaCatalogTrack>) {
    /**
     * Prints every nested track, so the output grows with the playlist size.
     */
    override fun toString(): String {
        return "MwmRenvozaCatalogPlaylist(id=$id, title=$title, tracks=$tracks)"
    }
}
