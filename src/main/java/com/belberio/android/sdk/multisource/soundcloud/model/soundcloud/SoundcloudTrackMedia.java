package com.belberio.android.sdk.multisource.soundcloud.model.soundcloud;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the play request of a track: where to fetch its audio, and the urls of the playback
 * events to send.
 */
public class SoundcloudTrackMedia {

    @SerializedName("media")
    private Media mMedia;

    @SerializedName("beacons")
    private Beacons mBeacons;

    public Media getMedia() {
        return mMedia;
    }

    public Beacons getBeacons() {
        return mBeacons;
    }

    public static class Media {

        @SerializedName("http_url")
        private String mHttpUrl;

        public String getHttpUrl() {
            return mHttpUrl;
        }
    }

    public static class Beacons {

        @SerializedName("play")
        private String mPlay;

        @SerializedName("pause")
        private String mPause;

        @SerializedName("checkpoint")
        private String mCheckpoint;

        public String getPlay() {
            return mPlay;
        }

        public String getPause() {
            return mPause;
        }

        public String getCheckpoint() {
            return mCheckpoint;
        }
    }
}
