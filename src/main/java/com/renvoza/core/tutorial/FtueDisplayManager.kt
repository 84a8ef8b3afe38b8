package com.renvoza.core.tutorial

/**
 * FtueDisplayManager is intended to manage all new observers of FTUE ([this tutorial][TutorialControllerImpl]) steps
 * This will be used to broadcast the current state of the tutorial to its listeners.
 **/
interface FtueDisplayManager {

  /**
   * A listener receives both the shown and the hidden event for each step, so it can pair them to
   * track visibility.
   */
  interface FtueStepListener {
    fun onStepShown(step: TutorialStep)
    fun onStepHidden(step: TutorialStep)
  }

  /**
   * Adds a New [FtueStepListener] to the observed list
   */
  fun addListener(listener: FtueStepListener)

  /**
   * Removes a Specific [FtueStepListener] from the observed list
   */
  fun removeListener(listener: FtueStepListener)

  /**
   * Notify the shown of a [tutorial step][TutorialStep]
   */
  fun notifyStepShown(step: TutorialStep)

  /**
   * Notify the removal of a [tutorial step][TutorialStep]
   */
  fun notifyStepHidden(step: TutorialStep)
}
