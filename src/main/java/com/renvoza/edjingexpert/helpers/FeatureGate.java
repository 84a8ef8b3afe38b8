package com.renvoza.edjingexpert.helpers;

import android.content.Context;

public class FeatureGate {

    /**
     * Check if the feature is enabled.
     *
     * @param context either activity or application context
     * @return true if Feature is enabled
     */
    public static boolean isEnabled(Context context) {
        // Returns false for every context, so the feature is off everywhere.
        return false;
    }
}
