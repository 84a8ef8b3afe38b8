/*
 * Holds one page of a listing: offset and limit describe this page, while totalNumberOfItems
 * counts every page.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * For example, offset 50 with 50 items and a total of 120 leaves 20 items after this page.
 */
@Keep
internal data class TidalPagingResponse<T>(
    @SerializedName("limit") val limit: Int,
    @SerializedName("offset") val offset: Int,
    @SerializedName("totalNumberOfItems") val totalNumberOfItems: Int,
    @SerializedName("items") val items: List<T>,
)
