package com.belberio.android.sdk.multisource.datamodels;

/**
 * An album of a music source.
 */
public interface Album extends Data {

    String getAlbumName();

    String getAlbumArtist();

    int getAlbumNbTrack();
}
