/*
 * Gson parses a refresh reply into this; unlike OAuthCredential it carries no refresh token or
 * expiry.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class RefreshTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String,
)
