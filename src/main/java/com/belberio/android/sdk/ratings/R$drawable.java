package com.belberio.android.sdk.ratings;

/**
 * Drawable resources reference.
 */
public final class R$drawable {
    /**
     * Private constructor prevents instantiation; the class is only a static namespace.
     */
    private R$drawable() {
    }
}
