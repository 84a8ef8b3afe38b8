/*
 * Parsed by Gson from Deezer JSON, the track feeds the shared Track interface and takes its artist
 * name, album name and cover from the nested artist and album objects. toJson and fromJson send
 * the serialized fields through one shared Gson instance, so a track can be stored as a string and
 * later loaded into an existing object. BPM and the cached readable duration are transient, so
 * toJson does not write them and fromJson does not restore them.
 */
package com.belberio.android.sdk.multisource.deezer.model;

import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.Tracks;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Deezer track model. Contains track's id, name, album, artist and countries.
 */
public class DeezerTrack extends DeezerItem implements Track {

    public static final String DATA_ID = "DeezerTrack.DATA_ID";
    public static final String DATA_SOURCE_ID = "DeezerTrack.DATA_SOURCE_ID";
    public static final String DATA_TITLE = "DeezerTrack.DATA_TITLE";
    public static final String DATA_COVER = "DeezerTrack.DATA_COVER";
    public static final String DATA_TYPE = "DeezerTrack.DATA_TYPE";
    public static final String DATA_DURATION = "DeezerTrack.DATA_DURATION";
    public static final String DATA_URI = "DeezerTrack.DATA_URI";
    public static final String DATA_PREVIEW_URL = "DeezerTrack.DATA_PREVIEW_URL";
    private final static Gson gson = new Gson();
    @SerializedName("id")
    private String mId;
    @SerializedName("title")
    private String mName;

    @SerializedName("available_countries")
    private List<String> mAvailableCountries;

    @SerializedName("artist")
    private DeezerArtist mArtist;
    @SerializedName("album")
    private DeezerAlbum mAlbum;

    /**
     * Kept as text and parsed on demand, so a null or non-numeric value makes getTrackDuration and
     * getTrackReadableDuration throw NumberFormatException.
     */
    @SerializedName("duration")
    private String mDuration;

    @SerializedName("preview")
    private String mPreviewUrl;

    @Nullable
    @SerializedName("cover")
    private String mCover;

    /**
     * transient keeps these out of Gson output and input; BPM is set through setBPM and the
     * readable duration is filled lazily.
     */
    private transient float mBPM;
    private transient String mReadableDuration;

    public DeezerAlbum getAlbum() {
        return mAlbum;
    }

    public void setAlbum(DeezerAlbum album) {
        mAlbum = album;
    }

    public DeezerArtist getArtist() {
        return mArtist;
    }

    public void setArtist(DeezerArtist artist) {
        mArtist = artist;
    }

    public List<String> getAvailableCountries() {
        return mAvailableCountries;
    }

    public void setAvailableCountries(List<String> availableCountries) {
        mAvailableCountries = availableCountries;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public String getId() {
        return mId;
    }

    @Override
    public String getDataId() {
        return mId;
    }

    /**
     * Returns the text after the last "/": "x/y/z.mp3" gives "z.mp3". With no "/", lastIndexOf
     * returns -1 and the whole string comes back.
     */
    public String getPreviewFileName() {
        if (mPreviewUrl == null || mPreviewUrl.isEmpty())
            return null;

        return mPreviewUrl.substring(mPreviewUrl.lastIndexOf("/") + 1);
    }

    /**
     * Returns everything before the last "/": "x/y/z.mp3" gives "x/y". With no "/", lastIndexOf
     * returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public String getPreviewHost() {
        if (mPreviewUrl == null || mPreviewUrl.isEmpty())
            return null;

        return mPreviewUrl.substring(0, mPreviewUrl.lastIndexOf("/"));
    }

    /**
     * Parses on every call and scales by 1000; "215" becomes 215000.
     */
    @Override
    public long getTrackDuration() {
        return Long.parseLong(mDuration) * 1000;
    }

    public String getPreviewUrl() {
        return mPreviewUrl;
    }

    @Override
    public String getTrackName() {
        return mName;
    }

    @Override
    public String getCover(int width, int height) {
        // The album cover is built for the requested size on every call; mCover is used only when
        // there is no album.
        if (mAlbum != null)
            return mAlbum.getCover(width, height);
        return mCover;
    }

    @Override
    public String getTrackArtist() {
        if (mArtist != null)
            return mArtist.getArtistName();
        return null;
    }

    @Override
    public String getTrackAlbum() {
        if (mAlbum != null)
            return mAlbum.getAlbumName();
        return null;
    }

    /**
     * Parses into a temporary track and copies each mapped field onto this object; the transient
     * BPM and the cached readable duration are left untouched.
     */
    @Override
    public void fromJson(String jsonData) {
        DeezerTrack track = gson.fromJson(jsonData, DeezerTrack.class);
        mId = track.mId;
        mName = track.mName;
        mAvailableCountries = track.mAvailableCountries;
        mArtist = track.mArtist;
        mAlbum = track.mAlbum;
        mDuration = track.mDuration;
        mPreviewUrl = track.mPreviewUrl;
        mCover = track.mCover;
    }

    @Override
    public int getDataType() {
        return 200;
    }

    @Override
    public void setBPM(float bpm) {
        mBPM = bpm;
    }

    @Override
    public float getBPM() {
        return mBPM;
    }

    /**
     * Computed on the first call and reused afterwards, because setDuration and fromJson do not
     * clear it. "215" is passed on as 215000; the multiplication is in int, so values above
     * 2147483 overflow.
     */
    @Override
    public String getTrackReadableDuration() {
        if (mReadableDuration == null) {
            mReadableDuration = Tracks.buildReadableDuration(Integer.parseInt(mDuration) * 1000);
        }
        return mReadableDuration;
    }

    /**
     * Writes only the non-transient fields, so passing the result to fromJson restores everything
     * except BPM and the readable duration.
     */
    @Override
    public String toJson() {
        return gson.toJson(this);
    }
}
