package com.belberio.android.sdk.ratings;

/**
 * Id resources reference.
 */
public final class R$id {
    /**
     * Private constructor prevents instantiation; only the static ID below is meant for use.
     */
    private R$id() {
    }

    /**
     * Id for rating bar view
     */
    public static final int ratingBar = 2131362197;

}
