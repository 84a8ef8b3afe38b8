/*
 * Genre parsed by Gson from Deezer JSON and exposed through the shared Genre interface; only its
 * id and name are read.
 */
package com.belberio.android.sdk.multisource.deezer.model;

import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.google.gson.annotations.SerializedName;

public class DeezerGenre extends DeezerItem implements Genre {

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @Override
    public String getDataId() {
        return mId;
    }

    @Override
    public String getGenreName() {
        return mName;
    }

    /**
     * No image field is mapped, so every size yields null.
     */
    @Override
    public String getCover(int width, int height) {
        return null;
    }

    @Override
    public int getDataType() {
        return 205;
    }
}
