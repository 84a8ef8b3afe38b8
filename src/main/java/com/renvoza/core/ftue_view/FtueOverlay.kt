/*
 * Contract for a view that shows a numbered tutorial step pointing in a direction at a target,
 * reporting success as a Boolean.
 */
package com.renvoza.core.ftue_view

import androidx.annotation.StringRes
import com.renvoza.core.tutorial.TutorialStepTarget

interface FtueOverlay {
    fun showStep(index: Int, totalSteps: Int, @StringRes textRes: Int, direction: Direction, target: TutorialStepTarget): Boolean

    fun setVisibility(visible: Boolean): Boolean

    enum class Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }
}
