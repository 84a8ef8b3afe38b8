/*
 * Holds a track manifest as an opaque string, alongside the mime type that says how to read it.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class TrackManifestResponse(
    @SerializedName("manifestMimeType") val manifestMimeType: String,
    @SerializedName("manifest") val manifest: String,
)
