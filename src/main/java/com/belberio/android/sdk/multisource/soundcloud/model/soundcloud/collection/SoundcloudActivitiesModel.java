package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the user's stream, with the url of the next page (null on the last page).
 */
public class SoundcloudActivitiesModel {

    @SerializedName("collection")
    private List<SoundcloudActivityModel> mActivities;

    @SerializedName("next_href")
    private String mNext;

    public List<SoundcloudActivityModel> getActivities() {
        return mActivities;
    }

    public String getNext() {
        return mNext;
    }
}
