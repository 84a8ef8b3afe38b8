package com.belberio.android.mixfader.library.c;

import java.util.Objects;

/**
 * Static convenience methods for argument in public constructors and the such.
 */
public final class Preconditions {

    /**
     * Throws NullPointerException with a fixed message when reference is null, otherwise returns.
     */
    public static void checkNotNull(Object reference) {
        requireNotNull(reference, "Object can not be null.");
    }

    private static void requireNotNull(Object reference, String message) {
        Objects.requireNonNull(reference, message);
    }
}
