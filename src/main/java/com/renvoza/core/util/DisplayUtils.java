/*
 * Converts dp to pixels using the metrics' density, truncating the result: 10 dp at density 1.5
 * gives 15.
 */
package com.renvoza.core.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DisplayUtils {

    public static int dpToPx(DisplayMetrics metrics, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

}
