/*
 * Wraps one favourited playlist with its created value, kept as raw text; T is the playlist model.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class TidalFavoritePlaylistResponse<T>(
    @SerializedName("created") val created: String,
    @SerializedName("playlist") val playlist: T
)
