package com.belberio.android.sdk.ratings;

/**
 * Anim resources reference.
 */
public final class R$anim {
    /**
     * Private constructor prevents instantiation; the class is only a static namespace.
     */
    private R$anim() {
    }
}
