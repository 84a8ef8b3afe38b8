/*
 * Maps a SoundCloud track json onto the Track interface through Gson, with the artist name taken
 * from the nested user object and the id taken from the urn. fromJson and toJson use the same
 * serialized names, so a track written by toJson reads back with its urn, title, duration, artwork
 * and user.
 */
package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.Tracks;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A SoundCloud track, known by its urn; its artist is the uploading user.
 */
public class SoundcloudTrack implements Track {

    private static final Gson gson = new Gson();

    @SerializedName("urn")
    private String mUrn;

    @SerializedName("title")
    private String mTitle;

    /**
     * Length in milliseconds.
     */
    @SerializedName("duration")
    private long mDuration;

    @SerializedName("artwork_url")
    private String mArtworkUrl;

    @SerializedName("user")
    private SoundcloudUser mUser;

    /**
     * Transient, so BPM and source id are not in the json, and fromJson leaves them as they were.
     */
    private transient float mBPM;
    private transient int mSourceId;

    @Override
    public void fromJson(String json) {
        // Parses a scratch track, then copies the five serialized fields into this one.
        SoundcloudTrack track = gson.fromJson(json, SoundcloudTrack.class);
        mUrn = track.mUrn;
        mTitle = track.mTitle;
        mDuration = track.mDuration;
        mArtworkUrl = track.mArtworkUrl;
        mUser = track.mUser;
    }

    @Override
    public String toJson() {
        return gson.toJson(this);
    }

    @Override
    public float getBPM() {
        return mBPM;
    }

    @Override
    public void setBPM(float bpm) {
        mBPM = bpm;
    }

    @Override
    public String getTrackName() {
        return mTitle;
    }

    @Override
    public String getTrackArtist() {
        // Null when the json had no user object.
        return mUser == null ? null : mUser.getName();
    }

    @Override
    public String getTrackAlbum() {
        return null;
    }

    @Override
    public long getTrackDuration() {
        return mDuration;
    }

    @Override
    public String getTrackReadableDuration() {
        // Unlike RenriDex this is not cached: the text is rebuilt from the int-cast duration on
        // every call.
        return Tracks.buildReadableDuration((int) mDuration);
    }

    @Override
    public String getCover(int width, int height) {
        return mArtworkUrl;
    }

    @Override
    public String getDataId() {
        return mUrn;
    }

    @Override
    public int getDataType() {
        return 400;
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
