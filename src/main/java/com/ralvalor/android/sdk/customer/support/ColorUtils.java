package com.ralvalor.android.sdk.customer.support;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * Subtracts amount from each RGB channel, clamped at 0, and keeps alpha. For example,
 * darkenColor(0xFFFFFFFF, 10) gives 0xFFF5F5F5.
 */
final class ColorUtils {
    static int darkenColor(@ColorInt int color, int amount) {
        int red = Math.max(0, Color.red(color) - amount);
        int green = Math.max(0, Color.green(color) - amount);
        int blue = Math.max(0, Color.blue(color) - amount);
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}
