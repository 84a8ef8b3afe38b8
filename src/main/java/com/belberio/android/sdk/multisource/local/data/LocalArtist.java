/*
 * Maps one row of the local artist query onto an artist record, with JSON round-tripping through
 * the BaseData serialize and unserialize pair. The cover is not part of the row. On first use
 * getCover asks the local media source registered as source 0 for it and keeps the answer in a
 * transient field, which Gson leaves out.
 */
package com.belberio.android.sdk.multisource.local.data;

import android.database.Cursor;

import app.local.source.LocalMediaSource;
import app.local.source.SearchQueries;

import com.belberio.android.sdk.multisource.core.BaseData;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalArtist extends BaseData implements Artist {

    @SerializedName(SERIAL_KEY_ARTIST)
    private String artist;

    private transient String artistArt = null;

    public LocalArtist() {
        mSourceId = 0;
    }

    @Override
    public String getArtistName() {
        return artist;
    }

    @Override
    public int getArtistNbTrack() {
        return this.count;
    }

    @Override
    public String getCover(int width, int height) {
        // The lookup is lazy. A null result from getArtistCover is not remembered, so the lookup
        // repeats on every call until it returns a value. Width and height are ignored.
        if (artistArt == null) {
            // The cast throws ClassCastException if source 0 is not a LocalMediaSource.
            LocalMediaSource mediaSource = (LocalMediaSource) MultiSourceLibrary.getInstance().getSource(0);
            artistArt = mediaSource.getArtistCover(id);
        }
        return artistArt;
    }

    @Override
    public String getDataId() {
        return String.valueOf(id);
    }

    @Override
    public int getDataType() {
        // Fixed type code 101, distinct from the other local data classes.
        return 101;
    }

    @Override
    public void loadFrom(Cursor cursor, boolean external) {
        // Expects column 0 as artist id, 1 as name (null becomes "Unknown artist") and 2 as the
        // comparable key.
        id = cursor.getLong(0);
        artist = SearchQueries.valueOrDefault(cursor.getString(1), "Unknown artist");
        comparable = cursor.getString(2);
    }

    @Override
    public JSONObject serialize() {
        // Only the artist name is added to the base JSON. The cached cover is never written, so an
        // unserialized artist looks its cover up again on the first getCover.
        JSONObject json = super.serialize();
        try {
            json.put(SERIAL_KEY_ARTIST, artist);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public boolean unserialize(JSONObject json) {
        // A missing key keeps the current name, and a JSONException makes the result false.
        boolean success = super.unserialize(json);
        try {
            if (json.has(SERIAL_KEY_ARTIST)) {
                this.artist = json.getString(SERIAL_KEY_ARTIST);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private static final String SERIAL_KEY_ARTIST = "artist";
}
