/*
 * Base for the cursor-backed models, holding the JSON id, a transient sort key and source id, and
 * the load contract.
 */
package app.allator.model;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public abstract class DataItem
{
    @SerializedName("id")
    protected long dataId;

    protected transient String sortKey;

    protected transient int sourceId;

    public abstract void load(Cursor cursor, boolean hasTempFiles, String serverCode);

    public abstract void setNbTrack(int nbTrack);

    /**
     * True only when both sort keys are present and this one compares at or below the other by
     * String.compareTo. Equal keys therefore count as before, and "Zed" precedes "apple" because
     * uppercase code points sort first.
     */
    public boolean isSortedBefore(DataItem dataItem)
    {
        return sortKey != null && dataItem.sortKey != null && sortKey.compareTo(dataItem.sortKey) <= 0;
    }

    public long getIdLong()
    {
        return dataId;
    }

    public int getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(int sourceId)
    {
        this.sourceId = sourceId;
    }
}
