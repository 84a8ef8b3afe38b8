package com.belberio.android.sdk.ratings;

/**
 * String resources reference.
 */
public final class R$string {
    /**
     * Private constructor prevents instantiation; only the static ID below is meant for use.
     */
    private R$string() {
    }

    /**
     * Rating title
     */
    public static final int ratingTitle = 2131886416;

}
