/*
 * Extends SourceResult with the offset and limit that were requested; both are vars defaulting to
 * 0, so they can be set after construction.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import app.source.MusicSource.SourceResult

@Keep
internal data class TidalResult<T>(
    var requestedOffset: Int = 0,
    var requestedLimit: Int = 0
) : SourceResult<T>()
