package com.galvimex.recyclergesture.library.touch;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Starts view animations for a gesture and reports their start, end and cancel, each under the id
 * that {@link #startAnimation} returned.
 */
public class AnimatorHelper {

    /**
     * Receives the events of the animations started by the helper.
     */
    public interface AnimatorCallback {

        void onAnimationEnd(long animationId);

        void onAnimationStart(long animationId);

        void onAnimationCancel(long animationId);
    }

    private final View host;
    private final boolean withLayer;
    private AnimatorCallback animatorCallback;
    private long nextId;

    /**
     * @param host      the view the gesture works on.
     * @param withLayer true to run each animation on a hardware layer.
     */
    public AnimatorHelper(View host, boolean withLayer) {
        this.host = host;
        this.withLayer = withLayer;
    }

    public void setAnimatorCallback(AnimatorCallback animatorCallback) {
        this.animatorCallback = animatorCallback;
    }

    /**
     * Starts the animator and returns the id its events are reported under.
     */
    public long startAnimation(ViewPropertyAnimator animator) {
        final long id = ++nextId;
        if (withLayer) {
            animator.withLayer();
        }
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatorCallback != null) {
                    animatorCallback.onAnimationStart(id);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorCallback != null) {
                    animatorCallback.onAnimationEnd(id);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animatorCallback != null) {
                    animatorCallback.onAnimationCancel(id);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        host.invalidate();
        return id;
    }
}
