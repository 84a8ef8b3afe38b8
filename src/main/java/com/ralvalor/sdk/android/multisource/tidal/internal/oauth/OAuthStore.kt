/*
 * Describes a token store that returns one token and saves the access token, refresh token and
 * token type together.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.oauth

internal interface OAuthStore {

    fun getToken(): String?

    fun storeTokens(accessToken: String?, refreshToken: String?,
                    tokenType: String?)
}
