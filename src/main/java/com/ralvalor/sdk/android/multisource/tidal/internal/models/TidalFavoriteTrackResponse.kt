/*
 * Has the same shape as the playlist favourite, except that the entry is read from the item key.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class TidalFavoriteTrackResponse<T>(
    @SerializedName("created") val created: String,
    @SerializedName("item") val item: T
)
