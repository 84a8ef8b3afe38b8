/*
 * Hosts the first-time-user-experience step and success views and connects them to a controller.
 * On attach it hands the controller a screen object and listens to the success animation; on
 * detach it undoes both in reverse order. Through that screen the controller starts the success
 * animation or switches this container between visible and gone. In the other direction, step
 * visibility changes and the animation's start and end are forwarded to the controller.
 */
package com.renvoza.core.ftue_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.renvoza.core.R
import com.renvoza.core.config.BaseApplication

class FirstTimeUserExperienceContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These children are looked up lazily because they exist only after init inflates the layout.
     * An earlier lookup would throw at the non-null assertion.
     */
    private val stepView by lazy {
        findViewById<FirstTimeUserExperienceStepView>(R.id.ftue_step_view)!!
    }
    private val successView by lazy {
        findViewById<FirstTimeUserExperienceSuccessView>(R.id.ftue_success_view)!!
    }
    /**
     * Property initializers run in declaration order before the init block below, so stepListener
     * already exists when init registers it.
     */
    private val screen = createScreen()
    private val ftueController = createFtueController()
    private val successListener = createSuccessListener()
    private val stepListener = createStepListener()

    private fun createFtueController(): FtueController {
        // In the layout editor a no-op controller is used, so preview rendering never calls into
        // BaseApplication's component.
        return if (isInEditMode) {
            NoOpFtueController()
        } else {
            val ftueManager = BaseApplication.getCoreComponent().provideFtueManager()
            val displayFtueManager = BaseApplication.getCoreComponent().provideDisplayFtueManager()
            FtueViewPresenter(
                ftueManager,
                displayFtueManager
            )
        }
    }

    private fun createScreen() = FtueScreenHost()

    private fun createStepListener() = StepCallbackAdapter()

    private fun createSuccessListener() = SuccessCallbackAdapter()

    init {
        inflate(context, R.layout.view_ftue_container, this)
        stepView.setCallback(stepListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ftueController.attach(screen)
        successView.addListener(successListener)
    }

    /**
     * The listener is removed and the controller detached before the superclass call, mirroring
     * the order used on attach.
     */
    override fun onDetachedFromWindow() {
        successView.removeListener(successListener)
        ftueController.detach(screen)
        super.onDetachedFromWindow()
    }

    private inner class StepCallbackAdapter : FirstTimeUserExperienceStepView.VisibilityCallback {
        override fun onVisibilityChanged(visible: Boolean) {
            ftueController.setScreenVisible(visible)
        }
    }

    private inner class SuccessCallbackAdapter : FirstTimeUserExperienceSuccessView.AnimationListener {
        /**
         * The controller is dismissed while the success animation runs and restored when it
         * finishes.
         */
        override fun onAnimationStart() {
            ftueController.dismiss()
        }

        override fun onAnimationEnd() {
            ftueController.restore()
        }
    }

    private inner class FtueScreenHost : FtueScreen {
        override fun showShortTutorial() {
            successView.startAnimation()
        }

        override fun setVisibility(visible: Boolean) {
            this@FirstTimeUserExperienceContainerView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private class NoOpFtueController : FtueController {
        override fun attach(screen: FtueScreen) = Unit
        override fun detach(screen: FtueScreen) = Unit
        override fun restore() = Unit
        override fun setScreenVisible(visible: Boolean) = Unit
        override fun dismiss() = Unit
    }
}
