package com.ralvalor.sdk.android.multisource.mwm_renvoza

/**
 * Both endpoint URLs must be given, even if a build only uses one.
 */
public data class MwmRenvozaCatalogConfiguration(
    val manifestEndPointUrlDev: String,
    /**
     * Manifest endpoints used to fetch the catalog json.
     * You can use specific urls for dev and prod build types.
     */
    val manifestEndPointUrlProd: String,
    /**
     * The version of the catalog json that this client supports.
     */
    val catalogJsonVersion: String
)
