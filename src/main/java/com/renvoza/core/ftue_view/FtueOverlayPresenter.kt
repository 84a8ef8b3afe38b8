/*
 * Keeps an FtueOverlay in step with the tutorial controller's current step. attach stores the
 * overlay, shows the current step, then subscribes to the display manager; when that manager
 * reports a step shown the overlay is hidden, and when a step is hidden the current step is shown
 * again. Only one overlay can be attached, and detach must receive that same overlay. dismiss logs
 * the end of playback and cancels the tutorial.
 */
package com.renvoza.core.ftue_view

import com.renvoza.core.event.LibraryEventManager
import com.renvoza.core.tutorial.FtueDisplayManager
import com.renvoza.core.tutorial.TutorialController
import com.renvoza.core.tutorial.TutorialStep
import com.renvoza.core.tutorial.TutorialStepTarget

internal class FtueOverlayPresenter(private val displayFtueManager: FtueDisplayManager,
                                    private val ftueManager: TutorialController,
                                    private val libraryEventManager: LibraryEventManager) : FtueOverlayController {

    /**
     * Non-null between attach and detach, the only window in which displayListener is registered,
     * which its non-null assertions rely on.
     */
    private var screen: FtueOverlay? = null
    private val displayListener: FtueDisplayManager.FtueStepListener = createDisplayListener()

    private fun createDisplayListener(): FtueDisplayManager.FtueStepListener {
        return object : FtueDisplayManager.FtueStepListener {

            override fun onStepShown(step: TutorialStep) {
                screen!!.setVisibility(false)
            }

            override fun onStepHidden(step: TutorialStep) {
                applyCurrentStep()
            }
        }
    }

    private fun applyCurrentStep() {
        val step = ftueManager.getCurrentStep()

        // No current step hides the overlay and logs nothing.
        if (step == null) {
            screen!!.setVisibility(false)
        } else {
            val direction: FtueOverlay.Direction = when (step.orientation) {
                TutorialStep.StepOrientation.BOTTOM -> FtueOverlay.Direction.BOTTOM
                TutorialStep.StepOrientation.TOP -> FtueOverlay.Direction.TOP
                TutorialStep.StepOrientation.LEFT -> FtueOverlay.Direction.LEFT
                TutorialStep.StepOrientation.RIGHT -> FtueOverlay.Direction.RIGHT
            }

            val displayed = screen!!.showStep(step.index,
                    step.totalSteps, step.textRes, direction, step.target)

            // displayed is true here; a step is logged only when both showStep and setVisibility
            // report success, and if showStep fails the visibility is left unchanged.
            if (displayed && screen!!.setVisibility(displayed)) {
                libraryEventManager.logPlaybackStep(TutorialStepTarget.toLibraryEventType(step.target))
            }
        }
    }

    override fun attach(screen: FtueOverlay) {
        if (this.screen != null) {
            throw IllegalStateException("Cannot attach a screen while a screen is already attached.")
        }

        this.screen = screen
        applyCurrentStep()
        // Subscribed after the first step is applied, so display callbacks cannot arrive before
        // that.
        displayFtueManager.addListener(displayListener)
    }

    override fun dismiss() {
        // Without a current step nothing is logged or cancelled; the overlay is not touched either
        // way.
        val step = ftueManager.getCurrentStep() ?: return

        libraryEventManager.logPlaybackEnd(TutorialStepTarget.toLibraryEventType(step.target))
        ftueManager.cancel()
    }

    override fun detach(screen: FtueOverlay) {
        if (this.screen != screen) {
            throw IllegalStateException("Cannot detach a screen that is not attached.")
        }

        // Unsubscribes before clearing screen so later callbacks do not reach the non-null
        // assertions.
        displayFtueManager.removeListener(displayListener)
        screen.setVisibility(false)
        this.screen = null
    }
}
