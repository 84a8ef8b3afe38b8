/* Stand-in for the native audio engine's GL renderer (no rendering): a colour as GL float components. */
package com.belberio.android.sdk.soundsystem.library.ui.utils;

import android.graphics.Color;

/**
 * An ARGB colour split into the 0..1 components a GL renderer takes.
 */
public class ColorGL {

    public float red;
    public float green;
    public float blue;
    public float alpha;

    public static ColorGL makeColor(int argb) {
        ColorGL color = new ColorGL();
        color.red = Color.red(argb) / 255f;
        color.green = Color.green(argb) / 255f;
        color.blue = Color.blue(argb) / 255f;
        color.alpha = Color.alpha(argb) / 255f;
        return color;
    }

    /** The components in the order red, green, blue, alpha. */
    public static float[] makeColorArray(int argb) {
        ColorGL color = makeColor(argb);
        return new float[]{color.red, color.green, color.blue, color.alpha};
    }
}
