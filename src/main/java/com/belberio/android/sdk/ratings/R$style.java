package com.belberio.android.sdk.ratings;

/**
 * Style resources reference.
 */
public final class R$style {
    /**
     * Private constructor prevents instantiation; only the static ID below is meant for use.
     */
    private R$style() {
    }

    /**
     * Rating theme
     */
    public static final int ratingTheme = 2131951882;

}
