package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.renvoza.edjingexpert.R;

/**
 * Helper class to fit any size in a given ratio and fit
 * mode. The ratio should be provided as width/height ratio.
 */
public class AspectRatioHelper {
    protected float aspectRatio = 1.0f;
    protected int mode;

    public AspectRatioHelper(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AspectRatio,
                0, 0);

        try {
            int ratioX = a.getInteger(2, 1);
            int ratioY = a.getInteger(0, 1);
            mode = a.getInteger(1, 0);
            // Width over height, so 16 and 9 give about 1.78. The float cast keeps the fraction.
            aspectRatio = (float) ratioX / ratioY;
        } finally {
            a.recycle();
        }
    }

    public int[] fit(int width, int height) {
        // Mode 0 fits inside the given size, 1 derives the height, 2 derives the width;
        // any other mode leaves the size unchanged.
        switch (mode) {
            case 1:
                height = (int) (width / aspectRatio);
                break;

            case 2:
                width = (int) (height * aspectRatio);
                break;

            case 0:
                // With 320×400 and ratio 16/9, 320 / 1.78 = 180 < 400, so the height becomes 180
                // and the width stays 320. Casts truncate toward zero.
                if ((float) width / aspectRatio < height) {
                    height = (int) ((float) width / aspectRatio);
                } else {
                    width = (int) ((float) height * aspectRatio);
                }

                break;
        }

        return new int[]{width, height};
    }
}
