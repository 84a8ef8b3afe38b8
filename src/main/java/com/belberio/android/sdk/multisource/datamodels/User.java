package com.belberio.android.sdk.multisource.datamodels;

/**
 * A user of a music source.
 */
public interface User extends Data {

    String getName();
}
