/*
 * Gson fills this chart object from a JSON body whose "tracks", "albums", "artists" and
 * "playlists" keys each hold a paged collection. Each key is kept in its own field and returned by
 * its own getter. A key missing from the JSON leaves its field, and so its getter's result, null.
 */
package com.belberio.android.sdk.multisource.deezer.model.collection;

import com.belberio.android.sdk.multisource.deezer.model.DeezerAlbum;
import com.belberio.android.sdk.multisource.deezer.model.DeezerArtist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerItem;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.google.gson.annotations.SerializedName;

public class DeezerCharts extends DeezerItem {

    /**
     * Each annotation binds a JSON key to the field under it, so renaming a field does not change
     * the keys read.
     */
    @SerializedName("tracks")
    private DeezerCollection<DeezerTrack> mTracks;

    @SerializedName("albums")
    private DeezerCollection<DeezerAlbum> mAlbums;

    @SerializedName("artists")
    private DeezerCollection<DeezerArtist> mArtists;

    @SerializedName("playlists")
    private DeezerCollection<DeezerPlaylist> mPlaylists;

    public DeezerCollection<DeezerAlbum> getAlbums() {
        return mAlbums;
    }

    public DeezerCollection<DeezerArtist> getArtists() {
        return mArtists;
    }

    public DeezerCollection<DeezerPlaylist> getPlaylists() {
        return mPlaylists;
    }

    public DeezerCollection<DeezerTrack> getTracks() {
        return mTracks;
    }

}
