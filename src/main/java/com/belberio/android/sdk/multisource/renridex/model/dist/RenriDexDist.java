package com.belberio.android.sdk.multisource.renridex.model.dist;

import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A mix as the mix server knows it. It is sent to create a mix, and the server lists the mixes of
 * the device with their urls.
 */
public class RenriDexDist {

    @SerializedName("id")
    private String mixId;

    @SerializedName("username")
    private String username;

    @SerializedName("name")
    private String name;

    @SerializedName("tags")
    private String tags;

    @SerializedName("duration")
    private long duration;

    @SerializedName("musics")
    private List<Music> musics;

    @SerializedName("share_url")
    private String shareUrl;

    @SerializedName("mix_url")
    private String mixUrl;

    @SerializedName("cover_url")
    private String coverUrl;

    public String getMixId() {
        return mixId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getMixUrl() {
        return mixUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public static class Builder {

        private final RenriDexDist dist = new RenriDexDist();

        public Builder setUsername(String username) {
            dist.username = username;
            return this;
        }

        /**
         * Copies the name, the tags, the duration and the musics of the mix.
         */
        public Builder setRenriDex(RenriDex mix) {
            dist.name = mix.getTrackName();
            dist.tags = mix.getTags();
            dist.duration = mix.getDuration();
            dist.musics = mix.getListMusics();
            return this;
        }

        public RenriDexDist build() {
            return dist;
        }
    }
}
