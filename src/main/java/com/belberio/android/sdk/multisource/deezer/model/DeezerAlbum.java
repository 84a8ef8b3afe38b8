/*
 * Album parsed by Gson from Deezer JSON and exposed through the shared Album interface, so callers
 * handle it like albums from other sources.
 */
package com.belberio.android.sdk.multisource.deezer.model;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCharts;
import com.google.gson.annotations.SerializedName;

public class DeezerAlbum extends DeezerItem implements Album {

    @SerializedName("id")
    private String mId;
    @SerializedName("title")
    private String mName;
    @SerializedName("cover")
    private String mCover;
    @SerializedName("nb_tracks")
    private int mNbTracks;

    @SerializedName("artist")
    private DeezerArtist mArtist;
    @SerializedName("tracks")
    private DeezerCharts mTracks;

    public String getId() {
        return mId;
    }

    @Override
    public String getDataId() {
        return mId;
    }

    @Override
    public String getAlbumName() {
        return mName;
    }

    /**
     * Both sizes zero returns the stored URL unchanged; otherwise the larger side, capped at 700,
     * is halved by integer division. Example: 300x501 gives 501, so "?size=250"; 1000x200 gives
     * 700, so "?size=350".
     */
    @Override
    public String getCover(int width, int height) {
        if (width == 0 && height == 0)
            return mCover;

        int maxSize = Math.max(width, height);
        maxSize = Math.min(maxSize, 700);

        return mCover + "?size=" + maxSize / 2;
    }

    @Override
    public int getAlbumNbTrack() {
        return mNbTracks;
    }

    @Override
    public String getAlbumArtist() {
        // Null when the JSON had no artist object.
        if (mArtist != null)
            return mArtist.getArtistName();
        return null;
    }

    @Override
    public int getDataType() {
        return 202;
    }
}
