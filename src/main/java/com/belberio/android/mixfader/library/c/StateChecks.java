package com.belberio.android.mixfader.library.c;

/**
 * Checking that objects are or can be in the correct state.
 */
public final class StateChecks {

    /**
     * True only for 0 and 1; every other value, negatives included, gives false.
     */
    public static boolean isIdleOrStarting(int state) {
        return state == 0 || state == 1;
    }
}
