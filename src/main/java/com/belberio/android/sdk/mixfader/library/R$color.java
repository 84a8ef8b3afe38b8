/*
 * Empty final class; its private constructor keeps other code from instantiating it.
 */
package com.belberio.android.sdk.mixfader.library;

public final class R$color {

    private R$color() {
    }
}
