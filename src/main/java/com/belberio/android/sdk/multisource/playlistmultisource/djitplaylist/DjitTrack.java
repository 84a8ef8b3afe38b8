package com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.Tracks;
import com.google.gson.Gson;

/**
 * An entry of a {@link DjitPlaylist}: a track of another source, kept with the source id, the
 * data type and the json of that original track, and the texts shown in the lists. Its fields are
 * the columns of its table. {@link DjitTrackBuilder#fromDjitTrack(DjitTrack)} gives the original
 * track back.
 */
public class DjitTrack implements Track {

    private static final Gson GSON = new Gson();

    /**
     * Database id of the entry; null until it is stored.
     */
    public Long _id;

    public long playlistId;
    public int position;
    public int originTrackSourceId;
    public int originTrackDataType;
    public String originTrackJson;
    public String name;
    public String artist;
    public String album;
    public long duration;
    public String cover;

    private transient float bpm;
    private transient int sourceId = 10;
    private transient String readableDuration;

    public int getOriginTrackSourceId() {
        return originTrackSourceId;
    }

    public int getOriginTrackDataType() {
        return originTrackDataType;
    }

    @Override
    public void fromJson(String json) {
        DjitTrack track = GSON.fromJson(json, DjitTrack.class);
        _id = track._id;
        playlistId = track.playlistId;
        position = track.position;
        originTrackSourceId = track.originTrackSourceId;
        originTrackDataType = track.originTrackDataType;
        originTrackJson = track.originTrackJson;
        name = track.name;
        artist = track.artist;
        album = track.album;
        duration = track.duration;
        cover = track.cover;
        readableDuration = null;
    }

    @Override
    public String toJson() {
        return GSON.toJson(this);
    }

    @Override
    public float getBPM() {
        return bpm;
    }

    @Override
    public void setBPM(float bpm) {
        this.bpm = bpm;
    }

    @Override
    public String getTrackName() {
        return name;
    }

    @Override
    public String getTrackArtist() {
        return artist;
    }

    @Override
    public String getTrackAlbum() {
        return album;
    }

    @Override
    public long getTrackDuration() {
        return duration;
    }

    @Override
    public String getTrackReadableDuration() {
        if (readableDuration == null) {
            readableDuration = Tracks.buildReadableDuration(this);
        }
        return readableDuration;
    }

    @Override
    public String getCover(int width, int height) {
        return cover;
    }

    @Override
    public String getDataId() {
        return String.valueOf(_id);
    }

    @Override
    public int getDataType() {
        return 1000;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
