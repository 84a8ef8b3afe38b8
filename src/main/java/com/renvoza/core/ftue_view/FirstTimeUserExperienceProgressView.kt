/*
 * Draws a row of equal rounded segments, colouring those up to the progress index as active and
 * the rest as inactive. setProgress stores both values and requests a redraw.
 */
package com.renvoza.core.ftue_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.renvoza.core.R

class FirstTimeUserExperienceProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#4DFFFFFF")
    }
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#80A3FF")
    }
    private val segmentSpacing: Int = resources.getDimensionPixelOffset(R.dimen.ftue_progress_spacing)
    private val cornerRadius = resources.getDimensionPixelOffset(R.dimen.ftue_progress_corner_radius).toFloat()
    private var segmentCount = 0
    private var progress = 0

    fun setProgress(progress: Int, segmentCount: Int) {
        this.progress = progress
        this.segmentCount = segmentCount
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val viewWidth = measuredWidth.toFloat()
        val viewHeight = measuredHeight.toFloat()
        // Segments share the width left after the gaps between them
        val segmentSize = (viewWidth - segmentSpacing * (segmentCount - 1)) / segmentCount
        // left accumulates the gaps before segment i, so segment 1 starts at 93.3 + 10 = 103.3.
        var left = 0
        // With segmentCount 0 the loop draws nothing.
        for (i in 0 until segmentCount) {
            // A segment is active when its index is at most progress, so a progress of 0 already
            // fills the first segment.
            canvas.drawRoundRect(
                left + i * segmentSize,
                0f,
                left + (i + 1) * segmentSize,
                viewHeight,
                cornerRadius,
                cornerRadius,
                if (i <= progress) activePaint else inactivePaint
            )
            left += segmentSpacing
        }
    }
}
