/*
 * Represents one local audio file. loadFrom copies a media-store cursor row into the title, URL,
 * duration, artist and album fields, and serialize and unserialize, wrapped by toJson and
 * fromJson, carry the same fields through JSON on top of BaseData. Album art is derived rather
 * than read: it is the volume's album-art prefix plus the album id. Two transient values stay out
 * of JSON and Gson: a BPM set only by setBPM, and a readable duration built on first request.
 */
package com.belberio.android.sdk.multisource.local.data;

import android.database.Cursor;

import app.local.source.SearchQueries;

import com.belberio.android.sdk.multisource.core.BaseData;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.Tracks;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalTrack extends BaseData implements Track {

    @SerializedName(SERIAL_KEY_ALBUM)
    private String album;

    @SerializedName(SERIAL_KEY_ALBUM_ART)
    private String albumArt;

    /**
     * Boxed, so it is null on a fresh instance and stays null when unserialized JSON lacks the
     * key.
     */
    @SerializedName(SERIAL_KEY_ALBUM_ID)
    private Long albumId;

    @SerializedName(SERIAL_KEY_ARTIST)
    private String artist;

    @SerializedName(SERIAL_KEY_ARTIST_ID)
    private Long artistId;

    /**
     * Kept exactly as read from the cursor or JSON. getTrackDuration only widens it to long.
     */
    @SerializedName(SERIAL_KEY_DURATION)
    private int duration;

    @SerializedName(SERIAL_KEY_MUSIC_URL)
    private String musicUrl;

    @SerializedName(SERIAL_KEY_TITLE)
    private String title;

    /**
     * Defaults to 0 until setBPM is called, and serialize never writes it.
     */
    private transient float mBPM;
    private transient String mReadableDuration;

    public LocalTrack() {
        mSourceId = 0;
    }

    @Override
    public void fromJson(String json) {
        try {
            // Malformed JSON text throws IllegalStateException with the text in its message.
            // Well-formed JSON goes through unserialize, so absent keys keep their current values.
            unserialize(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalStateException("Cannot load LocalTrack form json : " + json);
        }
    }

    /*
     * Getters/Setters
     */

    public String getAlbumArt() {
        return albumArt;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public Long getArtistId() {
        return artistId;
    }

    @Override
    public float getBPM() {
        return mBPM;
    }

    @Override
    public String getCover(int width, int height) {
        // Width and height are ignored. Returns the album art URI derived in loadFrom or read from
        // JSON.
        return albumArt;
    }

    @Override
    public String getDataId() {
        return String.valueOf(id);
    }

    @Override
    public int getDataType() {
        // Fixed type code 100.
        return 100;
    }

    public int getDuration() {
        return duration;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getSource() {
        // Always 0, the same source id that the constructor puts in mSourceId.
        return 0;
    }

    @Override
    public String getTrackAlbum() {
        return album;
    }

    @Override
    public String getTrackArtist() {
        return artist;
    }

    @Override
    public long getTrackDuration() {
        return duration;
    }

    @Override
    public String getTrackName() {
        return title;
    }

    @Override
    public String getTrackReadableDuration() {
        // Built on the first call through Tracks.buildReadableDuration and then returned as
        // stored, so it reflects the duration at the time of that first call.
        if (mReadableDuration == null) {
            mReadableDuration = Tracks.buildReadableDuration(this);
        }
        return mReadableDuration;
    }

    /**
     * Expects nine columns in this order: 0 track id, 1 title (null becomes "Unknown music"), 2
     * file URL, 3 duration, 4 artist name, 5 artist id, 6 album name, 7 album id, 8 comparable
     * key. Only the title gets a default.
     */
    @Override
    public void loadFrom(Cursor cursor, boolean external) {
        // id
        id = cursor.getLong(0);

        // music title
        title = SearchQueries.valueOrDefault(cursor.getString(1), "Unknown music");

        // music url
        musicUrl = cursor.getString(2);

        // music duration
        duration = cursor.getInt(3);

        // artist name
        artist = cursor.getString(4);

        // artist id
        artistId = cursor.getLong(5);

        // album name
        album = cursor.getString(6);

        // album id
        albumId = cursor.getLong(7);

        // album art
        String baseAlbumArtUri = (external) ? ARTWORK_URI_EXTERNAL : ARTWORK_URI_INTERNAL;
        // Art is keyed on albumId, not on the track id. Every track of album 7 on the internal
        // volume gets the internal prefix followed by "7", the same URI LocalAlbum builds for an
        // album whose id is 7.
        albumArt = baseAlbumArtUri + albumId;

        // comparable
        comparable = cursor.getString(8);
    }

    /**
     * Serialize the track into a json structure.
     *
     * @return the json object.
     */
    @Override
    public JSONObject serialize() {
        // Writes the eight track keys after the BaseData fields. A JSONException stops at the
        // failing key, and the partly filled object is still returned.
        JSONObject json = super.serialize();
        try {
            json.put(SERIAL_KEY_TITLE, title);
            json.put(SERIAL_KEY_MUSIC_URL, musicUrl);
            json.put(SERIAL_KEY_DURATION, duration);
            json.put(SERIAL_KEY_ARTIST_ID, artistId);
            json.put(SERIAL_KEY_ARTIST, artist);
            json.put(SERIAL_KEY_ALBUM_ID, albumId);
            json.put(SERIAL_KEY_ALBUM, album);
            json.put(SERIAL_KEY_ALBUM_ART, albumArt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtistId(Long artistId) {
        this.artistId = artistId;
    }

    @Override
    public void setBPM(float bpm) {
        mBPM = bpm;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toJson() {
        // Produces the same JSON as serialize, as a string, which fromJson reads back.
        return serialize().toString();
    }

    @Override
    public boolean unserialize(JSONObject json) {
        // Each key is read only when present, so a partial JSON updates only those fields. A value
        // that getInt or getLong cannot read as a number throws JSONException, which makes the
        // result false and leaves all later fields as they were.
        boolean success = super.unserialize(json);
        try {
            if (json.has(SERIAL_KEY_TITLE)) {
                this.title = json.getString(SERIAL_KEY_TITLE);
            }

            if (json.has(SERIAL_KEY_MUSIC_URL)) {
                this.musicUrl = json.getString(SERIAL_KEY_MUSIC_URL);
            }

            if (json.has(SERIAL_KEY_DURATION)) {
                this.duration = json.getInt(SERIAL_KEY_DURATION);
            }

            if (json.has(SERIAL_KEY_ARTIST_ID)) {
                this.artistId = json.getLong(SERIAL_KEY_ARTIST_ID);
            }

            if (json.has(SERIAL_KEY_ARTIST)) {
                this.artist = json.getString(SERIAL_KEY_ARTIST);
            }

            if (json.has(SERIAL_KEY_ALBUM_ID)) {
                this.albumId = json.getLong(SERIAL_KEY_ALBUM_ID);
            }

            if (json.has(SERIAL_KEY_ALBUM)) {
                this.album = json.getString(SERIAL_KEY_ALBUM);
            }

            if (json.has(SERIAL_KEY_ALBUM_ART)) {
                this.albumArt = json.getString(SERIAL_KEY_ALBUM_ART);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Public keys shared by serialize, unserialize and the Gson annotations on the fields.
     */
    public static final String SERIAL_KEY_TITLE = "title";
    public static final String SERIAL_KEY_MUSIC_URL = "musicUrl";
    public static final String SERIAL_KEY_DURATION = "duration";
    public static final String SERIAL_KEY_ARTIST_ID = "artistId";
    public static final String SERIAL_KEY_ARTIST = "artist";
    public static final String SERIAL_KEY_ALBUM_ID = "albumId";
    public static final String SERIAL_KEY_ALBUM = "album";
    public static final String SERIAL_KEY_ALBUM_ART = "albumArt";

    private static final String ARTWORK_URI_EXTERNAL = "content://media/external/audio/albumart/";
    private static final String ARTWORK_URI_INTERNAL = "content://media/internal/audio/albumart/";
}
