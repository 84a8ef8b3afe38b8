/*
 * Shows one tutorial step as a dialog and arrow laid out next to a target view somewhere in the
 * window. show() attaches an FtueOverlay to an FtueOverlayController, which then calls showStep
 * and setVisibility on it. showStep finds the target through the TargetViewFinder and stores its
 * rect in root coordinates. onLayout then places the dialog and arrow from that rect. A shared
 * global-layout listener on the target refreshes the rect whenever the target's tree lays out, and
 * it is removed when the step changes or on hide(). Visibility changes are animated and reported
 * through VisibilityCallback.
 */
package com.renvoza.core.ftue_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.renvoza.core.R
import com.renvoza.core.config.BaseApplication
import com.renvoza.core.event.LibraryEventRouter
import com.renvoza.core.tutorial.FtueDisplayManager
import com.renvoza.core.tutorial.TutorialController
import com.renvoza.core.tutorial.TutorialStepTarget

class FirstTimeUserExperienceStepView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Called with true as the show sequence starts and with false when the hide animation ends and
     * the view is GONE.
     */
    interface VisibilityCallback {
        fun onVisibilityChanged(visible: Boolean)
    }

    /**
     * Maps a step target to a live view. A null result makes showStep return false and show
     * nothing new.
     */
    interface TargetViewFinder {
        fun findView(target: TutorialStepTarget): View?
    }

    companion object

    private var visibilityCallback: VisibilityCallback? = null

    // Members
    private var routerDelegate: TargetViewFinder? = null
    /**
     * Both are built during construction, so they exist before init inflates the layout.
     */
    private val overlayScreen: FtueOverlay = createOverlayScreen()
    private val manager: FtueOverlayController = createManager()

    // Dialog
    private val dialogView: View by lazy { findViewById<View>(R.id.ftue_step_dialog)!! }
    /**
     * These lazy lookups only work after init has inflated view_ftue_step; the !! throws if the
     * layout lacks the id.
     */
    private val arrowView: View by lazy { findViewById<View>(R.id.ftue_step_arrow)!! }
    private val dontShowView: TextView by lazy { findViewById<TextView>(R.id.ftue_step_dont_show)!! }
    private val messageView: TextView by lazy { findViewById<TextView>(R.id.ftue_step_message)!! }
    private val progressView: FirstTimeUserExperienceProgressView by lazy { findViewById<FirstTimeUserExperienceProgressView>(R.id.ftue_step_progress)!! }

    // lazily created layout listener.
    private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener by lazy { createLayoutListener() }

    /**
     * Serves three purposes: the gap between target and dialog, the minimum margin from this
     * view's edges, and how far the arrow sticks out of the dialog.
     */
    private val arrowInset = resources.getDimensionPixelSize(R.dimen.ftue_step_margin)

    // Animations
    private val slideDistance =
        resources.getDimensionPixelOffset(R.dimen.ftue_step_translation).toFloat()
    /**
     * The slide-in and slide-out animators move the whole view down by slideDistance and back, 800
     * ms each way, so one bob takes 1600 ms.
     */
    private val slideInAnimator =
        ObjectAnimator.ofFloat(this, "translationY", 0f, slideDistance).apply {
            interpolator = AnticipateOvershootInterpolator(1f, 0f)
            duration = 800
        }
    private val slideOutAnimator =
        ObjectAnimator.ofFloat(this, "translationY", slideDistance, 0f).apply {
            interpolator = AnticipateOvershootInterpolator(1f, 0f)
            duration = 800
        }
    /**
     * ObjectAnimator finds setAnimateDisplayDialog by this property name through reflection, and
     * fades the dialog and arrow from 0.8 to 1 alpha over 150 ms.
     */
    private val showAnimator = ObjectAnimator.ofFloat(this, "animateDisplayDialog", 0.8f, 1f).apply {
        interpolator = LinearInterpolator()
        duration = 150
    }

    /**
     * Alpha only drops to 0.8; the GONE set at the end is what actually hides the view.
     * onAnimationEnd also runs when the animator is cancelled.
     */
    private val hideAnimator =
        ObjectAnimator.ofFloat(this, "animateDismissDialog", 1f, 0.8f).apply {
            interpolator = LinearInterpolator()
            duration = 10
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    visibility = View.GONE
                    visibilityCallback?.onVisibilityChanged(false)
                }
            }
            )
        }
    /**
     * The listener restarts the set each time it ends, so the bob repeats until
     * slideSequence.cancel() is called.
     */
    private val slideSequence: AnimatorSet = AnimatorSet().apply {
        playSequentially(slideInAnimator, slideOutAnimator)
        addListener(LoopingAnimationListener())
    }
    /**
     * The fade-in plays once, then the looping bob takes over.
     */
    private val showSequence: AnimatorSet = AnimatorSet().apply {
        playSequentially(showAnimator, slideSequence)
    }

    // state
    private var ftueTarget: FtueTargetView? = null

    /**
     * Inflating first lets the lazy child lookups resolve. Starting GONE lets the first
     * setVisibility(true) pass its not-VISIBLE check and animate.
     */
    init {
        inflate(context, R.layout.view_ftue_step, this)
        dontShowView.setOnClickListener(::onDontShowClick)
        visibility = GONE
    }

    private fun createManager(): FtueOverlayController {
        return if (isInEditMode) {
            NoOpFtueController()
        } else {
            // In normal runs, the presenter gets its dependencies from the application's core
            // component and the event router singleton.
            val displayFtueManager: FtueDisplayManager = BaseApplication.getCoreComponent().provideDisplayFtueManager()
            val ftueManager: TutorialController = BaseApplication.getCoreComponent().provideFtueManager()
            val eventManager: LibraryEventRouter = LibraryEventRouter.getInstance()
            FtueOverlayPresenter(displayFtueManager, ftueManager, eventManager)
        }
    }

    private fun createOverlayScreen(): FtueOverlay {
        return object : FtueOverlay {
            override fun showStep(
                currentStepIndex: Int, stepCount: Int, @StringRes messageRes: Int,
                orientation: FtueOverlay.Direction, target: TutorialStepTarget
            ): Boolean {
                // clean up other listener
                ftueTarget?.let {
                    // Detaches the listener from the previous target even if this call returns
                    // false below.
                    val observer = it.view.viewTreeObserver
                    if (observer.isAlive) {
                        observer.removeOnGlobalLayoutListener(globalLayoutListener)
                    }
                }

                // Returns before the progress, message or target change, so the previous step's
                // target stays in place.
                val view = routerDelegate?.findView(target) ?: return false

                progressView.setProgress(currentStepIndex, stepCount)
                setMessage(messageRes)

                // May be empty if the target has not been laid out yet; the layout listener added
                // below updates it later.
                val rect = view.getRectInRoot()

                val ftueTarget = FtueTargetView(target, view, rect, orientation)
                if (view.width > 0 && view.height > 0) {
                    ftueTarget.rect = view.getRectInRoot()
                }
                // Stored before requestLayout so that onLayout positions against the new target.
                this@FirstTimeUserExperienceStepView.ftueTarget = ftueTarget

                requestLayout()

                // The same lazily created listener instance is used everywhere, which is what lets
                // the removal calls find it.
                view.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
                return true

            }

            /**
             * Returns true only when a transition starts. Showing needs the view not already
             * VISIBLE; hiding needs it VISIBLE and no hide already running.
             */
            override fun setVisibility(visible: Boolean): Boolean {
                return when {
                    visible && this@FirstTimeUserExperienceStepView.visibility != View.VISIBLE -> {
                        visibilityCallback?.onVisibilityChanged(true)
                        hideAnimator.cancel()
                        showSequence.start()
                        // Set after hideAnimator.cancel(), whose end callback sets GONE, so the
                        // view ends up visible.
                        this@FirstTimeUserExperienceStepView.visibility = View.VISIBLE
                        true
                    }
                    !visible && this@FirstTimeUserExperienceStepView.visibility == View.VISIBLE && !hideAnimator.isRunning -> {
                        //Already visible
                        showAnimator.cancel()
                        // Cancelling marks the looping listener cancelled, so the bob stops
                        // instead of restarting.
                        slideSequence.cancel()
                        hideAnimator.start()
                        true
                    }
                    else -> false
                }
            }
        }
    }

    private fun createLayoutListener(): ViewTreeObserver.OnGlobalLayoutListener {
        return ViewTreeObserver.OnGlobalLayoutListener {
            relayoutTarget()
        }
    }

    /**
     * Called on every global layout of the target's tree; it re-reads the rect so the dialog
     * follows the target if it moves.
     */
    private fun relayoutTarget() {
        ftueTarget?.let {
            val rect = it.view.getRectInRoot()
            it.rect = rect
            requestLayout()
        }
    }

    fun setCallback(callback: VisibilityCallback?) {
        this.visibilityCallback = callback
    }

    fun setRouterDelegate(routerDelegate: TargetViewFinder) {
        this.routerDelegate = routerDelegate
    }

    /**
     * After attaching, the controller decides which steps appear through showStep and
     * setVisibility.
     */
    fun show() {
        manager.attach(overlayScreen)
    }

    /**
     * ftueTarget is kept, so onLayout still positions against the last target.
     */
    fun hide() {
        manager.detach(overlayScreen)
        ftueTarget?.view?.viewTreeObserver?.let {
            if (it.isAlive) {
                it.removeOnGlobalLayoutListener(globalLayoutListener)
            }
        }
    }

    /*------------------------------------------------------------------
     * HANDLER FUNCTIONS
     *------------------------------------------------------------------*/
    private fun onDontShowClick(view: View) {
        // Forwards to the controller; this view changes nothing itself here.
        manager.dismiss()
    }

    /*------------------------------------------------------------------
     * HELPERS
     *------------------------------------------------------------------*/
    @Keep
    fun setAnimateDismissDialog(alpha: Float) {
        // Both alpha setters do the same thing, and only the animators call them by name; @Keep
        // keeps them reachable for that reflective lookup.
        dialogView.alpha = alpha
        arrowView.alpha = alpha
    }

    @Keep
    fun setAnimateDisplayDialog(alpha: Float) {
        dialogView.alpha = alpha
        arrowView.alpha = alpha
    }

    private fun setMessage(textRes: Int) {
        // Colours and bolds the first "Deck A" in the message. For "Tap Deck A now", index is 4
        // and end is 10, so the spans cover characters 4 to 9.
        val text = resources.getString(textRes)
        if (text.contains("Deck A")) {
            val coloredWord = "Deck A"
            val index = text.indexOf(coloredWord)
            val end = index + coloredWord.length

            val spanText = SpannableString(text)
            val color = ContextCompat.getColor(context, R.color.ftue_step_highlight)
            spanText.setSpan(ForegroundColorSpan(color), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanText.setSpan(StyleSpan(Typeface.BOLD), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            messageView.text = spanText
        } else {
            messageView.text = text
        }
    }

    private fun View.getRectInRoot(): Rect {
        // Turns this view's drawing rect, which is local to the view, into the root view's
        // coordinates. This assumes the root is a ViewGroup.
        val root = rootView as ViewGroup
        val r = Rect()
        getDrawingRect(r)
        root.offsetDescendantRectToMyCoords(this, r)
        return r
    }

    /**
     * Needs ftueTarget and its rect to be non-null, which onLayout checks. It uses the dialog's
     * current measured size. Example for BOTTOM with target (100,200,300,260), dialog 400x150 and
     * inset 16: left=100+(200-400)/2=0, right=400, top=276, bottom=426. The clamp then shifts it
     * to (16,276,416,426).
     */
    private fun computeDialogRect(): Rect {
        val dialogRect = Rect()
        val dialogWidth = dialogView.width
        val dialogHeight = dialogView.height

        val ftueTarget = ftueTarget!!
        val controlRect = ftueTarget.rect!!
        when (ftueTarget.orientation) {
            FtueOverlay.Direction.LEFT -> {
                dialogRect.top = controlRect.top + (controlRect.height() - dialogHeight) / 2
                dialogRect.bottom = dialogRect.top + dialogHeight
                dialogRect.right = controlRect.left - arrowInset
                dialogRect.left = dialogRect.right - dialogWidth
            }
            FtueOverlay.Direction.TOP -> {
                dialogRect.left = controlRect.left + (controlRect.width() - dialogWidth) / 2
                dialogRect.right = dialogRect.left + dialogWidth
                dialogRect.bottom = controlRect.top - arrowInset
                dialogRect.top = dialogRect.bottom - dialogHeight
            }
            FtueOverlay.Direction.RIGHT -> {
                dialogRect.top = controlRect.top + (controlRect.height() - dialogHeight) / 2
                dialogRect.bottom = dialogRect.top + dialogHeight
                dialogRect.left = controlRect.right + arrowInset
                dialogRect.right = dialogRect.left + dialogWidth
            }
            FtueOverlay.Direction.BOTTOM -> {
                dialogRect.left = controlRect.left + (controlRect.width() - dialogWidth) / 2
                dialogRect.right = dialogRect.left + dialogWidth
                dialogRect.top = controlRect.bottom + arrowInset
                dialogRect.bottom = dialogRect.top + dialogHeight
            }
        }

        // Don't go outside the left or right of the screen
        var deltaX = 0
        // Only one side is corrected. If the dialog is wider than width minus twice the inset, it
        // is aligned to the left margin.
        if (dialogRect.left < arrowInset) {
            deltaX = arrowInset - dialogRect.left
        } else if (dialogRect.right > width - arrowInset) {
            deltaX = (width - arrowInset - dialogRect.right)
        }


        // Don't go outside the top or bottom of the screen
        var deltaY = 0
        // Same rule vertically, using this view's height. If neither edge fits, the top margin
        // wins.
        if (dialogRect.top < arrowInset) {
            deltaY = arrowInset - dialogRect.top
        } else if (dialogRect.bottom > height - arrowInset) {
            deltaY = height - arrowInset - dialogRect.bottom
        }

        dialogRect.offset(deltaX, deltaY)

        return dialogRect
    }

    /**
     * The arrow is centred on the target's axis rather than the dialog, so it stays aimed at the
     * target after the dialog is clamped. Continuing the BOTTOM example with a 32x24 arrow:
     * left=200-16=184, right=216, bottom=276+8=284, top=260. The arrow spans from the target's
     * bottom edge to 8 px inside the dialog.
     */
    private fun computeArrowRect(dialogRect: Rect): Rect {
        val arrowRect = Rect()
        val ftueTarget = ftueTarget!!
        val controlRect = ftueTarget.rect!!
        when (ftueTarget.orientation) {
            FtueOverlay.Direction.LEFT -> {
                arrowRect.left = dialogRect.right - (arrowView.width - arrowInset)
                arrowRect.right = arrowRect.left + arrowView.width
                arrowRect.top = controlRect.centerY() - arrowView.height / 2
                arrowRect.bottom = arrowRect.top + arrowView.height
                // The rotation depends on the side: 0 for TOP, 180 for BOTTOM, -90 for LEFT and 90
                // for RIGHT.
                arrowView.rotation = -90f
            }
            FtueOverlay.Direction.TOP -> {
                arrowRect.left = controlRect.centerX() - arrowView.width / 2
                arrowRect.right = arrowRect.left + arrowView.width
                arrowRect.top = dialogRect.bottom - (arrowView.height - arrowInset)
                arrowRect.bottom = arrowRect.top + arrowView.height
                arrowView.rotation = 0f
            }
            FtueOverlay.Direction.RIGHT -> {
                arrowRect.right = dialogRect.left + (arrowView.width - arrowInset)
                arrowRect.left = arrowRect.right - arrowView.width
                arrowRect.top = controlRect.centerY() - arrowView.height / 2
                arrowRect.bottom = arrowRect.top + arrowView.height
                arrowView.rotation = 90f
            }
            FtueOverlay.Direction.BOTTOM -> {
                arrowRect.left = controlRect.centerX() - arrowView.width / 2
                arrowRect.right = arrowRect.left + arrowView.width
                arrowRect.bottom = dialogRect.top + (arrowView.height - arrowInset)
                arrowRect.top = arrowRect.bottom - arrowView.height
                arrowView.rotation = 180f
            }
        }
        return arrowRect
    }

    /**
     * super.onLayout lays out the children first, then the dialog and arrow are moved. They stay
     * where FrameLayout put them until a target with a rect exists.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        ftueTarget?.let { ftueTarget ->
            ftueTarget.rect?.let { rect ->
                val dialogRect = computeDialogRect()
                dialogView.layout(dialogRect.left, dialogRect.top, dialogRect.right, dialogRect.bottom)

                val arrowRect = computeArrowRect(dialogRect)
                arrowView.layout(arrowRect.left, arrowRect.top, arrowRect.right, arrowRect.bottom)
            }
        }
    }


//==============================
//   INNER CLASSES
//==============================
    private data class FtueTargetView(
        val target: TutorialStepTarget,
        val view: View, var rect: Rect?,
        val orientation: FtueOverlay.Direction
    )
}
