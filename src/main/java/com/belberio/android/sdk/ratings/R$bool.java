package com.belberio.android.sdk.ratings;

/**
 * Bool resources reference.
 */
public final class R$bool {
    /**
     * Private constructor prevents instantiation; the class is only a static namespace.
     */
    private R$bool() {
    }
}
