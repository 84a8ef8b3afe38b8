/*
 * Draws a one-off success animation: three tilted gradient streaks sweep across the view while a
 * string resource scales up and fades in at the centre, then grows further and fades out.
 * onMeasure derives the streak strip, its tilt and the sweep distance from the measured size and
 * builds the gradient paint, so drawing depends on a prior measure pass. Five ObjectAnimators
 * write progress through the public setters; each setter stores state and invalidates, and onDraw
 * paints from that state. startAnimation plays all five together after a delay and forwards the
 * set's start and end to registered listeners.
 */
package com.renvoza.core.ftue_view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.Keep
import com.renvoza.core.R

class FirstTimeUserExperienceSuccessView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Callbacks for the AnimatorSet built in startAnimation: start when it begins, end after its
     * last child animator ends.
     */
    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationEnd()
    }

    /**
     * A set, so registering the same listener twice still notifies it only once per event.
     */
    private val listeners: MutableSet<AnimationListener> = mutableSetOf()
    private val bounds: RectF = RectF()
    /**
     * Left quarter of the view at full height, used as the streak's shape and gradient span; a
     * 400x200 view gives 0..100 by 0..200.
     */
    private val rect: RectF = RectF()
    private val paint: Paint = Paint()
    private val textPaint: Paint = Paint()
    private val text: String

    /**
     * Sweep position of each streak from 0 to 1; at 0 the streak is shifted one step width to the
     * left of the view.
     */
    private var highlightProgress1: Float = 0f
    private var highlightProgress2: Float = 0f
    private var highlightProgress3: Float = 0f

    private var rotationAngle: Float = 0f
    private var stepWidth: Float = 0f
    /**
     * Text scale and alpha start at 0, so no text shows before the text-in animator first runs.
     */
    private var textScale: Float = 0f
    private var textAlpha: Int = 0

    /**
     * Delays are relative to the set's start: the streaks begin at 0, 50 and 100 ms and last 600
     * ms, text-in runs 150 to 750 ms, and text-out runs 1250 to 1650 ms, so the text holds at full
     * size for 500 ms.
     */
    private val line1Animator: ObjectAnimator
    private val line2Animator: ObjectAnimator
    private val line3Animator: ObjectAnimator
    private val textInAnimator: ObjectAnimator
    private val textOutAnimator: ObjectAnimator

    init {
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = Color.WHITE
        textPaint.textSize = context.resources.getDimensionPixelOffset(R.dimen.ftue_success_text_size).toFloat()
        text = context.getString(R.string.ftue__short_tutorial__end)

        // The property names must match the public setters below without their "set" prefix, or
        // the animators silently do nothing.
        line1Animator = ObjectAnimator.ofFloat(this, "highlightProgressLine1", 0f, 1f).apply {
            startDelay = 0
            interpolator = DecelerateInterpolator()
            duration = 600
        }

        line2Animator = ObjectAnimator.ofFloat(this, "highlightProgressLine2", 0f, 1f).apply {
            startDelay = 50
            interpolator = DecelerateInterpolator()
            duration = 600
        }

        line3Animator = ObjectAnimator.ofFloat(this, "highlightProgressLine3", 0f, 1f).apply {
            startDelay = 100
            interpolator = DecelerateInterpolator()
            duration = 600
        }

        textInAnimator = ObjectAnimator.ofFloat(this, "textInAnimationProgress", 0f, 1f).apply {
            startDelay = 150
            interpolator = DecelerateInterpolator()
            duration = 600
        }

        textOutAnimator = ObjectAnimator.ofFloat(this, "textOutAnimationProgress", 0f, 1f).apply {
            startDelay = 1250
            interpolator = AccelerateInterpolator()
            duration = 400
        }
    }

    private fun drawHighlight(canvas: Canvas, progress: Float) {
        canvas.save()
        // Moves the streak from -stepWidth at progress 0 to bounds.width() at progress 1; with
        // width 400 and stepWidth 200 that is -200 at 0, 100 at 0.5 and 400 at 1.
        canvas.translate(-stepWidth + (bounds.width() + stepWidth) * progress, 0.0f)
        // Applied after the translation, so the line tilts about the translated origin, not the
        // view centre.
        canvas.rotate(rotationAngle)
        // The line runs down the strip's centre and is extended past the bottom by the strip
        // width; with the stroke as wide as the strip it draws as a band.
        canvas.drawLine(rect.centerX(), rect.top, rect.centerX(), rect.bottom + rect.width(), paint)
        canvas.restore()
    }

    private fun drawText(canvas: Canvas) {
        canvas.save()
        // Reapplied on every draw because only the setters change textAlpha.
        textPaint.alpha = textAlpha
        // Scaling about the view centre keeps the text centred as it grows; centerY is used as the
        // text baseline.
        canvas.scale(textScale, textScale, bounds.centerX(), bounds.centerY())
        canvas.drawText(text, bounds.centerX(), bounds.centerY(), textPaint)
        canvas.restore()
    }

    private fun applyGradient() {
        paint.isAntiAlias = true
        paint.strokeWidth = rect.width()
        // Horizontal gradient across the strip with stops at 0, 0.5 and 1, clamped outside it; it
        // is in strip coordinates, so it turns with the canvas rotation in drawHighlight.
        paint.shader = LinearGradient(rect.left, rect.centerY(), rect.right, rect.centerY(),
                intArrayOf(Color.parseColor("#30FFF4CE"), Color.parseColor("#17FFFFFF"), Color.parseColor("#00FFFFFF")),
                floatArrayOf(0.0f, 0.5f, 1.0f),
                Shader.TileMode.CLAMP)
    }

    // The progress setters below are looked up by name by the ObjectAnimators.
    @Suppress("unused")
    @Keep
    fun setHighlightProgressLine1(progress: Float) {
        highlightProgress1 = progress
        invalidate()
    }

    @Suppress("unused")
    @Keep
    fun setHighlightProgressLine2(progress: Float) {
        highlightProgress2 = progress
        invalidate()
    }

    @Suppress("unused")
    @Keep
    fun setHighlightProgressLine3(progress: Float) {
        highlightProgress3 = progress
        invalidate()
    }

    @Suppress("unused")
    @Keep
    fun setTextInAnimationProgress(progress: Float) {
        // Maps progress 0..1 to scale 0.5..1 and alpha 0..255, e.g. 0.4 gives scale 0.7 and alpha
        // 102; only alpha is clamped.
        textScale = 0.5f + (0.5f * progress)
        textAlpha = (255 * Math.max(0.0f, Math.min(progress, 1.0f))).toInt()
        invalidate()
    }

    @Suppress("unused")
    @Keep
    fun setTextOutAnimationProgress(progress: Float) {
        // Continues from the text-in end state: scale 1..1.5 and alpha 255..0, e.g. 0.5 gives
        // scale 1.25 and alpha 128.
        textScale = 1.0f + (0.5f * progress)
        textAlpha = 255 - (255 * Math.max(0.0f, Math.min(progress, 1.0f))).toInt()
        invalidate()
    }

    fun addListener(listener: AnimationListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AnimationListener) {
        listeners.remove(listener)
    }

    /**
     * Each call builds a new set around the same five animators; the set's 1000 ms delay precedes
     * every child delay, so the text fades out 2250 to 2650 ms after the call.
     */
    fun startAnimation() {
        val animatorSet = AnimatorSet().apply {
            startDelay = 1000
            playTogether(line1Animator, line2Animator, line3Animator, textInAnimator,
                    textOutAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@FirstTimeUserExperienceSuccessView.listeners.forEach({ it.onAnimationEnd() })
                }

                override fun onAnimationStart(animation: Animator) {
                    this@FirstTimeUserExperienceSuccessView.listeners.forEach({ it.onAnimationStart() })
                }
            })
        }

        animatorSet.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Streaks are drawn before the text so the text stays on top.
        drawHighlight(canvas, highlightProgress1)
        drawHighlight(canvas, highlightProgress2)
        drawHighlight(canvas, highlightProgress3)
        drawText(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        bounds.set(0.0f, 0.0f, width, height)
        rect.set(0.0f, 0.0f, width * 0.25f, height)
        // Converts atan(width/height) from radians to degrees and negates it, tilting
        // counterclockwise; a 100x200 strip gives about -26.6 degrees.
        rotationAngle = -(Math.atan((rect.width() / rect.height()).toDouble()).toFloat() * 180.0f / Math.PI).toFloat()
        // Twice the strip width: how far left of the view each streak starts.
        stepWidth = rect.width() * 2.0f
        // The shader depends on rect, so it is rebuilt after every measure.
        applyGradient()
    }
}
