package com.belberio.android.sdk.ratings;

/**
 * Layout resources reference.
 */
public final class R$layout {
    /**
     * Private constructor prevents instantiation; only the static ID below is meant for use.
     */
    private R$layout() {
    }

    /**
     * Rating layout
     */
    public static final int ratingLayout = 2131558528;

}
