package com.belberio.android.sdk.multisource.datamodels;

/**
 * An artist of a music source.
 */
public interface Artist extends Data {

    String getArtistName();

    int getArtistNbTrack();
}
