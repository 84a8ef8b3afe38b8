package com.belberio.android.mixfader.library.calibration;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Display utility class for unit management.
 */
public final class DisplayUtils {

    /**
     * Convert dp to px.
     * @param displayMetrics Display metrics used for the conversion.
     * @param dp Density independent pixels.
     * @return Pixels.
     */
    public static float dpToPx(DisplayMetrics displayMetrics, float dp) {
        // Scales by displayMetrics.density; for example, 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
