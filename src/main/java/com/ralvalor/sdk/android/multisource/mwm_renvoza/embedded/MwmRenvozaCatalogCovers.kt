/*
 * Holds three cover strings by size; toString prints them under the MwmRenvozaCatalogCovers name.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded

public data class CatalogCovers(
        val small: String,
        val medium: String,
        val large: String
) {
    override fun toString(): String {
        return "MwmRenvozaCatalogCovers(small=$small, medium=$medium, large=$large)"
    }
}
