/*
 * Animates a rounded bar that slides from the left edge to the right edge and back, over and over,
 * as a busy indicator. An AnimatorSet plays a forward then a backward ObjectAnimator on the
 * position property, and onMeasure sets their range so the bar stops exactly at the right edge.
 * While attached to a window the view listens to the set and restarts it on every end unless
 * stop() cancelled it.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.renvoza.edjingexpert.R;

public class CustomProgressBar extends View implements Animator.AnimatorListener {
    private static final int defaultColor = Color.parseColor("#fd9c55");

    private int barLength;
    private int barHeight;
    private int cornerRadius;
    private int color;

    private Paint paint;
    private RectF bounds;
    private float position;
    private int width;
    private boolean cancelled;

    private ObjectAnimator forwardAnimator;
    private ObjectAnimator backwardAnimator;
    private AnimatorSet animatorSet;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.CustomProgressBar, 0, 0);

        try {
            // Pixel sizes with defaults of 50 long, 12 high and a corner radius of 5.
            barLength = a.getDimensionPixelOffset(4, 50);
            barHeight = a.getDimensionPixelOffset(2, 12);

            color = a.getColor(0, defaultColor);
            cornerRadius = a.getDimensionPixelOffset(1, 5);
        } finally {
            a.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);

        bounds = new RectF();

        // Both animators start with placeholder 0..0 ranges; onMeasure fills in the real ones. The
        // property name "position" has to match the public setter below.
        forwardAnimator = ObjectAnimator.ofFloat(this, "position", 0f, 0f);
        forwardAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        backwardAnimator = ObjectAnimator.ofFloat(this, "position", 0f, 0f);
        backwardAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(forwardAnimator, backwardAnimator);
        // setDuration on an AnimatorSet applies to each child, so one sweep out and back takes
        // 2400 ms.
        animatorSet.setDuration(1200);
    }

    private float getPosition() {
        return position;
    }

    /**
     * Called by both animators through the "position" property; position is a fraction of the
     * width, e.g. width 400 and position 0.5 put the bar's left edge at 200.
     */
    public void setPosition(float position) {
        this.position = position;
        bounds.left = width * position;
        bounds.right = bounds.left + barLength;

        invalidate();
    }

    public void start() {
        animatorSet.start();
    }

    public void stop() {
        animatorSet.cancel();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        cancelled = false;
    }

    /**
     * cancel() fires onAnimationCancel before onAnimationEnd, so the flag set there keeps a
     * stopped bar from restarting, while a natural end restarts the set.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        if (!cancelled) {
            animator.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The restart loop runs only while attached; after detach the set ends without restarting.
        animatorSet.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        animatorSet.removeListener(this);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int top = (height - barHeight) / 2;
        // Centers the bar vertically and resets it to the left edge.
        bounds.set(0, top, barLength, top + barHeight);

        if (height != 0) {
            // Stops the bar's left edge where its right edge meets the view's right side: width
            // 400 and barLength 50 give 350 / 400 = 0.875; the ranges are updated only once the
            // measured height is nonzero.
            float translationRatio = (float)(width - barLength) / width;
            forwardAnimator.setFloatValues(0f, translationRatio);
            backwardAnimator.setFloatValues(translationRatio, 0f);
        }
    }

    public void setBarColor(int color) {
        this.color = color;
        this.paint.setColor(color);
    }
}
