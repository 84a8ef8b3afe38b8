package com.belberio.android.sdk.multisource.soundcloud.model.renvoza;

import com.google.gson.annotations.SerializedName;

/**
 * Explore feed of the Renvoza backend: the base url of the custom SoundCloud endpoint.
 */
public class RenvozaExplore {

    @SerializedName("base_url")
    private String mBaseUrl;

    public String getBaseUrl() {
        return mBaseUrl;
    }
}
