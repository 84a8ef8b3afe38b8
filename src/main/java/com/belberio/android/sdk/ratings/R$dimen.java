package com.belberio.android.sdk.ratings;

/**
 * Dimens resources reference.
 */
public final class R$dimen {
    /**
     * Private constructor prevents instantiation; the class is only a static namespace.
     */
    private R$dimen() {
    }
}
