/*
 * Gson maps one page of a paged JSON list here: the "data" array fills the item list, "total"
 * holds the count, and the "next" and "prev" strings are kept as given.
 */
package com.belberio.android.sdk.multisource.deezer.model.collection;

import com.belberio.android.sdk.multisource.deezer.model.DeezerItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeezerCollection<T> extends DeezerItem {

    @SerializedName("data")
    private List<T> mData;

    @SerializedName("total")
    private int mTotal;

    @SerializedName("next")
    private String mNext;

    @SerializedName("prev")
    private String mPrev;

    public List<T> getData() {
        return mData;
    }

    public String getNext() {
        return mNext;
    }

    /**
     * Gson leaves this at 0 when "total" is absent.
     */
    public int getTotal() {
        return mTotal;
    }

}
