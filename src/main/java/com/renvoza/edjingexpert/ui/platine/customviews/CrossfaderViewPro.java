/*
 * A vertical crossfader widget that holds a fraction from 0 to 1 in a selector, draws a track with
 * a thumb at the matching height, and lets one tracked pointer drag it while reporting values to a
 * listener. init reads sizes and colors from styled attributes and builds the paints. onMeasure
 * derives the rectangles, onLayout sets the padded background area, and onDraw paints the track
 * and then the thumb from them. Touch events pass first through a gesture detector, where a double
 * tap recenters to 0.5, and then to down, move and up handlers that bind the selector to one
 * pointer id and map its y to a fraction. The fraction is saved and restored through a Bundle, and
 * a fraction change reported by the selector triggers a redraw.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.FractionSelector;
import com.renvoza.core.ui.selector.Selector;

/**
 * The rectangles are zero-sized until onMeasure runs, so hit testing and drawing depend on a
 * measure pass having happened first.
 */
public class CrossfaderViewPro extends View {

    /**
     * The full measured view, used only by isTouchInside for hit testing.
     */
    protected RectF viewRect;
    /**
     * Its center anchors both the thumb and the highlight line; onMeasure sets its left and right
     * symmetrically, so its centerX is half the view width.
     */
    protected RectF boundsRect;
    protected RectF leftLabelRect;
    protected RectF rightLabelRect;
    /**
     * The range the thumb center travels. On tablets it is inset by the label heights plus half a
     * thumb; otherwise it equals boundsRect.
     */
    protected RectF trackRect;
    /**
     * Its x position is fixed in onMeasure, and drawThumb moves its top to follow the fraction on
     * every frame.
     */
    protected RectF thumbRect;

    protected Paint backgroundPaint;
    protected Paint fillPaint;
    protected Paint trackLinePaint;
    protected Paint tickPaint;
    protected Paint highlightPaint;
    protected Paint centerLinePaint;
    protected Paint borderPaint;
    protected Paint textPaint;
    protected Paint gripPaint;
    protected Paint thumbFillPaint;
    protected Paint thumbPaint;

    protected Rect textBounds;

    protected String leftLabel;
    protected String rightLabel;

    protected Typeface labelTypeface;

    protected int backgroundColor;
    protected int selectorColor;
    protected int activeSelectorColor;
    protected int lineColor;
    protected int tickColor;
    protected int borderColor;
    protected int leftHighlightColor;
    protected int rightHighlightColor;
    protected int centerLineColor;
    protected int leftLabelColor;
    protected int rightLabelColor;
    protected int thumbColor;
    protected int secondaryColor;
    protected int gripColor;

    protected int leftLabelBottom;
    /**
     * Measured from the view's bottom edge, not its top.
     */
    protected int rightLabelTop;

    protected int labelOffset;
    protected int strokeWidth;
    protected int sidePadding;
    protected int labelHeight;
    protected int thumbHeight;
    protected int thumbWidth;
    protected int gripInset;
    protected int leftLabelTextHeight;
    protected int rightLabelTextHeight;
    protected int trackHeight;


    protected float labelTextSize;
    private OnCrossfaderValueChangeListener valueListener;
    /**
     * Holds the fraction, the pressed state and the id of the pointer currently dragging.
     */
    private CrossfaderSelector selector;

    private GestureDetector gestureDetector;
    /**
     * Set by a double tap and cleared by the next onTouchEvent call that sees it.
     */
    private boolean suppressTouch;

    private boolean isTablet;
    private ArgbEvaluator colorEvaluator;

    /**
     * The area inside the view padding, filled as the background; it is only set in onLayout.
     */
    private Rect paddingRect;

    private int viewWidth;
    private int viewHeight;

    private static final int DEFAULT_VIEW_BACKGROUND_COLOR = Color.parseColor("#27282A");
    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#131415");
    private static final int DEFAULT_LEFT_LABEL_COLOR = Color.parseColor("#FD9C55");
    private static final int DEFAULT_RIGHT_LABEL_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_SELECTOR_COLOR = Color.parseColor("#201F24");
    private static final int DEFAULT_ACTIVE_SELECTOR_COLOR = Color.parseColor("#28272C");
    private static final int DEFAULT_LINE_COLOR = Color.parseColor("#2B2C30");
    private static final int DEFAULT_TICK_COLOR = Color.parseColor("#2B2C30");
    private static final int DEFAULT_HIGHLIGHT_COLOR = Color.parseColor("#FD9C55");
    private static final int DEFAULT_CENTER_LINE_COLOR = Color.parseColor("#101112");
    private static final int DEFAULT_THUMB_COLOR = Color.parseColor("#55555A");
    private static final int DEFAULT_SECONDARY_COLOR = Color.parseColor("#717171");
    private static final int DEFAULT_GRIP_COLOR = Color.parseColor("#FFFFFF");

