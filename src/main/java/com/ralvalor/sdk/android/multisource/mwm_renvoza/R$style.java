/*
 * Holds nothing, and as a final class with a private constructor it can be neither extended nor
 * instantiated.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza;

public final class R$style {
    private R$style() {
    }
}
