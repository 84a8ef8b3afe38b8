package com.ralvalor.android.sdk.customer.support;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Applies the activity orientation of a {@link SupportConfig}: 0 keeps the current one, 1
 * (portrait) and 2 (landscape) lock it, as {@link Configuration#orientation} numbers them.
 */
final class SupportOrientationHelper {

    private SupportOrientationHelper() {
    }

    /**
     * Locks the activity in the given orientation.
     *
     * @return true when the activity is not in that orientation yet, so it is about to be
     * recreated in it.
     */
    static boolean isOrientationLocked(Activity activity, int orientation) {
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            return false;
        }
        activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return activity.getResources().getConfiguration().orientation != orientation;
    }
}
