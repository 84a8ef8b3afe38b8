package com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist;

import com.belberio.android.sdk.multisource.datamodels.Playlist;

/**
 * A playlist of the playlist multisource (source 10): it may hold tracks of every source. Its
 * fields are the columns of its table.
 */
public class DjitPlaylist implements Playlist {

    /**
     * Database id of the playlist; null until it is stored.
     */
    public Long _id;

    public String name;

    private transient int nbTrack;
    private transient int sourceId = 10;

    public DjitPlaylist() {
    }

    public DjitPlaylist(String name) {
        this.name = name;
    }

    @Override
    public String getPlaylistName() {
        return name;
    }

    @Override
    public int getPlaylistNbTrack() {
        return nbTrack;
    }

    public void setPlaylistNbTrack(int nbTrack) {
        this.nbTrack = nbTrack;
    }

    /**
     * These playlists have no cover of their own.
     */
    @Override
    public String getCover(int width, int height) {
        return null;
    }

    @Override
    public String getDataId() {
        return String.valueOf(_id);
    }

    @Override
    public int getDataType() {
        return 1001;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }
}
