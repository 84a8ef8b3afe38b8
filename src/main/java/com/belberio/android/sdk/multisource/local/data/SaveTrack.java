/*
 * Minimal Data reference that holds only an id string and a type code, with Gson keys "id" and
 * "dataType". It has no cursor or JSON methods and reports no cover.
 */
package com.belberio.android.sdk.multisource.local.data;

import com.belberio.android.sdk.multisource.datamodels.Data;
import com.google.gson.annotations.SerializedName;

public class SaveTrack implements Data {

    @SerializedName(SERIAL_KEY_DATA_ID)
    private String id;

    @SerializedName(SERIAL_KEY_DATA_TYPE)
    private int dataType;

    /**
     * Transient, so Gson neither writes nor reads it. It starts at 0 and changes only through
     * setSourceId.
     */
    private transient int mSourceId = 0;

    /**
     * Leaves id null and dataType 0.
     */
    public SaveTrack() {
    }

    public SaveTrack(String id, int dataType) {
        this.id = id;
        this.dataType = dataType;
    }

    @Override
    public String getCover(int width, int height) {
        return null;
    }

    @Override
    public String getDataId() {
        return id;
    }

    @Override
    public int getDataType() {
        return dataType;
    }

    @Override
    public int getSourceId() {
        return mSourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        mSourceId = sourceId;
    }


    private static final String SERIAL_KEY_DATA_ID = "id";

    private static final String SERIAL_KEY_DATA_TYPE = "dataType";

}
