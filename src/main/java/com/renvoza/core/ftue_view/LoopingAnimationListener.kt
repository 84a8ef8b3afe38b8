package com.renvoza.core.ftue_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

// Restarts the animation each time it ends, until it is cancelled.
internal class LoopingAnimationListener : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    /**
     * onAnimationEnd also runs after a cancel, so the flag stops the restart.
     */
    override fun onAnimationEnd(animation: Animator) {
        if (!cancelled) {
            animation.start()
        }
    }

    /**
     * Reset on each start so an animation that was cancelled loops again when restarted.
     */
    override fun onAnimationStart(animation: Animator) {
        cancelled = false
    }
}
