/*
 * Playlist parsed by Gson from Deezer JSON and exposed through the shared Playlist interface, with
 * a track count taken from either of two JSON fields.
 */
package com.belberio.android.sdk.multisource.deezer.model;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCharts;
import com.google.gson.annotations.SerializedName;

public class DeezerPlaylist extends DeezerItem implements Playlist {

    @SerializedName("id")
    private String mId;
    @SerializedName("title")
    private String mName;
    @SerializedName("nb_tracks")
    private int mNbTracks;
    @SerializedName("picture")
    private String mPicture;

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
    public String getPlaylistName() {
        return mName;
    }

    /**
     * Unlike the album and artist versions, the capped size is not halved: 300x500 gives
     * "?size=500", and 900x100 gives "?size=700".
     */
    @Override
    public String getCover(int width, int height) {
        if (width == 0 && height == 0)
            return mPicture;

        int maxSize = Math.max(width, height);
        maxSize = Math.min(maxSize, 700);

        return mPicture + "?size=" + maxSize;
    }

    /**
     * Prefers the total reported under the nested tracks object; -1 marks it as absent, and then
     * nb_tracks is used. A nested total of exactly -1 also falls back to nb_tracks.
     */
    @Override
    public int getPlaylistNbTrack() {
        int lNbTrack = -1;
        if (mTracks != null && mTracks.getTracks() != null)
            lNbTrack = mTracks.getTracks().getTotal();
        return lNbTrack == -1 ? mNbTracks : lNbTrack;
    }

    @Override
    public int getDataType() {
        return 203;
    }
}
