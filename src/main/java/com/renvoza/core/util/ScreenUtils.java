/*
 * Returns the default display's width in pixels. Whether a hardware menu or back key is present
 * decides between the usable width and the full physical width.
 */
package com.renvoza.core.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class ScreenUtils {

    @SuppressWarnings("deprecation")
    public static short getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // With hardware keys, getMetrics gives the app's usable area; without them, getRealMetrics
        // gives the full display, including space used by on-screen navigation.
        if (hasMenuKey || hasBackKey) {
            display.getMetrics(displaymetrics);
        } else {
            display.getRealMetrics(displaymetrics);
        }

        // A width above 32 767 pixels would wrap to a negative value in the short cast.
        return (short) displaymetrics.widthPixels;
    }

}
