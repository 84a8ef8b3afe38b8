/*
 * Shows or hides an FtueScreen from tutorial state, with a dismissed flag that suppresses showing.
 * attach sets the initial visibility from whether a current step exists and subscribes to the
 * display manager and the tutorial controller; a hidden step makes the screen visible again unless
 * dismissed, and a completed short tutorial asks the screen to show it. dismiss only sets the
 * flag, while restore clears it and hides the screen, so restore needs an attached screen.
 */
package com.renvoza.core.ftue_view

import com.renvoza.core.tutorial.FtueDisplayManager
import com.renvoza.core.tutorial.TutorialController
import com.renvoza.core.tutorial.TutorialStep

internal class FtueViewPresenter(private val ftueManager: TutorialController,
                                 private val displayFtueManager: FtueDisplayManager) : FtueController {
    private var screen: FtueScreen? = null
    /**
     * Not reset by attach or detach, so it carries over to the next screen; attach's initial
     * visibility ignores it.
     */
    private var dismissed: Boolean = false
    private val displayListener: FtueDisplayManager.FtueStepListener = createDisplayListener()
    private val ftueListener: TutorialController.TutorialListener = createFtueListener()

    private fun createDisplayListener(): FtueDisplayManager.FtueStepListener {
        return object : FtueDisplayManager.FtueStepListener {

            override fun onStepShown(step: TutorialStep) {
                // Do nothing.
            }

            override fun onStepHidden(step: TutorialStep) {
                // The assertion holds because this listener is removed in detach before screen is
                // cleared.
                val attached = screen!!
                if (!dismissed) attached.setVisibility(true)
            }
        }
    }

    private fun createFtueListener(): TutorialController.TutorialListener {
        return object : TutorialController.TutorialListener {

            override fun onTutorialCompleted(kind: TutorialController.TutorialType) {
                // Completion of any other tutorial type is ignored.
                if (kind == TutorialController.TutorialType.SHORT_TUTORIAL) {
                    screen!!.showShortTutorial()
                }
            }
        }
    }

    override fun setScreenVisible(visible: Boolean) {
        // No-op when no screen is attached or after dismiss.
        screen?.apply {
            if (!dismissed) {
                setVisibility(visible)
            }
        }
    }

    override fun dismiss() {
        dismissed = true
    }

    override fun detach(screen: FtueScreen) {
        if (this.screen != screen) {
            throw IllegalStateException("Cannot detach a screen that is not attached.")
        }

        ftueManager.removeListener(ftueListener)
        displayFtueManager.removeListener(displayListener)
        this.screen = null
    }

    override fun restore() {
        dismissed = false
        screen!!.setVisibility(false)
    }

    override fun attach(screen: FtueScreen) {
        if (this.screen != null) {
            throw IllegalStateException("Cannot attach a screen while a screen is already " + "attached.")
        }

        this.screen = screen
        screen.setVisibility(ftueManager.getCurrentStep() != null)
        displayFtueManager.addListener(displayListener)
        ftueManager.addListener(ftueListener)
    }
}
