package com.belberio.android.sdk.multisource.renridex.model.dist;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the mix server to a created mix: its id, the url to share it, and the urls the
 * mix file and its cover are to be uploaded to.
 */
public class ResultUpload {

    @SerializedName("id")
    private String mixId;

    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("mix_upload_url")
    private String mixUploadUrl;

    @SerializedName("cover_upload_url")
    private String coverUploadUrl;

    public String getMixId() {
        return mixId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getMixUploadUrl() {
        return mixUploadUrl;
    }

    public String getCoverUploadUrl() {
        return coverUploadUrl;
    }
}
