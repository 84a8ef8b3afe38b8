/*
 * Supplies the flags to dim the system bars and, from mode 2 up, to hide the navigation bar, plus
 * the mask for detecting that change.
 */
package com.renvoza.core.ui.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class IceCreamSandwichDelegate extends HoneycombDelegate {

    IceCreamSandwichDelegate(Activity activity, int mode, int flags,
                             @Nullable FullscreenController.OnVisibilityChangeListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int getVisibilityFlags() {
        int visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        if (mode >= 2) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        return visibility;
    }

    @Override
    protected int getVisibilityMask() {
        // In mode 2 and up, only a hidden navigation bar counts as hidden; below that, the dim bit
        // is checked. For example, in mode 1, leaving low-profile mode calls onSystemUiVisible.
        return mode >= 2
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

}
