package com.belberio.android.sdk.ratings;

/**
 * Color resources reference.
 */
public final class R$color {
    /**
     * Private constructor prevents instantiation; the class is only a static namespace.
     */
    private R$color() {
    }
}