    /**
     * Only the view can build one, since the constructor is private. Each fraction change the base
     * class reports leads to invalidate, so setFraction calls redraw the view.
     */
    public static class CrossfaderSelector extends FractionSelector {

        private CrossfaderViewPro view;

        @SuppressLint("NewApi")
        private CrossfaderSelector(CrossfaderViewPro view) {
            this.view = view;
        }

        @Override
        protected void onFractionChanged() {
            this.view.onSelectorChanged();
        }
    }

    private class CrossfaderGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Marks a down as handled by the detector; onTouchEvent overwrites that result with the
         * switch outcome unless touch is suppressed.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // Double tap recenters the crossfader and swallows the next touch event.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            suppressTouch = true;
            selector.setFraction(0.5f);
            if(valueListener != null) {
                valueListener.onValueChanged(0.5f);
            }
            return true;
        }
    }

    public CrossfaderViewPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Chooses the tablet layout, which adds labels, track caps and tick marks and shrinks the
        // track.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        selector = new CrossfaderSelector(this);

        // Attributes are read by raw index in the styleable array, each falling back to a pixel or
        // color default when unset.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.CrossfaderViewPro, 0, 0);

        try {
            thumbHeight = a.getDimensionPixelSize(20, 50);
            thumbWidth = a.getDimensionPixelSize(22, 45);
            gripInset = a.getDimensionPixelSize(21, 4);
            sidePadding = a.getDimensionPixelSize(19, 2);
            strokeWidth = a.getDimensionPixelSize(15, 2);
            labelHeight = a.getDimensionPixelSize(13, 45);

            leftLabel = a.getString(17);
            if(leftLabel == null) {
                leftLabel = context.getString(R.string.platine_deck_a);
            }

            rightLabel = a.getString(18);
            if(rightLabel == null) {
                rightLabel = context.getString(R.string.platine_deck_b);
            }

            labelTextSize = a.getDimensionPixelSize(14, 30);

            labelOffset = a.getDimensionPixelOffset(16, 10);

            backgroundColor = a.getColor(6, DEFAULT_VIEW_BACKGROUND_COLOR);
            borderColor = a.getColor(2, DEFAULT_BORDER_COLOR);
            leftLabelColor = a.getColor(1, DEFAULT_LEFT_LABEL_COLOR);
            rightLabelColor = a.getColor(1, DEFAULT_RIGHT_LABEL_COLOR);
            selectorColor = a.getColor(10, DEFAULT_SELECTOR_COLOR);
            activeSelectorColor = a.getColor(11, DEFAULT_ACTIVE_SELECTOR_COLOR);
            lineColor = a.getColor(12, DEFAULT_LINE_COLOR);
            tickColor = a.getColor(3, DEFAULT_TICK_COLOR);
            centerLineColor = a.getColor(0, DEFAULT_CENTER_LINE_COLOR);
            leftHighlightColor = a.getColor(4, DEFAULT_HIGHLIGHT_COLOR);
            rightHighlightColor = a.getColor(5, DEFAULT_HIGHLIGHT_COLOR);
            thumbColor = a.getColor(8, DEFAULT_THUMB_COLOR);
            secondaryColor = a.getColor(7, DEFAULT_SECONDARY_COLOR);
            gripColor = a.getColor(9, DEFAULT_GRIP_COLOR);

            // Sets the starting fraction before any rectangle exists; this is allowed because the
            // change callback only invalidates.
            selector.setFraction(a.getFloat(23, 0.5f));

        } finally {
            a.recycle();
        }

        viewRect = new RectF();
        boundsRect = new RectF();
        leftLabelRect = new RectF();
        rightLabelRect = new RectF();
        trackRect = new RectF();
        thumbRect = new RectF();

        trackLinePaint = new Paint();
        trackLinePaint.setColor(lineColor);
        trackLinePaint.setStrokeWidth(strokeWidth);

        tickPaint = new Paint();
        tickPaint.setColor(tickColor);
        // Ticks use half the stroke width, rounded down by integer division, so a stroke width of
        // 3 gives 1.
        tickPaint.setStrokeWidth(strokeWidth / 2);

        centerLinePaint = new Paint();
        centerLinePaint.setColor(centerLineColor);
        centerLinePaint.setStrokeWidth(strokeWidth);

        highlightPaint = new Paint();
        highlightPaint.setColor(leftHighlightColor);
        highlightPaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setColor(backgroundColor);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(selectorColor);

        textPaint = new Paint();
        textPaint.setColor(leftLabelColor);
        textPaint.setTextSize(labelTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // A typeface is applied only when one is set and the device is a tablet or runs below
        // Lollipop.
        if (labelTypeface != null && (context.getResources().getBoolean(R.bool.isTablet) || Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)) {
            textPaint.setTypeface(labelTypeface);
        }

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);

        thumbPaint = new Paint();
        thumbPaint.setColor(thumbColor);
        thumbPaint.setAntiAlias(true);

        thumbFillPaint = new Paint();
        thumbFillPaint.setColor(thumbColor);
        thumbFillPaint.setAntiAlias(true);

        gripPaint = new Paint();
        gripPaint.setColor(gripColor);
        gripPaint.setStrokeWidth(strokeWidth);

        textBounds = new Rect();

        colorEvaluator = new ArgbEvaluator();

        gestureDetector = new GestureDetector(context, new CrossfaderGestureListener());
        suppressTouch = false;

        paddingRect = new Rect();
    }

    // Hit test against the whole view, with a vertical tolerance of 20px.
    protected boolean isTouchInside(MotionEvent event, Selector selector) {
        // Uses the pointer that caused the current action, so for a second finger it tests that
        // finger and not the first.
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);

        return x <= viewRect.right &&
                x >= viewRect.left &&
                y <= viewRect.bottom + 20 &&
                y >= viewRect.top - 20;
    }

    protected void onSelectorChanged() {
        invalidate();
    }

    /**
     * Clamps y so the thumb center stays a half thumb inside the track, then scales it over the
     * free travel. Example: track 0 to 300 with a 50px thumb clamps y to 25..275, so y=150 gives
     * 125/250 = 0.5 and y=0 gives 0. The track must be taller than the thumb, or the divisor is
     * zero or negative.
     */
    protected float positionToValue(float y) {
        y = Math.min(Math.max(y, trackRect.top + thumbRect.height() / 2f), trackRect.bottom - thumbRect.height() / 2f);
        float diff = (y - (trackRect.top + (thumbRect.height() / 2f)));
        return diff / (trackRect.height() - thumbRect.height());
    }

    /**
     * Returns the thumb's top edge and is the inverse of positionToValue, because the track and
     * bounds share a vertical center. Example: center 150, thumb 50, track 300: value 0 gives
     * 150-25-125 = 0 and value 1 gives 250, so the thumb bottom touches 300.
     */
    protected float valueToThumbY(float value) {
        return boundsRect.centerY() - (thumbRect.height() / 2f) + ((value - 0.5f) * (trackRect.height() - thumbRect.height()));
    }


    /**
     * The listener receives the value passed in, not the value the selector stores;
     * updateChanged=false gives a silent update.
     */
    public void setCrossfaderValue(float value, boolean updateChanged) {
        selector.setFraction(value);
        if(updateChanged && valueListener != null) {
            valueListener.onValueChanged(value);
        }
        invalidate();
    }

    /**
     * Returns its argument unchanged, so onPointerMove reports the clamped, mapped position to the
     * listener.
     */
    protected float applyValue(float value) {
        selector.setFraction(value);
        return value;
    }

    public float getCrossfaderValue() {
        return selector.getFraction();
    }

    private void drawTrack(Canvas canvas, Selector sel) {
        // The pressed fraction blends the base and active background colors; at exactly 0 the base
        // color is set directly without running the evaluator.
        float fraction = sel.getPressedFraction();

        if(Float.compare(fraction, 0.0f) != 0) {
            backgroundPaint.setColor((int) colorEvaluator.evaluate(fraction, selectorColor, activeSelectorColor));
        } else {
            backgroundPaint.setColor(selectorColor);
        }

        // Relies on paddingRect from onLayout; before the first layout it is an empty rectangle.
        canvas.drawRect(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom, backgroundPaint);

        if(isTablet) {
            textPaint.setColor(leftLabelColor);
            // With centered text alignment, a baseline at the rect center plus half the text
            // height places the label roughly in the middle of its rect.
            canvas.drawText(leftLabel, leftLabelRect.centerX(), leftLabelRect.centerY() + leftLabelTextHeight / 2, textPaint);

            textPaint.setColor(rightLabelColor);
            canvas.drawText(rightLabel, rightLabelRect.centerX(), rightLabelRect.centerY() + rightLabelTextHeight / 2, textPaint);


            // Leaves a gap of twice the stroke width on each side of the vertical center line. A
            // stroke of 2 gives a 4px gap.
            int offset = strokeWidth * 2;

            canvas.drawLine(thumbRect.left - 4, trackRect.centerY(),
                    trackRect.centerX() - offset, trackRect.centerY(),
                    trackLinePaint);
            canvas.drawLine(trackRect.centerX() + offset, trackRect.centerY(),
                    thumbRect.right + 4, trackRect.centerY(),
                    trackLinePaint);

            // Short caps at the track's top and bottom reach thumbWidth*3/8 from the center, split
            // by the same gap.
            canvas.drawLine(trackRect.centerX() - thumbWidth * 3 / 8, trackRect.top,
                    trackRect.centerX() - offset, trackRect.top,
                    trackLinePaint);
            canvas.drawLine(trackRect.centerX() + offset, trackRect.top,
                    trackRect.centerX() + thumbWidth * 3 / 8, trackRect.top,
                    trackLinePaint);
            canvas.drawLine(trackRect.centerX() - thumbWidth * 3 / 8, trackRect.bottom,
                    trackRect.centerX() - offset, trackRect.bottom,
                    trackLinePaint);
            canvas.drawLine(trackRect.centerX() + offset, trackRect.bottom,
                    trackRect.centerX() + thumbWidth * 3 / 8, trackRect.bottom,
                    trackLinePaint);

            // Tick marks on both sides of the center line
            float yPos = trackRect.top;
            // The 18 ticks start at the track top and are spaced height/18 apart, so the last one
            // sits one spacing above the bottom. Example: a 360px track puts ticks every 20px from
            // 0 to 340. A 45px thumb gives an 11px tick length after integer division.
            int numTicks = 18;
            float tickLength = thumbWidth / 4;
            float tickSpacing = trackRect.height() / (float) numTicks;
            for(int i = 0; i < numTicks; i++) {
                canvas.drawLine(trackRect.centerX() - tickLength, yPos,
                        trackRect.centerX() - (offset), yPos,
                        tickPaint);
                canvas.drawLine(trackRect.centerX() + (offset), yPos,
                        trackRect.centerX() + tickLength, yPos,
                        tickPaint);

                yPos = yPos + tickSpacing;
            }
        }

        // Drawn on every device after the ticks and caps, so it covers their inner ends.
        canvas.drawLine(trackRect.centerX(), trackRect.top,
                trackRect.centerX(), trackRect.bottom,
                centerLinePaint);
    }

    private void drawThumb(Canvas canvas, CrossfaderSelector selector) {
        // Moves the thumb only vertically, using the current fraction.
        thumbRect.offsetTo(thumbRect.left, valueToThumbY(selector.getFraction()));

        // Exactly 0.5 counts as the left side.
        if(selector.getFraction() <= 0.5) {
            highlightPaint.setColor(leftHighlightColor);
        } else {
            highlightPaint.setColor(rightHighlightColor);
        }
        // Highlight from the center of the track to the thumb position
        canvas.drawLine(boundsRect.centerX(), boundsRect.centerY(),
                boundsRect.centerX(), boundsRect.centerY() + (selector.getFraction() - 0.5f) * ((trackRect.height() * 0.5f) * 2),
                highlightPaint);

        // The rounded thumb body is drawn first, then a grip line across its middle, inset by
        // gripInset on each side.
        canvas.drawRoundRect(thumbRect, 3f, 3f, thumbPaint);
        canvas.drawLine(thumbRect.left + gripInset, thumbRect.centerY(),
                thumbRect.right - gripInset, thumbRect.centerY(),
                gripPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The track goes first so the thumb and highlight paint over it.
        drawTrack(canvas, selector);
        drawThumb(canvas, selector);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Uses the measured size rather than the layout bounds, minus each padding.
        paddingRect.set(getPaddingLeft(), getPaddingTop(),
                getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Recomputed from the measured width, replacing the value that init read from attributes.
        sidePadding = viewWidth - ((thumbWidth));

        viewRect.set(0, 0, viewWidth, viewHeight);
        boundsRect.set(
                sidePadding,
                sidePadding / 2,
                viewWidth - sidePadding,
                viewHeight - sidePadding / 2);
        leftLabelRect.set(
                boundsRect.left,
                boundsRect.top,
                boundsRect.right,
                boundsRect.top + labelHeight);
        rightLabelRect.set(
                boundsRect.left,
                boundsRect.bottom - labelHeight,
                boundsRect.right,
                boundsRect.bottom);

        // Centers the thumb on boundsRect using integer halves, so a 45px thumb width becomes 22
        // on each side, a 44px-wide rect.
        thumbRect.set(
                boundsRect.centerX() - thumbWidth / 2,
                boundsRect.centerY() - thumbHeight / 2,
                boundsRect.centerX() + thumbWidth / 2,
                boundsRect.centerY() + thumbHeight / 2);

        if(isTablet) {
            // Example: bounds 0 to 400, labelHeight 45 and thumb 50 give a track from 70 to 330,
            // which keeps the thumb clear of both labels at the extremes.
            trackRect.set(
                    boundsRect.left,
                    leftLabelRect.bottom + thumbRect.height() / 2f,
                    boundsRect.right,
                    rightLabelRect.top - thumbRect.height() / 2f);
        } else {
            trackRect.set(
                    boundsRect.left,
                    boundsRect.top,
                    boundsRect.right,
                    boundsRect.bottom);
        }


        // Text heights are measured here with the label size, then reused by drawTrack to place
        // each label's baseline.
        textPaint.getTextBounds(leftLabel, 0, leftLabel.length(), textBounds);
        leftLabelTextHeight = textBounds.bottom - textBounds.top;

        textPaint.getTextBounds(rightLabel, 0, rightLabel.length(), textBounds);
        rightLabelTextHeight = textBounds.bottom - textBounds.top;

        leftLabelBottom = (int)leftLabelRect.bottom;
        rightLabelTop = viewHeight - (int)rightLabelRect.top;

        trackHeight = (int)trackRect.height();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Anything but a Bundle is replaced by the empty state, so the fraction keeps its current
        // value.
        if(!(state instanceof Bundle)) {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
            return;
        }

        Bundle bundle = (Bundle)state;
        Parcelable superState = bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE");
        super.onRestoreInstanceState(superState);

        float value = bundle.getFloat("Bundle.Keys.EQUALIZER_VALUES");

        // Restores silently, without calling the listener.
        setCrossfaderValue(value, false);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);

        // The fraction is stored in the same Bundle as the parent state and read back under the
        // same key in onRestoreInstanceState.
        bundle.putFloat("Bundle.Keys.EQUALIZER_VALUES", getCrossfaderValue());

        return bundle;
    }

    protected boolean onPointerDown(MotionEvent ev) {
        final int index = ev.getActionIndex();
        // Guards against an action index beyond the pointers present in the event.
        if(index >= ev.getPointerCount()) {
            return false;
        }
        int pointerId = ev.getPointerId(index);
        // Each pointer that lands inside takes over the selector, replacing any pointer that was
        // tracked before.
        if(isTouchInside(ev, selector)) {
            selector.setIndex(pointerId);
            selector.setPressed(true);
            invalidate();
            return true;
        }
        return false;
    }

    protected boolean onPointerMove(MotionEvent ev) {
        boolean intercept = false;
        // Only the tracked pointer moves the value; other fingers in the same event are ignored.
        for(int i = 0; i < ev.getPointerCount(); i++) {
            if(ev.getPointerId(i) == selector.getIndex()) {
                float value = applyValue(positionToValue(ev.getY(i)));
                if(valueListener != null) {
                    valueListener.onValueChanged(value);
                }
                intercept = true;
                break;
            }
        }
        // Redraws even when no tracked pointer moved, and reports true only when one did.
        invalidate();
        return intercept;
    }

    protected boolean onPointerUp(MotionEvent ev) {
        int index = ev.getActionIndex();
        boolean intercept = false;
        if(index >= ev.getPointerCount()) {
            return false;
        }
        // Only lifting the tracked pointer releases the selector; for ACTION_CANCEL the action
        // index is 0.
        if(ev.getPointerId(index) == selector.getIndex()) {
            selector.setIndex(-1);
            selector.setPressed(false);
            intercept = true;
        }
        invalidate();
        return intercept;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        final int action = ev.getActionMasked();

        // The detector runs before the switch, so a double tap sets suppressTouch while handling
        // the same down event. That down then skips onPointerDown, and the detector's true result
        // is returned.
        boolean intercept = gestureDetector.onTouchEvent(ev);

        if(!suppressTouch) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    intercept = onPointerDown(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    intercept = onPointerMove(ev);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    intercept = onPointerUp(ev);
                    break;
            }
        } else {
            suppressTouch = false;
        }

        return intercept;
    }

    /**
     * Keeps one listener, replacing the previous one; passing null stops notifications, since
     * every call site checks for null.
     */
    public void setOnCrossfaderValueChangeListener(OnCrossfaderValueChangeListener listener) {
        valueListener = listener;
    }

    public interface OnCrossfaderValueChangeListener {
        void onValueChanged(float value);
    }
}
