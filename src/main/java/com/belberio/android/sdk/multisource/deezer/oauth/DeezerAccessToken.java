package com.belberio.android.sdk.multisource.deezer.oauth;

/**
 * Access token given by Deezer in exchange of the authorization code.
 */
class DeezerAccessToken {

    private final String accessToken;

    DeezerAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
