/*
 * Holds a genre id and name read straight from a cursor row, with Gson keys "id" and "name".
 * Unlike the other local classes it does not extend BaseData and has no JSON methods of its own.
 */
package com.belberio.android.sdk.multisource.local.data;

import android.database.Cursor;

import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.google.gson.annotations.SerializedName;

public class LocalGenre implements Genre {

    @SerializedName(SERIAL_KEY_ID)
    private long mId;

    @SerializedName(SERIAL_KEY_NAME)
    private String mName;

    /**
     * Reads column 0 as the id and column 1 as the name. A null name stays null, with no default.
     */
    public LocalGenre(Cursor cursor) {
        mId = cursor.getLong(0);
        mName = cursor.getString(1);
    }

    @Override
    public String getDataId() {
        return String.valueOf(mId);
    }

    @Override
    public int getDataType() {
        return 104;
    }

    public long getGenreId() {
        return mId;
    }

    @Override
    public String getGenreName() {
        return mName;
    }

    @Override
    public int getSourceId() {
        return 0;
    }

    @Override
    public void setSourceId(int sourceId) {
        // The source id is fixed at 0 to match getSourceId, so any attempt to change it throws.
        throw new UnsupportedOperationException("Can't set the source id of a local genre.");
    }

    @Override
    public String getCover(int width, int height) {
        // No genre cover in local database
        return null;
    }


    private static final String SERIAL_KEY_ID = "id";

    private static final String SERIAL_KEY_NAME = "name";
}
