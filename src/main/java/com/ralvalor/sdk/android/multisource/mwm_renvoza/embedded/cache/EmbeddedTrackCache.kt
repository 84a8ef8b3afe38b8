/*
 * Contract: populate fills the cache, getFile looks up files by dataId.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.cache

import java.io.File

interface EmbeddedTrackCache {

    fun getFile(dataId: String): File?

    fun populate()
}
