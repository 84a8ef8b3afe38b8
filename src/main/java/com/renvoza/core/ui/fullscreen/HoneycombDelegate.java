/*
 * Base delegate that writes system UI visibility flags to the activity's decor view and listens
 * for visibility changes, sending each change to a hidden or a visible hook. Subclasses supply the
 * flags, the mask and both hooks; the base versions throw, so a working delegate overrides all
 * four.
 */
package com.renvoza.core.ui.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HoneycombDelegate extends FullscreenController.VisibilityDelegate
        implements View.OnSystemUiVisibilityChangeListener {

    final View decorView;

    HoneycombDelegate(Activity activity, int mode, int flags,
                      @Nullable FullscreenController.OnVisibilityChangeListener listener) {
        super(activity, mode, flags, listener);

        decorView = activity.getWindow().getDecorView();
        // Registers itself in the constructor, replacing any system UI listener already set on the
        // decor view.
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    void apply() {
        // Sets the whole flag set at once, replacing the decor view's previous visibility value.
        decorView.setSystemUiVisibility(getVisibilityFlags());
    }

    protected int getVisibilityFlags() {
        throw new NullPointerException();
    }

    protected int getVisibilityMask() {
        throw new NullPointerException();
    }

    /**
     * Final so subclasses react through onSystemUiHidden and onSystemUiVisible only.
     */
    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // A set mask bit (bars dimmed or hidden) goes to onSystemUiHidden; JellyBeanDelegate
        // reports that case as not visible.
        if ((visibility & getVisibilityMask()) != 0) {
            onSystemUiHidden();
        } else {
            onSystemUiVisible();
        }
    }

    protected void onSystemUiHidden() {
        throw new NullPointerException();
    }

    protected void onSystemUiVisible() {
        throw new NullPointerException();
    }

}
