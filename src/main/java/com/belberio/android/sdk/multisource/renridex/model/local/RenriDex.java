/*
 * Holds one mix recorded on the device as a Track, and Gson turns it to and from json under the
 * serialized names. The musics played in the mix are kept as one json string in metadata and are
 * parsed again each time they are read. A Builder fills the recording fields, and setters then add
 * the name, cover and tags. The server id and urls are filled together from a RenriDexDist or
 * cleared together. Transient fields stay out of the json.
 */
package com.belberio.android.sdk.multisource.renridex.model.local;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.Tracks;
import com.belberio.android.sdk.multisource.renridex.model.dist.Music;
import com.belberio.android.sdk.multisource.renridex.model.dist.RenriDexDist;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A mix recorded on the device (source 1). Its fields are the columns of the mix database and the
 * keys of its json form; the musics played in it are kept as json in metadata. The server fields
 * are set once the mix is uploaded.
 */
public class RenriDex implements Track {

    /**
     * The formats a mix file is saved in.
     */
    public enum AUDIO_FORMAT {
        /**
         * Gson writes and reads these constants by their names, so renaming one stops stored json
         * of that format from parsing back.
         */
        WAV,
        MP3
    }

    /**
     * One Gson instance is shared by the mix's own json and by the musics list kept in metadata.
     */
    private static final Gson GSON = new Gson();

    /**
     * Database id of the mix; null until the mix is saved or exported.
     */
    @SerializedName("id")
    public Long _id;

    @SerializedName("name")
    private String name;

    /**
     * Length of the mix in milliseconds.
     */
    @SerializedName("duration")
    private long duration;

    @SerializedName("audioFormat")
    private AUDIO_FORMAT audioFormat;

    @SerializedName("dataUri")
    private String dataUri;

    @SerializedName("coverUri")
    private String coverUri;

    /**
     * Json text of a List of Music, written by Builder.setListMusics and parsed again on each
     * getListMusics call; null when no list was set.
     */
    @SerializedName("metadata")
    private String metadata;

    @SerializedName("tags")
    private String tags;

    @SerializedName("serverMixId")
    private String serverMixId;

    @SerializedName("serverShareUrl")
    private String serverShareUrl;

    @SerializedName("serverMixUrl")
    private String serverMixUrl;

    @SerializedName("serverCoverUrl")
    private String serverCoverUrl;

    /**
     * Gson skips the three transient fields, so they never appear in toJson output, and fromJson
     * leaves bpm and sourceId as they were.
     */
    private transient float bpm;
    /**
     * Defaults to 1, the source of mixes on the device, until setSourceId changes it.
     */
    private transient int sourceId = 1;
    /**
     * Cache for getTrackReadableDuration; null means the text must be built again.
     */
    private transient String readableDuration;

    public RenriDex() {
    }

    @Override
    public void fromJson(String json) {
        // Parses into a scratch instance, then copies each serialized field over, so this object
        // keeps its identity while its stored values are replaced.
        RenriDex mix = GSON.fromJson(json, RenriDex.class);
        _id = mix._id;
        name = mix.name;
        duration = mix.duration;
        audioFormat = mix.audioFormat;
        dataUri = mix.dataUri;
        coverUri = mix.coverUri;
        metadata = mix.metadata;
        tags = mix.tags;
        serverMixId = mix.serverMixId;
        serverShareUrl = mix.serverShareUrl;
        serverMixUrl = mix.serverMixUrl;
        serverCoverUrl = mix.serverCoverUrl;
        // Cleared because duration may have changed, so the next getTrackReadableDuration rebuilds
        // the text.
        readableDuration = null;
    }

    @Override
    public String toJson() {
        return GSON.toJson(this);
    }

    @Override
    public String getCover(int width, int height) {
        // The requested size is not used; the stored cover uri is returned as it is.
        return coverUri;
    }

    @Override
    public String getDataId() {
        // String.valueOf on a null _id gives the text "null", and that is what a mix reports
        // before it is saved.
        return String.valueOf(_id);
    }

    @Override
    public int getDataType() {
        return 700;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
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

    /**
     * A mix has no artist.
     */
    @Override
    public String getTrackArtist() {
        return null;
    }

    /**
     * A mix has no album.
     */
    @Override
    public String getTrackAlbum() {
        return null;
    }

    @Override
    public long getTrackDuration() {
        return duration;
    }

    @Override
    public String getTrackReadableDuration() {
        if (readableDuration == null) {
            // Built on the first call and then kept, so later calls reuse it until fromJson clears
            // it.
            readableDuration = Tracks.buildReadableDuration(this);
        }
        return readableDuration;
    }

    public long getDuration() {
        return duration;
    }

    public AUDIO_FORMAT getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(AUDIO_FORMAT audioFormat) {
        this.audioFormat = audioFormat;
    }

    public String getDataUri() {
        return dataUri;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * @return the musics played in the mix; empty when none were kept.
     */
    public List<Music> getListMusics() {
        if (metadata == null) {
            // Returns a fresh empty list rather than null, so callers can iterate without a check.
            return new ArrayList<>();
        }
        // Each call parses anew and returns a new list, so editing that list does not change
        // metadata.
        return GSON.fromJson(metadata, new TypeToken<List<Music>>() {
        }.getType());
    }

    public String getServerMixId() {
        return serverMixId;
    }

    public void setServerMixId(String serverMixId) {
        this.serverMixId = serverMixId;
    }

    public String getServerShareUrl() {
        return serverShareUrl;
    }

    public void setServerShareUrl(String serverShareUrl) {
        this.serverShareUrl = serverShareUrl;
    }

    public String getServerMixUrl() {
        return serverMixUrl;
    }

    public void setServerMixUrl(String serverMixUrl) {
        this.serverMixUrl = serverMixUrl;
    }

    public void setServerCoverUrl(String serverCoverUrl) {
        this.serverCoverUrl = serverCoverUrl;
    }

    /**
     * Forgets the mix's copy on the server.
     */
    public void removeServerInfo() {
        serverMixId = null;
        serverShareUrl = null;
        serverMixUrl = null;
        serverCoverUrl = null;
    }

    /**
     * Takes the server id and urls of the mix from the server's listing.
     */
    public void updateWithRenriDexDist(RenriDexDist dist) {
        // All four values are taken as given, so a null in dist clears the value stored here.
        serverMixId = dist.getMixId();
        serverShareUrl = dist.getShareUrl();
        serverMixUrl = dist.getMixUrl();
        serverCoverUrl = dist.getCoverUrl();
    }

    public static class Builder {

        /**
         * Every setter writes into this single instance and build returns it rather than a copy,
         * so two build calls give the same object.
         */
        private final RenriDex mix = new RenriDex();

        public Builder setAudioFormat(AUDIO_FORMAT audioFormat) {
            mix.audioFormat = audioFormat;
            return this;
        }

        public Builder setDataUri(String dataUri) {
            mix.dataUri = dataUri;
            return this;
        }

        public Builder setDuration(long duration) {
            mix.duration = duration;
            return this;
        }

        public Builder setListMusics(List<Music> musics) {
            // The list is stored only as json text, and the musics can be read back only through
            // getListMusics.
            mix.metadata = GSON.toJson(musics);
            return this;
        }

        public RenriDex build() {
            return mix;
        }
    }
}
