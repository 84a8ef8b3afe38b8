package com.renvoza.core.tutorial

import androidx.annotation.StringRes

/**
 * Defines a Tutorial step.
 * A step is linked to a [TutorialStepTarget], which define what tutorial view the tutorial
 * system is interested in, and defines how the step should be displayed relative to the
 * target with a [StepOrientation].
 */
class TutorialStep(
        val target: TutorialStepTarget,
        val index: Int,
        val totalSteps: Int,
        @StringRes val textRes: Int,
        val orientation: StepOrientation) {

    /**
     * Define where the tutorial step should appear relative to the view of the target.
     */
    enum class StepOrientation {
        /**
         * Each value names the side of the target view where the step is drawn.
         */
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
    }
}
