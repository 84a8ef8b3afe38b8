/*
 * Gson fills the two tokens from the token endpoint's json; a field missing from the answer stays
 * null.
 */
package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens answered by the SoundCloud token endpoint.
 */
public class OAuthCredential {

    @SerializedName("access_token")
    private String mAccessToken;

    @SerializedName("refresh_token")
    private String mRefreshToken;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
