package com.belberio.android.sdk.multisource.deezer.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Base of every object read from the Deezer API. The API answers a failed request with an
 * "error" object in place of the content; the id of the source serving the item is set after
 * parsing.
 */
public class DeezerItem {

    @SerializedName("error")
    private JsonObject mError;

    private transient int mSourceId;

    /**
     * Null unless the response carried an "error" object.
     */
    public JsonObject getError() {
        return mError;
    }

    public int getSourceId() {
        return mSourceId;
    }

    public void setSourceId(int sourceId) {
        mSourceId = sourceId;
    }
}
