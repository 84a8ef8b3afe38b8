package com.renvoza.core.ui.fullscreen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The delegate, handler and hide task are created once and never replaced, so every call goes
 * through the same delegate.
 */
@SuppressWarnings("WeakerAccess")
public final class FullscreenController {

    @NonNull private final VisibilityDelegate delegate;
    @NonNull private final Handler handler;
    @NonNull private final Runnable hideTask;

    /**
     * Creates an instance.
     *
     * @param activity
     *         The activity
     * @param mode
     *         A level from 0 to 3. Level 0 only dims the system bars and toggles the action bar,
     *         level 1 also goes fullscreen, level 2 also hides the navigation and level 3 also
     *         makes it immersive.
     * @param flags
     *         With mode 3, bit 2 selects sticky immersive instead of immersive.
     */
    public FullscreenController(Activity activity, int mode, int flags,
                                @Nullable OnVisibilityChangeListener listener) {
        // Bound to the main looper so the hide task always runs on the UI thread, whatever thread
        // built the controller.
        handler = new Handler(Looper.getMainLooper());
        hideTask = new HideRunnable();

        // Always the KitKat delegate: each subclass ORs its flags onto its parent's, so this one
        // applies every level from 0 to 3.
        delegate = new KitKatDelegate(activity, mode, flags, listener);
    }

    public void hide() {
        // Drops any queued hide so a delayed hide cannot apply the flags a second time after this
        // direct call.
        cancelPendingHide();
        delegate.apply();
    }

    private void cancelPendingHide() {
        handler.removeCallbacks(hideTask);
    }

    public interface OnVisibilityChangeListener {

        void onVisibilityChanged(boolean visible);
    }

    abstract static class VisibilityDelegate {

        final Activity activity;

        final int mode;
        final int flags;
        @Nullable final OnVisibilityChangeListener listener;

        /**
         * Starts true because the bars are shown until the first apply; only dispatchVisibility
         * changes it.
         */
        boolean visible = true;

        VisibilityDelegate(Activity activity, int mode, int flags,
                           @Nullable OnVisibilityChangeListener listener) {
            this.activity = activity;
            this.mode = mode;
            this.flags = flags;
            this.listener = listener;
        }

        abstract void apply();

        void dispatchVisibility(boolean visible) {
            // Stored before notifying, so the state is kept even with no listener.
            this.visible = visible;

            if (listener != null) {
                listener.onVisibilityChanged(visible);
            }
        }
    }

    /**
     * Inner class so it can call the outer hide(), which also removes any other queued copy of
     * this task.
     */
    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            hide();
        }
    }

}
