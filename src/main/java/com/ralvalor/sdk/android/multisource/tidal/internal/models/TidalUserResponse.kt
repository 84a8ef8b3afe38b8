/*
 * Gson parses the user reply into this, giving a numeric user id and the account's country code.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class TidalUserResponse(
    @SerializedName("userId") val userId: Long,
    @SerializedName("countryCode") val countryCode: String
)
