package com.renvoza.core.util;

/**
 * Float comparison for slider and engine values, which round-trip with small errors.
 */
public final class FloatUtils {

    private static final float EPSILON = 0.0001f;

    private FloatUtils() {
    }

    public static boolean isApproximatelyEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
