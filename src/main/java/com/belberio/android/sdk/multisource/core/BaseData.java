package com.belberio.android.sdk.multisource.core;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseData {

    private static final String TAG = "CustomListItem";

    public static final String SERIAL_KEY_ID = "id";
    public static final String SERIAL_KEY_COMPARABLE = "comparable";
    public static final String SERIAL_KEY_COUNT = "count";

    /**
     * The id of the element.
     */
    @SerializedName(SERIAL_KEY_ID)
    protected Long id = null;

    /**
     * An empty string by default; a null comparable makes before() return false.
     */
    @SerializedName(SERIAL_KEY_COMPARABLE)
    protected String comparable = "";
    /**
     * The number of element represented by this object.
     */
    @SerializedName(SERIAL_KEY_COUNT)
    protected int count = -1;
    /**
     * Id of the source
     */
    protected transient int mSourceId;

    /**
     * Returns true when this sorts at or before data, ignoring case, for example "abc" against
     * "ABD". Returns false if either comparable is null.
     */
    public boolean before(BaseData data) {
        if (this.comparable != null && data.comparable != null
                && this.comparable.compareToIgnoreCase(data.comparable) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @return the id of the source.
     */
    public int getSourceId() {
        return mSourceId;
    }

    public JSONObject serialize() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null id leaves the "id" key out, and unserialize then keeps the current id.
            jsonObject.put(SERIAL_KEY_ID, id);
            jsonObject.put(SERIAL_KEY_COMPARABLE, comparable);
            jsonObject.put(SERIAL_KEY_COUNT, count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * @param pCount the number of elements represented by this list item.
     */
    public void setCount(int pCount) {
        count = pCount;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setSourceId(int sourceId) {
        this.mSourceId = sourceId;
    }

    public boolean unserialize(JSONObject jsonObject) {
        try {
            // Only read the keys that are present:
            if (jsonObject.has(SERIAL_KEY_ID)) {
                // Absent keys keep the current values. A JSONException partway through leaves the
                // fields read so far updated and returns false.
                id = jsonObject.getLong(SERIAL_KEY_ID);
            }
            if (jsonObject.has(SERIAL_KEY_COMPARABLE)) {
                comparable = jsonObject.getString(SERIAL_KEY_COMPARABLE);
            }

            if (jsonObject.has(SERIAL_KEY_COUNT)) {
                count = jsonObject.getInt(SERIAL_KEY_COUNT);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @param object
     */
    public void loadFrom(Object object) {
        // implement in subclass
    }

    /**
     * Empty in this class; subclasses fill it in from the JSON and the source id.
     */
    public void loadFrom(JSONObject jObject, int sourceId) throws JSONException {

    }

    /**
     * Empty in this class; subclasses read their fields from the cursor.
     */
    public void loadFrom(Cursor cursor, boolean shouldCreate) {
    }
}
