/*
 * Declares the two form-encoded POSTs to the OAuth token endpoint. One exchanges an authorization
 * code, with its PKCE code verifier and redirect URI, for credentials. The other trades a refresh
 * token for new ones.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.web_request

import androidx.annotation.Keep

import com.ralvalor.sdk.android.multisource.tidal.internal.models.OAuthCredential
import com.ralvalor.sdk.android.multisource.tidal.internal.models.RefreshTokenResponse

import retrofit.Callback
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.POST

/**
 * The Tidal web service
 *
 */

@Keep
internal interface TidalService {

    /**
     * Authenticate the user
     */
    @FormUrlEncoded
    @POST("/oauth2/token")
    fun authenticateUser(@Field("client_id") clientId: String,
                         @Field("client_secret") clientSecret: String,
                         @Field("code") code: String,
                         @Field("code_verifier") codeVerifier: String,
                         @Field("redirect_uri") redirectUri: String,
                         @Field("grant_type") grantType: String,
                         callback: Callback<OAuthCredential>)

    /**
     * Uses the same path as authenticateUser; the grant_type value the caller passes tells the
     * server which exchange to perform.
     */
    @FormUrlEncoded
    @POST("/oauth2/token")
    fun refreshToken(@Field("client_id") clientId: String,
                         @Field("refresh_token") refreshToken: String,
                         @Field("grant_type") grantType: String,
                         @Field("scope") scope: String,
                         callback: Callback<RefreshTokenResponse>)

    /**
     * ENDPOINT_PROD is read from the system property once, when the companion is first
     * initialized, so it can't be a const.
     */
    companion object {
        // Unlike the API hosts, both auth hosts have no trailing slash.
        const val ENDPOINT_DEV = "https://auth.stage.tidal.com/v1"
        // The system property "tidal.auth.base_url" points it elsewhere (a local replacement server).
        val ENDPOINT_PROD: String = System.getProperty("tidal.auth.base_url", "https://auth.tidal.com/v1")
    }
}
