/*
 * Builds a 500 ms horizontal shake that the caller must start. translationX swings between -amount
 * and +amount at fractions spaced 0.16 apart from 0.1 to 0.9 and is 0 at both ends. With amount 10
 * the view moves 0, -10, 10, -10, 10, -10, 10, 0 pixels.
 */
package com.renvoza.core.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationFactory {

    public static ObjectAnimator createShakeAnimator(View view, int amount) {
        Keyframe kf0 = Keyframe.ofFloat(0f, 0);
        Keyframe kf1 = Keyframe.ofFloat(.1f, -amount);
        Keyframe kf2 = Keyframe.ofFloat(.26f, amount);
        Keyframe kf3 = Keyframe.ofFloat(.42f, -amount);
        Keyframe kf4 = Keyframe.ofFloat(.58f, amount);
        Keyframe kf5 = Keyframe.ofFloat(.74f, -amount);
        Keyframe kf6 = Keyframe.ofFloat(.9f, amount);
        Keyframe kf7 = Keyframe.ofFloat(1f, 0);
        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe("translationX", kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7);
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX).setDuration(500);
    }

}
