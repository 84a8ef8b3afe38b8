/*
 * Two form-encoded POSTs to /oauth2/token under OAUTH_BASE_URL, one per grant type. Each argument
 * becomes a body field, and both deliver an OAuthCredential through the callback.
 */
package com.belberio.android.sdk.multisource.soundcloud.network.api;

import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.OAuthCredential;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Simple Android wrapper for the Soundcloud API.
 */
public interface SoundcloudOAuthApi {

    @FormUrlEncoded
    @POST("/oauth2/token")
    void refreshToken(
            @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret,
            @Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken,
            Callback<OAuthCredential> callback);

    /**
     * OAuthWebViewClient calls this with the fixed grant type "authorization_code" and the code it
     * takes from the redirect URL.
     */
    @FormUrlEncoded
    @POST("/oauth2/token")
    void requestToken(
            @Field("client_id") String clientId,
            @Field("redirect_uri") String redirectUri,
            @Field("client_secret") String clientSecret,
            @Field("grant_type") String grantType,
            @Field("code") String code,
            Callback<OAuthCredential> callback);
}
