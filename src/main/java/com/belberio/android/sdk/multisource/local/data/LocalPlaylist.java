/*
 * Maps a row of the local playlist query onto a playlist record and converts it to and from JSON
 * on top of BaseData. The name doubles as the sort key, because loadFrom writes the same string
 * into both name and comparable. The track count is read from the inherited count field.
 */
package com.belberio.android.sdk.multisource.local.data;

import android.database.Cursor;

import app.local.source.SearchQueries;

import com.belberio.android.sdk.multisource.core.BaseData;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code Playlist} implementation for playlists loaded from the local database.
 */
public class LocalPlaylist extends BaseData implements Playlist {

    @SerializedName(SERIAL_KEY_NAME)
    private String name;

    public LocalPlaylist() {
        mSourceId = 0;
    }

    @Override
    public String getDataId() {
        return String.valueOf(id);
    }

    @Override
    public int getDataType() {
        // Fixed type code 103.
        return 103;
    }

    /**
     * @return the name of the playlist.
     */
    public String getName() {
        return name;
    }

    /**
     * @see #getName()
     */
    @Override
    public String getPlaylistName() {
        // Returns the same field as getName.
        return name;
    }

    @Override
    public String getCover(int width, int height) {
        // Local playlists have no cover, so this is null for any size.
        return null;
    }

    @Override
    public int getPlaylistNbTrack() {
        return count;
    }

    /**
     * Expects column 0 as the playlist id and column 1 as the name. A null name becomes "Unknown
     * playlist", and that same string is stored as the comparable key.
     */
    @Override
    public void loadFrom(Cursor cursor, boolean external) {
        // id
        id = cursor.getLong(0);

        // name
        comparable = name = SearchQueries.valueOrDefault(cursor.getString(1), "Unknown playlist");
    }

    @Override
    public JSONObject serialize() {
        JSONObject json = super.serialize();
        try {
            json.put(SERIAL_KEY_NAME, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Sets the name of the playlist.
     *
     * @param name the name of the playlist.
     */
    public void setName(String name) {
        // Only the name changes. comparable is not touched here, so it keeps whatever value it
        // had.
        this.name = name;
    }

    @Override
    public boolean unserialize(JSONObject json) {
        // A missing name key keeps the current name, and a JSONException makes the result false.
        boolean success = super.unserialize(json);
        try {
            if (json.has(SERIAL_KEY_NAME)) {
                this.name = json.getString(SERIAL_KEY_NAME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Key used to serialize the playlist name.
     */
    private static final String SERIAL_KEY_NAME = "name";
}
