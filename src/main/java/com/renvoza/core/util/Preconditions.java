/*
 * checkNotNull throws NullPointerException with a fixed message, via Objects.requireNonNull, when
 * given null, and otherwise does nothing.
 */
package com.renvoza.core.util;

import java.util.Objects;

public final class Preconditions {

    public static void checkNotNull(Object obj) {
        checkNotNullWithMessage(obj, "Object can not be null.");
    }

    private static void checkNotNullWithMessage(
            Object obj,
            String message
    ) {
        Objects.requireNonNull(obj, message);
    }
}
