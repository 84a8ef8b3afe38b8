package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection;

import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's stream: its type and the item it is about.
 */
public class SoundcloudActivityModel {

    @SerializedName("type")
    private String mType;

    @SerializedName("origin")
    private SoundcloudTrack mTrack;

    /**
     * The item, read as a track; only meaningful when {@link #isTrackActivityType()}.
     */
    public SoundcloudTrack getTrack() {
        return mTrack;
    }

    public boolean isTrackActivityType() {
        return "track".equals(mType);
    }
}
