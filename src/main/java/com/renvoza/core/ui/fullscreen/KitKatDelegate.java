/*
 * Adds an immersive flag in mode 3 on top of the fullscreen flags from the parent classes.
 */
package com.renvoza.core.ui.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;

@TargetApi(Build.VERSION_CODES.KITKAT)
class KitKatDelegate extends JellyBeanDelegate {

    KitKatDelegate(Activity activity, int mode, int flags,
                   @Nullable FullscreenController.OnVisibilityChangeListener listener) {
        super(activity, mode, flags, listener);
    }

    @Override
    protected int getVisibilityFlags() {
        int visibility = super.getVisibilityFlags();

        if (mode == 3) {
            // Tests the value 2 in flags: 2 or 3 choose sticky immersive, while 0 or 1 choose
            // plain immersive.
            visibility |= (flags & 2) != 0
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    : View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        return visibility;
    }

}
