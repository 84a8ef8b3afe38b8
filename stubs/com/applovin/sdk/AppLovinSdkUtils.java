// Stand-in for the AppLovin SDK utilities (not served here).
package com.applovin.sdk;

import android.content.Context;

/**
 * Size conversions.
 */
public class AppLovinSdkUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A size in dp; only its height is read.
     */
    public static class Size {
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
