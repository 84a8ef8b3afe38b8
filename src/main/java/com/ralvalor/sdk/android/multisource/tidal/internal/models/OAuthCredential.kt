/*
 * Gson fills this from an OAuth token reply, mapping each snake_case key onto a field, so
 * expires_in lands in expireIn.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class OAuthCredential(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expireIn: Int,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("refresh_token") val refreshToken: String,
)
