package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud;

import com.google.gson.annotations.SerializedName;

/**
 * What the signed-in account is: its urn, and whether it is a limited (free) account.
 */
public class SoundcloudMeFeatures {

    @SerializedName("urn")
    private String mUrn;

    @SerializedName("limited_access")
    private boolean mLimitedAccess;

    public String getUrn() {
        return mUrn;
    }

    public boolean isLimitedAccess() {
        return mLimitedAccess;
    }
}
