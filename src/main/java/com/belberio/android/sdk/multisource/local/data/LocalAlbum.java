/*
 * Maps one row of the local media store's album query onto an album record and converts that
 * record to and from JSON. loadFrom fills the fields from cursor columns in a fixed order and
 * builds the artwork URI from the row id. serialize and unserialize add the album name, art URI
 * and artist to the JSON that BaseData already handles. The track count is the inherited count
 * field, which nothing in this class sets.
 */
package com.belberio.android.sdk.multisource.local.data;

import android.database.Cursor;

import app.local.source.SearchQueries;

import com.belberio.android.sdk.multisource.core.BaseData;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Album data from local media store.
 */
public class LocalAlbum extends BaseData implements Album {

    @SerializedName(SERIAL_KEY_ALBUM)
    private String album;

    @SerializedName(SERIAL_KEY_ALBUM_ART)
    private String albumArt;

    @SerializedName(SERIAL_KEY_ARTIST)
    private String artist;

    /**
     * Source id 0 is the id that LocalArtist uses to fetch the local media source, so every album
     * built here belongs to that source.
     */
    public LocalAlbum() {
        mSourceId = 0;
    }

    @Override
    public String getAlbumArtist() {
        return artist;
    }

    @Override
    public String getAlbumName() {
        return album;
    }

    @Override
    public int getAlbumNbTrack() {
        return this.count;
    }

    @Override
    public String getCover(int width, int height) {
        return albumArt;
    }

    @Override
    public String getDataId() {
        return String.valueOf(id);
    }

    @Override
    public int getDataType() {
        // Fixed type code. Among the local classes here, tracks use 100, artists 101, albums 102,
        // playlists 103 and genres 104.
        return 102;
    }

    /**
     * Expects columns in this order: 0 album id, 1 album name (null becomes "Unknown album"), 2
     * artist name, kept even when null, and 3 the comparable key. The external flag chooses which
     * media store volume the art URI points at.
     */
    @Override
    public void loadFrom(Cursor cursor, boolean external) {
        // id
        id = cursor.getLong(0);

        // album name
        album = SearchQueries.valueOrDefault(cursor.getString(1), "Unknown album");

        // album art
        String baseAlbumArtUri = (external) ? ARTWORK_URI_EXTERNAL : ARTWORK_URI_INTERNAL;
        // For example, id 42 on the external volume yields the external album-art prefix followed
        // by "42". The URI is built from the id alone, without checking that any art exists.
        albumArt = baseAlbumArtUri + id;

        // artist name
        artist = cursor.getString(2);

        // comparable
        comparable = cursor.getString(3);
    }

    @Override
    public JSONObject serialize() {
        // The base object already holds the BaseData fields. A JSONException here is only printed,
        // so the returned object may lack some album keys.
        JSONObject json = super.serialize();
        try {
            json.put(SERIAL_KEY_ALBUM, album);
            json.put(SERIAL_KEY_ALBUM_ART, albumArt);
            json.put(SERIAL_KEY_ARTIST, artist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public boolean unserialize(JSONObject json) {
        // Keys absent from the JSON leave the current field values unchanged. A JSONException
        // makes the result false even if the base part succeeded.
        boolean success = super.unserialize(json);
        try {
            if (json.has(SERIAL_KEY_ALBUM)) {
                this.album = json.getString(SERIAL_KEY_ALBUM);
            }

            if (json.has(SERIAL_KEY_ALBUM_ART)) {
                this.albumArt = json.getString(SERIAL_KEY_ALBUM_ART);
            }

            if (json.has(SERIAL_KEY_ARTIST)) {
                this.artist = json.getString(SERIAL_KEY_ARTIST);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private static final String SERIAL_KEY_ALBUM = "album";
    private static final String SERIAL_KEY_ALBUM_ART = "albumArt";
    private static final String SERIAL_KEY_ARTIST = "artist";

    private static final String ARTWORK_URI_EXTERNAL = "content://media/external/audio/albumart/";
    private static final String ARTWORK_URI_INTERNAL = "content://media/internal/audio/albumart/";
}
