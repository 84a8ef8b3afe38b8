package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection;

import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudUser;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of users, with the url of the next page (null on the last page).
 */
public class SoundcloudUsers {

    @SerializedName("collection")
    private List<SoundcloudUser> mUsers;

    @SerializedName("next_href")
    private String mNext;

    public List<SoundcloudUser> getUsers() {
        return mUsers;
    }

    public String getNext() {
        return mNext;
    }
}
