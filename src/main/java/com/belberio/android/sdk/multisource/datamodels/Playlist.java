package com.belberio.android.sdk.multisource.datamodels;

/**
 * A playlist of a music source.
 */
public interface Playlist extends Data {

    String getPlaylistName();

    int getPlaylistNbTrack();
}
