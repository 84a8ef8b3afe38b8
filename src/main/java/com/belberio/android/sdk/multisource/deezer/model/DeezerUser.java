/*
 * User parsed by Gson from Deezer JSON and exposed through the shared User interface, plus the raw
 * status string.
 */
package com.belberio.android.sdk.multisource.deezer.model;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.google.gson.annotations.SerializedName;

public class DeezerUser extends DeezerItem implements User {

    /**
     * Values to compare against getStatus; the status stays the string from the JSON and is never
     * converted to a number.
     */
    public static final String USER_FREE = "0";
    public static final String USER_PREMIUM = "1";
    public static final String USER_PREMIUM_PLUS = "2";
    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("picture")
    private String mPicture;
    @SerializedName("status")
    String mStatus;

    @Override
    public String getDataId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getDataType() {
        return 210;
    }

    /**
     * Ignores the size arguments and returns the picture URL as parsed.
     */
    @Override
    public String getCover(int width, int height) {
        return mPicture;
    }

    public String getStatus() {
        return mStatus;
    }
}
