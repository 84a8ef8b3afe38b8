package com.belberio.android.sdk.multisource.deezer.oauth;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

/**
 * Oauth access token requester
 *
 */
class AccessTokenRequester {

    /**
     * Deezer auth and access token API call scheme; the system property "deezer.connect.base_url"
     * points its host elsewhere (a local replacement server for runs and tests).
     */
    private static final String DEEZER_ACCESS_TOKEN_URI = System.getProperty("deezer.connect.base_url",
            "https://connect.deezer.com") + "/oauth/access_token.php";

    private final OkHttpClient httpClient;

    /**
     * Each requester owns its own client, with its own connection pool.
     */
    public AccessTokenRequester() {
        httpClient = new OkHttpClient();
    }

    /**
     * Try to retrieve an access_token from the code given by Deezer website.
     */
    public void requestAccessToken(String appId, String clientSecret, String code, Callback callback) {
        // The builder percent-encodes each value. A secret or code containing '&' or '=' therefore
        // stays a single parameter.
        HttpUrl.Builder accessTokenUriBuilder = HttpUrl.parse(DEEZER_ACCESS_TOKEN_URI).newBuilder();
        HttpUrl accessTokenUri = accessTokenUriBuilder.addQueryParameter("app_id", appId)
                .addQueryParameter("secret", clientSecret)
                .addQueryParameter("code", code)
                .build();

        Request accessTokenRequest = new Request.Builder().url(accessTokenUri)
                .build();
        // The call runs asynchronously. OkHttp invokes the callback on its own worker thread, not
        // the main thread, so UI work there must be posted back.
        httpClient.newCall(accessTokenRequest).enqueue(callback);
    }

}
