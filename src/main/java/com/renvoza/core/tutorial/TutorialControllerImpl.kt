/*
 * Runs a tutorial as a fixed list of steps per type, tracking the active type and a step index.
 * Two deck observers watch this controller's own deck for track loads and playback and call
 * advance when the matching step is current. advance logs a playback event, then shows the next
 * step through the display manager or, past the last step, ends the tutorial. Ending notifies
 * completion listeners, hides the step, reports feature discovery for the short tutorial and
 * resets both state fields.
 */
package com.renvoza.core.tutorial

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver
import com.renvoza.core.R
import com.renvoza.core.tutorial.TutorialController.TutorialType
import com.renvoza.core.discovery.LibraryFeatureDiscover
import com.renvoza.core.event.LibraryEventManager

class TutorialControllerImpl(
        private val discover: LibraryFeatureDiscover,
        private val eventManager: LibraryEventManager,
        private val ftueManager: FtueDisplayManager,
        private val deckController: SSDeckController
) : TutorialController {

  private var currentType: TutorialType? = null

  private val listeners: MutableSet<TutorialController.TutorialListener> = mutableSetOf()

  private val trackLoadObserver: SSLoadTrackObserver = createTrackLoadObserver()

  private val playingObserver: SSPlayingStatusObserver = createPlayingObserver()

  private val stepsByType: Map<TutorialType, List<TutorialStep>> = createStepsByType()

  /**
   * -1 means no step: getOrNull then yields null, so getCurrentStep returns null until the index
   * reaches 0.
   */
  private var stepIndex: Int = -1


  override fun addListener(listener: TutorialController.TutorialListener) { listeners.add(listener) }

  override fun removeListener(listener: TutorialController.TutorialListener) { listeners.remove(listener) }


  /**
   * Does nothing when no step is current; otherwise ends without notifying completion listeners.
   */
  override fun cancel() { endTutorial(false, getCurrentStep() ?: return) }


  override fun getCurrentStep(): TutorialStep? {
    return currentType?.let { stepsByType[it]?.getOrNull(stepIndex) }
  }


  override fun setStepHidden(hidden: Boolean)
  {
    val currentStep = getCurrentStep() ?: return

    if (hidden) {ftueManager.notifyStepShown(currentStep)} else {ftueManager.notifyStepHidden(currentStep)}
  }


  fun advance(step: TutorialStep) {
    // Stale or duplicate events for a step that is no longer current are ignored.
    if (step != getCurrentStep()) {
      return
    }

    eventManager.logPlaybackEnd(TutorialStepTarget.toLibraryEventType(step.target))

    val type = currentType!!
    // Example with the three short-tutorial steps: advancing from index 2 makes it 3, and 3 is not
    // below 3, so the tutorial ends as completed.
    if (++stepIndex < stepsByType.getValue(type).size) {
      val nextStep = stepsByType.getValue(type)[stepIndex]
      ftueManager.notifyStepShown(nextStep)

    } else {
      endTutorial(true, step)
    }
  }


  /**
   * Must run before the reset at its end, because both the listener loop and the discovery check
   * read currentType, and the loop would throw on null.
   */
  private fun endTutorial(completed: Boolean, step: TutorialStep) {
    if (completed) {
      for (listener in listeners) {
        listener.onTutorialCompleted(currentType!!)
      }
    }

    ftueManager.notifyStepHidden(step)
    if (currentType == TutorialController.TutorialType.SHORT_TUTORIAL) {
      discover.discover(LibraryFeatureDiscover.LibraryFeature.FIRST_EXPERIENCE_TUTORIAL)
    }
    stepIndex = -1
    currentType = null
  }

  private fun createTrackLoadObserver(): SSLoadTrackObserver {
    return object : SSLoadTrackObserver {
      override fun onTrackUnloaded(success: Boolean, deckController: SSDeckController)
      {
      }

      override fun onTrackLoadFailed(deckController: SSDeckController, errorCode: Int, errorMessage: String, filePath: String)
      {
      }

      override fun onTrackLoaded(succes: Boolean, deckController: SSDeckController)
      {
        // Events from other decks are ignored; only a successful load on this controller's deck
        // can move past the track-list step.
        if (this@TutorialControllerImpl.deckController.getDeckId() != deckController.getDeckId()) {
          return
        }

        if (!succes) {
          return
        }

        val currentStep = getCurrentStep()
        if (currentStep?.target == TutorialStepTarget.TRACKS_LIST) {
          advance(currentStep)
        }
      }
    }
  }

  private fun createPlayingObserver(): SSPlayingStatusObserver {
    return object : SSPlayingStatusObserver {
      override fun onEndOfMusic(controller: SSDeckController?)
      {
      }

      override fun onPlayingStatusDidChange(isPlaying: Boolean, deckController: SSDeckController)
      {
        // Only a start of playback on this controller's deck advances the play step; pauses are
        // ignored.
        if (this@TutorialControllerImpl.deckController.getDeckId() != deckController.getDeckId()) {
          return
        }

        if (!isPlaying) {
          return
        }

        val currentStep = getCurrentStep()
        if (currentStep?.target == TutorialStepTarget.DECK_A__PLAY) {
          advance(currentStep)
        }
      }
    }
  }

  private fun createStepsByType(): Map<TutorialType, List<TutorialStep>> {
    return mapOf<TutorialType, List<TutorialStep>>(
            TutorialController.TutorialType.SHORT_TUTORIAL to createSteps())

  }

  private fun createSteps(): List<TutorialStep>
  {
    // Each step's index and total (3) must match its position in this list and the list's size by
    // hand. The first step targets add-track, which neither observer handles, so it advances only
    // through a direct advance call.
    return listOf(
            TutorialStep(
                    TutorialStepTarget.DECK_A__ADD_TRACK,
                    0,
                    3,
                    R.string.X0,
                    TutorialStep.StepOrientation.BOTTOM),

            TutorialStep(
                    TutorialStepTarget.TRACKS_LIST,
                    1,
                    3,
                    R.string.Y0,
                    TutorialStep.StepOrientation.TOP),

            TutorialStep(
                    TutorialStepTarget.DECK_A__PLAY,
                    2,
                    3,
                    R.string.Z0,
                    TutorialStep.StepOrientation.TOP))
  }
}
