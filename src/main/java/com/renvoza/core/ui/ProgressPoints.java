/*
 * Custom view that draws three dots in a row whose radii pulse in a staggered wave. An
 * ObjectAnimator, started on attach and cancelled on detach, calls setCalculatingBpmProgress by
 * reflection with a value from 0 to 1 every 1500 ms. That method turns the value into three radii
 * and invalidates, and onDraw paints the dots with one shared Paint. onMeasure forces a square
 * view and places the middle dot at its centre.
 */
package com.renvoza.core.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renvoza.core.R;
import com.renvoza.core.util.DisplayUtils;

public class ProgressPoints extends View {

    private static final int defaultColor = Color.parseColor("#fd9c55");

    private int centerX;
    private int centerY;

    private int radius;

    /**
     * Current dot radii, each between dotSpacing and 1.5 times dotSpacing once animated; all are 0
     * until the animator's first update.
     */
    private float radius1;
    private float radius2;
    private float radius3;

    private int dotOffset;

    private int dotSpacing;

    /**
     * Extra spread and growth factor used only in onDraw and changed only by setProgress; at its
     * default of 0, the outer dots sit at centerX minus and plus dotOffset.
     */
    private float progress;

    private Paint paint;
    private ObjectAnimator animator;

    public ProgressPoints(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int colorCircle = defaultColor;

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressPoints, 0, 0);
        try {
            colorCircle = a.getColor(R.styleable.ProgressPoints_colorCircle, defaultColor);
            // Fallbacks of 13 and 20 go through DisplayUtils.dpToPx with the display metrics.
            dotSpacing = a.getDimensionPixelOffset(R.styleable.ProgressPoints_dotSpacing, DisplayUtils.dpToPx(dm, 13));
            dotOffset = a.getDimensionPixelOffset(R.styleable.ProgressPoints_dotOffset, DisplayUtils.dpToPx(dm, 20));
        } finally {
            a.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorCircle);

        // The property name must match setCalculatingBpmProgress, which the animator finds by
        // reflection; renaming either one stops the animation.
        animator = ObjectAnimator.ofFloat(this, "calculatingBpmProgress", 0f, 1f);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX - dotOffset - dotSpacing * dotOffset * progress, centerY, radius1 + dotSpacing * radius1 * progress, paint);
        canvas.drawCircle(centerX, centerY, radius2 + dotSpacing * radius2 * progress, paint);
        canvas.drawCircle(centerX + dotOffset + dotSpacing * dotOffset * progress, centerY, radius3 + dotSpacing * radius3 * progress, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int currentWidth = getMeasuredWidth();
        int currentHeight = getMeasuredHeight();

        // Square of the smaller side: a 200x120 measure becomes 120x120 with the centre at (60,
        // 60).
        int smallerDimension = Math.min(currentWidth, currentHeight);
        radius = smallerDimension / 2;

        centerX = centerY = radius;

        setMeasuredDimension(smallerDimension, smallerDimension);
    }

    // Set by the animator through the "calculatingBpmProgress" property.
    public void setCalculatingBpmProgress(float progress) {

        float progress1 = 0f;
        float progress2 = 0f;
        float progress3 = 0f;

        // Each dot's factor rises from 0 to 1 over 0.2 of the cycle and falls back over the next
        // 0.2, starting 0.1 after the previous dot. From 0.6 on, all factors are 0, so the dots
        // rest for the last 600 ms.
        if (progress < 0.1f) {
            progress1 = progress / 0.2f;
        } else if (progress < 0.2f) {
            progress1 = progress / 0.2f;
            progress2 = (progress - 0.1f) / 0.2f;
        } else if (progress < 0.3f) {
            progress1 = 1 - (progress - 0.2f) / 0.2f;
            progress2 = (progress - 0.1f) / 0.2f;
            progress3 = (progress - 0.2f) / 0.2f;
        } else if (progress < 0.4f) {
            progress1 = 1 - (progress - 0.2f) / 0.2f;
            progress2 = 1 - (progress - 0.3f) / 0.2f;
            progress3 = (progress - 0.2f) / 0.2f;
        } else if (progress < 0.5f) {
            progress2 = 1 - (progress - 0.3f) / 0.2f;
            progress3 = 1 - (progress - 0.4f) / 0.2f;
        } else if (progress < 0.6f) {
            progress3 = 1 - (progress - 0.4f) / 0.2f;
        }

        // Example: at 0.15, progress1 is 0.75 and progress2 is 0.25; with dotSpacing 10 px,
        // radius1 is 13.75, radius2 is 11.25 and radius3 is 10.
        radius1 = dotSpacing + (dotSpacing * 0.5f) * progress1;
        radius2 = dotSpacing + (dotSpacing * 0.5f) * progress2;
        radius3 = dotSpacing + (dotSpacing * 0.5f) * progress3;


        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancelling in onDetachedFromWindow stops the infinite repeat from updating a detached
        // view.
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    public void setColorCircle(int color) {
        // Takes effect on the next draw, because no invalidate is issued here.
        paint.setColor(color);
    }

    public void setProgress(final float p) {
        this.progress = p;
    }

}
