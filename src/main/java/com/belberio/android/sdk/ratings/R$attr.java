package com.belberio.android.sdk.ratings;

/**
 * Attr resources reference.
 */
public final class R$attr {
    /**
     * Private constructor prevents instantiation; the class is only a static namespace.
     */
    private R$attr() {
    }
}
