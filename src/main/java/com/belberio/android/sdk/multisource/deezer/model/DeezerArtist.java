/*
 * Artist parsed by Gson from Deezer JSON and exposed through the shared Artist interface.
 */
package com.belberio.android.sdk.multisource.deezer.model;

import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.google.gson.annotations.SerializedName;

public class DeezerArtist extends DeezerItem implements Artist {

    @SerializedName("id")
    private String mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("picture")
    private String mPicture;
    @SerializedName("nb_album")
    private int mNbAlbum;

    public String getId() {
        return mId;
    }

    @Override
    public String getDataId() {
        return mId;
    }

    @Override
    public String getArtistName() {
        return mName;
    }

    /**
     * Uses the same sizing as DeezerAlbum: zero by zero returns the raw picture URL, and otherwise
     * the larger side, capped at 700, is halved, so 64x64 gives "?size=32".
     */
    @Override
    public String getCover(int width, int height) {
        if (width == 0 && height == 0)
            return mPicture;

        int maxSize = Math.max(width, height);
        maxSize = Math.min(maxSize, 700);

        return mPicture + "?size=" + maxSize / 2;
    }

    /**
     * Returns 0 whatever the JSON held.
     */
    @Override
    public int getArtistNbTrack() {
        return 0;
    }

    @Override
    public int getDataType() {
        return 201;
    }

}
