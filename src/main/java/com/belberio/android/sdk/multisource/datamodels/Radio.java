package com.belberio.android.sdk.multisource.datamodels;

/**
 * A radio of a music source.
 */
public interface Radio extends Data {

    String getRadioName();
}
