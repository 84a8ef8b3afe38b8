/*
 * Adds fullscreen and layout flags from mode 1 up and reports visibility changes to the listener,
 * toggling the action bar only in mode 0.
 */
package com.renvoza.core.ui.fullscreen;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class JellyBeanDelegate extends IceCreamSandwichDelegate {

    JellyBeanDelegate(Activity activity, int mode, int flags,
                      @Nullable FullscreenController.OnVisibilityChangeListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int getVisibilityFlags() {
        int visibility = super.getVisibilityFlags();

        if (mode >= 1) {
            // The layout flags keep content laid out as if the bars were hidden, so it does not
            // shift when they appear or disappear.
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            if (mode >= 2) {
                // Also lays content out under the navigation bar, matching the hide-navigation
                // flag added for mode 2 and up.
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }

        return visibility;
    }

    @Override
    protected void onSystemUiHidden() {
        // Only mode 0 hides the action bar, since there the system bars are merely dimmed.
        if (mode == 0) {
            ActionBar ab = activity.getActionBar();

            if (ab != null) {
                ab.hide();
            }
        }

        // Records the new state in visible and notifies the listener, if one was given.
        dispatchVisibility(false);
    }

    @Override
    protected void onSystemUiVisible() {
        if (mode == 0) {
            ActionBar ab = activity.getActionBar();

            if (ab != null) {
                ab.show();
            }
        }

        dispatchVisibility(true);
    }

}
