/*
 * Gson fills mList from the collection key, and the element type T must be given to Gson through a
 * full generic type.
 */
package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of an offset-paged list.
 */
public class SoundcloudCollection<T> {

    @SerializedName("collection")
    private List<T> mList;

    public List<T> getList() {
        return mList;
    }
}
