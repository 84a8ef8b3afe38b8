package com.ralvalor.sdk.adskit.internal.precondition;

/**
 * Argument checks of the ads kit.
 */
public final class Precondition {

    private Precondition() {
    }

    /**
     * @throws NullPointerException when the reference is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
