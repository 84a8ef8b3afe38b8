package com.renvoza.core.tutorial

/**
 * Defines a TutorialController that integrates with the processing of a tutorial.
 */
interface TutorialController {

  interface TutorialListener {
    fun onTutorialCompleted(type: TutorialType)
  }

  enum class TutorialType {
    SHORT_TUTORIAL
  }

  fun addListener(listener: TutorialListener)

  fun removeListener(listener: TutorialListener)

  fun cancel()

  /**
   * Returns null while no tutorial step is active.
   */
  fun getCurrentStep(): TutorialStep?

  fun setStepHidden(hidden: Boolean)
}
