/*
 * Draws a round tap button whose ring fills clockwise one quarter per completed touch, and
 * notifies a listener on each tap and when the fourth tap is reached. Touches go through
 * onTouchEvent into onPress and onRelease. onRelease advances tapCount and starts angleAnimator,
 * which calls setAnimationAngle through the "animationAngle" property so that onDraw sweeps a
 * larger arc. reset, setIsClickable and restored state write the same tapCount, animationAngle and
 * clickable fields that onTouchEvent and onDraw read. onMeasure sizes arcBounds, so the arc has no
 * extent until the view has been measured.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.renvoza.edjingexpert.R;

public class TapTapView extends View {

    /**
     * onRelease calls onTap on every release, then onTapsComplete once tapCount becomes exactly 4.
     */
    public interface TapTapListener {
        void onTap();

        void onTapsComplete();
    }

    /**
     * Fallback colors that init uses when the matching styled attribute is absent.
     */
    private static final int accentColor = Color.parseColor("#FD9C55");
    private static final int darkColor = Color.parseColor("#27282A");
    private static final int grayColor = Color.parseColor("#37383C");
    private static final int disabledColor = Color.parseColor("#2B2C30");
    private static final int pressedColor = Color.parseColor("#4A4B50");

    private Paint fillPaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint labelPaint;
    private Paint textPaint;
    private int textColor;
    private int textSize;
    private int backgroundColor;
    private int activeBorderColor;
    private int labelColor;
    private int idleFillColor;
    private int activeFillColor;
    private int inactiveFillColor;
    private int strokeWidth;

    /**
     * Set on press and cleared on release; onDraw reads it only in the clickable style, to choose
     * the pressed or the idle fill.
     */
    private boolean pressed;
    private String topText;
    private String bottomText;
    /**
     * Text extents are measured once in init; onDraw uses their heights to place the text
     * baselines.
     */
    private Rect topTextBounds;
    private Rect bottomTextBounds;
    private RectF arcBounds;
    /**
     * Counts completed releases since the last reset or restore and keeps counting past 4; the
     * ring angle is 90 times this value.
     */
    private int tapCount;
    /**
     * Separate from View's own clickable state; it is changed only by setIsClickable and decides
     * both whether the first touch is accepted and which drawing style is used.
     */
    private boolean clickable;

    private ObjectAnimator angleAnimator;
    private int animationAngle;

    private long lastResetTime;

    private TapTapListener tapListener;

    public TapTapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Returning true for a down event keeps the rest of the gesture coming to this view.
     */
    private boolean onPress(MotionEvent event) {
        pressed = true;
        invalidate();

        return true;
    }

    /**
     * Animates the ring from the current quarter to the next; for example, tapCount 2 animates
     * from 180 to 270 degrees over 150 ms. ACTION_CANCEL and a second pointer's up also arrive
     * here and count as a tap.
     */
    private boolean onRelease(MotionEvent event) {
        pressed = false;

        angleAnimator.setIntValues(90 * tapCount, 90 * (tapCount + 1));
        angleAnimator.start();

        if (tapListener != null) {
            tapListener.onTap();
        }

        tapCount += 1;
        invalidate();

        // This check runs after the increment, so the fourth release fires it and releases 5, 6
        // and later do not.
        if (tapCount == 4 && tapListener != null) {
            tapListener.onTapsComplete();
        }

        return true;
    }

    /**
     * Attribute indices are positions in the TapTapView styleable, and each one falls back to its
     * own default. Text size defaults to 18 px and stroke width to 10 px.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TapTapView);

            try {
                textColor = a.getColor(8, 0xffffffff);
                labelColor = a.getColor(9, 0xff444444);
                activeBorderColor = a.getColor(1, accentColor);
                backgroundColor = a.getColor(2, darkColor);
                idleFillColor = a.getColor(4, grayColor);
                activeFillColor = a.getColor(6, pressedColor);
                inactiveFillColor = a.getColor(5, disabledColor);
                topText = a.getString(7);
                bottomText = a.getString(0);
                textSize = a.getDimensionPixelSize(10, 18);
                strokeWidth = a.getDimensionPixelSize(3, 10);
            } finally {
                a.recycle();
            }
        }

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(activeBorderColor);
        borderPaint.setStrokeWidth(strokeWidth);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(labelColor);
        labelPaint.setTextSize(textSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(idleFillColor);

        // topText and bottomText come only from the attributes above, and they are measured here
        // rather than on each draw.
        topTextBounds = new Rect();
        bottomTextBounds = new Rect();
        textPaint.getTextBounds(topText, 0, topText.length(), topTextBounds);
        labelPaint.getTextBounds(bottomText, 0, bottomText.length(), bottomTextBounds);

        tapCount = 0;
        pressed = false;
        clickable = false;

        arcBounds = new RectF();
        // The property name binds to setAnimationAngle and getAnimationAngle, so every animated
        // frame calls the setter, which invalidates. onRelease replaces the start value 0 through
        // setIntValues before each start.
        angleAnimator = ObjectAnimator.ofInt(this, "animationAngle", 0);
        angleAnimator.setInterpolator(new LinearInterpolator());
        angleAnimator.setDuration(150);
    }

    public void reset() {
        // lastResetTime is written only here, so onTouchEvent ignores a first touch within 500 ms of
        // this call. Zeroing the angle removes the ring on the next draw.
        lastResetTime = System.currentTimeMillis();
        tapCount = 0;
        animationAngle = 0;
        invalidate();
    }

    public int getAnimationAngle() {
        return animationAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Clickable style: a dark disc is drawn, then a wedge from twelve o'clock sweeping
        // animationAngle clockwise, then a fill disc inset by strokeWidth. The inset disc covers
        // the wedge's center, so only a ring strokeWidth wide shows. The baseline (height +
        // textHeight) / 2 centers the text vertically.
        if (this.clickable) {
            canvas.drawCircle(width / 2, height / 2, width / 2, backgroundPaint);
            canvas.drawArc(arcBounds, -90, animationAngle, true, borderPaint);

            fillPaint.setColor(this.pressed ? activeFillColor : idleFillColor);
            canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth, fillPaint);

            canvas.drawText(this.topText, width / 2, (height + topTextBounds.height()) / 2,
                    textPaint);
        } else {
            // Non-clickable style: no ring is drawn, and the fill keeps the color that
            // setIsClickable last set. bottomText sits above the center and topText one text
            // height below it, in the label color.
            canvas.drawCircle(width / 2, height / 2, width / 2, backgroundPaint);

            canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth, fillPaint);

            canvas.drawText(this.bottomText, width / 2, height / 2 - bottomTextBounds.height() / 2, textPaint);

            canvas.drawText(this.topText, width / 2, height / 2 + (3 * topTextBounds.height()) / 2, labelPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The final size is 4/5 of what super measured; for example, 200x200 becomes 160x160.
        // arcBounds spans that reduced box from the origin, so the arc lines up with the circles
        // drawn with radius width / 2, which assume width equals height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int widthSize = 4 * w / 5;

        int heightSize = 4 * h / 5;

        setMeasuredDimension(widthSize, heightSize);
        arcBounds.set(0, 0, w * 4 / 5, h * 4 / 5);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the tap count is restored, along with the ring angle and clickable state it implies.
        // Any state other than the Bundle from onSaveInstanceState
        // gives the parent an empty state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
            tapCount = bundle.getInt("Bundle.Keys.NUMBER_TAP", 0);
            // For example, a saved count of 3 restores a 270-degree ring at once, without
            // animating.
            animationAngle = 90 * tapCount;
            // A count of 0 leaves the clickable flag as it was.
            if (tapCount > 0) {
                setIsClickable(true);
            }
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putInt("Bundle.Keys.NUMBER_TAP", tapCount);

        return bundle;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getActionMasked();

        // Once tapping has started every touch counts; before that the view must be
        // clickable and the delay since the last reset must have passed.
        if (tapCount == 0) {
            // Returning false for a down event also means this view receives no further events
            // from that gesture.
            if (System.currentTimeMillis() - lastResetTime <= 500 || !clickable) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onPress(event);

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return onRelease(event);

            default:
                return false;
        }
    }

    /**
     * angleAnimator calls this on every frame; the invalidate redraws the arc.
     */
    public void setAnimationAngle(int angle) {
        this.animationAngle = angle;
        invalidate();
    }

    /**
     * There is no invalidate here, so the new color appears at the next redraw.
     */
    public void setColorBorderActivate(int color) {
        this.activeBorderColor = color;
        borderPaint.setColor(color);
    }

    /**
     * Only the fill color changes here. In the clickable style, onDraw overwrites the fill with
     * the pressed or idle color on every draw.
     */
    public void setIsClickable(boolean clickable) {
        this.clickable = clickable;

        if (clickable) {
            fillPaint.setColor(idleFillColor);
        } else {
            fillPaint.setColor(inactiveFillColor);
        }

        invalidate();
    }

    public void setOnTouchTapTapEvent(TapTapListener listener) {
        this.tapListener = listener;
    }
}
