package com.ralvalor.android.sdk.customer.support;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Animations of the support form.
 */
final class AnimationHelper {

    private AnimationHelper() {
    }

    /**
     * Slides the view up into place from the given distance below it, in pixels.
     */
    static Animator createTranslation(View view, int distance) {
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, distance, 0f);
    }
}
