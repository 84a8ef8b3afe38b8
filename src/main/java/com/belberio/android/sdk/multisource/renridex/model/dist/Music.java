/*
 * Holds one track of a mix and is serialized with Gson under the field names given. Instances are
 * filled through Builder; only the cover uri has a getter.
 */
package com.belberio.android.sdk.multisource.renridex.model.dist;

import com.google.gson.annotations.SerializedName;

/**
 * A track played in a mix: its title, its artist and the uri of its cover.
 */
public class Music {

    @SerializedName("title")
    private String title;

    @SerializedName("artist")
    private String artist;

    @SerializedName("cover_uri")
    private String coverUri;

    public String getCoverUri() {
        return coverUri;
    }

    /**
     * Each setter writes into the one Music the builder holds, and build returns that same
     * instance. Calling a setter after build changes the Music already returned.
     */
    public static class Builder {

        private final Music music = new Music();

        public Builder setTitle(String title) {
            music.title = title;
            return this;
        }

        public Builder setArtist(String artist) {
            music.artist = artist;
            return this;
        }

        public Builder setCoverUri(String coverUri) {
            music.coverUri = coverUri;
            return this;
        }

        public Music build() {
            return music;
        }
    }
}
