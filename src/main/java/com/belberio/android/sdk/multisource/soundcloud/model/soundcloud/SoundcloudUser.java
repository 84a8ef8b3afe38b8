/*
 * Maps a SoundCloud user json onto the User interface through Gson: the username is its name, the
 * avatar url is its cover for any requested size, and the urn is its id.
 */
package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud;

import com.belberio.android.sdk.multisource.datamodels.User;
import com.google.gson.annotations.SerializedName;

/**
 * A SoundCloud user, known by its urn.
 */
public class SoundcloudUser implements User {

    @SerializedName("urn")
    private String mUrn;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("avatar_url")
    private String mAvatarUrl;

    /**
     * Transient, so it stays out of the json and is 0 until setSourceId sets it.
     */
    private transient int mSourceId;

    @Override
    public String getName() {
        return mUsername;
    }

    @Override
    public String getCover(int width, int height) {
        return mAvatarUrl;
    }

    @Override
    public String getDataId() {
        return mUrn;
    }

    @Override
    public int getDataType() {
        return 402;
    }

    @Override
    public int getSourceId() {
        return mSourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        mSourceId = sourceId;
    }
}
