/*
 * Maps a SoundCloud playlist json, read by Gson, onto the Playlist interface, using the urn as its
 * data id and the artwork url as its cover.
 */
package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.google.gson.annotations.SerializedName;

/**
 * A SoundCloud playlist, known by its urn.
 */
public class SoundcloudPlaylist implements Playlist {

    @SerializedName("urn")
    private String mUrn;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("track_count")
    private int mTrackCount;

    @SerializedName("artwork_url")
    private String mArtworkUrl;

    /**
     * Transient, so Gson neither reads nor writes it; it stays 0 until setSourceId is called.
     */
    private transient int mSourceId;

    @Override
    public String getPlaylistName() {
        return mTitle;
    }

    @Override
    public int getPlaylistNbTrack() {
        return mTrackCount;
    }

    @Override
    public String getCover(int width, int height) {
        // Width and height are ignored, and the artwork url is returned unchanged.
        return mArtworkUrl;
    }

    @Override
    public String getDataId() {
        return mUrn;
    }

    @Override
    public int getDataType() {
        return 401;
    }

    @Override
    public int getSourceId() {
        return mSourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        mSourceId = sourceId;
    }
}
