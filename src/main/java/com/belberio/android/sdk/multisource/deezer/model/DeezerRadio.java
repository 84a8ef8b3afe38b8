/*
 * Radio parsed by Gson from Deezer JSON and exposed through the shared Radio interface.
 */
package com.belberio.android.sdk.multisource.deezer.model;

import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.google.gson.annotations.SerializedName;

public class DeezerRadio extends DeezerItem implements Radio {

    @SerializedName("id")
    private String mId;

    @SerializedName("title")
    private String mName;

    @SerializedName("picture")
    private String mPicture;


    @Override
    public String getDataId() {
        return mId;
    }

    @Override
    public String getRadioName() {
        return mName;
    }

    /**
     * Ignores the requested size and returns the picture URL as parsed, which may be null.
     */
    @Override
    public String getCover(int width, int height) {
        return mPicture;
    }

    @Override
    public int getDataType() {
        return 204;
    }
}
