package com.belberio.android.sdk.multisource.datamodels;

/**
 * A music genre of a music source.
 */
public interface Genre extends Data {

    String getGenreName();
}
