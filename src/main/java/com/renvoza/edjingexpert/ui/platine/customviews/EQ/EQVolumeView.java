/*
 * Draws a vertical fader with a label, a centre line with sixteen tick pairs and a knob, and turns
 * vertical drags into a fraction held by a nested selector. The constructor reads styled
 * attributes and builds the paints, the slider and the press animator. onMeasure then lays out the
 * label, track, knob and inset rectangles that drawing, hit testing and the y-to-fraction
 * conversions all read, so layout must come before the first touch or draw. onTouchEvent routes
 * down, move, up and cancel events to pointer handlers. These record which pointer id owns the
 * slider, update its fraction, notify listeners and animate the pressed rim colour. The fraction
 * is saved to and restored from a Bundle.
 */
package com.renvoza.edjingexpert.ui.platine.customviews.EQ;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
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
import android.view.MotionEvent;
import android.view.View;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.Selector;
import com.renvoza.core.ui.selector.FractionSelector;

public class EQVolumeView extends View {
    // colors
    private static final int COLOR_BACKGROUND = Color.parseColor("#1C1D1F");
    private static final int COLOR_VOLUME = Color.parseColor("#1C1D1F");
    private static final int COLOR_DISABLED = Color.parseColor("#757579");
    private static final int COLOR_HOVERED = Color.parseColor("#1C1D1F");
    private static final int COLOR_HOVERED_DEFAULT = Color.parseColor("#7F7F7F");
    private static final int COLOR_DEFAULT = Color.parseColor("#FD9C55");
    private static final int COLOR_VOLUME_LINE = Color.parseColor("#101112");
    private static final int COLOR_VOLUME_KNOB = Color.parseColor("#55555A");
    private static final int COLOR_TICK = Color.parseColor("#717171");
    private static final int COLOR_HIGHLIGHT = Color.parseColor("#FFFFFF");
    private static final int SELECTED_COLOR = Color.parseColor("#fd9c55");
    private static final int REST_COLOR = Color.parseColor("#3D3E42");
    private static final int PRESSED_COLOR = Color.parseColor("#37383C");
    /**
     * Holds the fraction, the pressed flag and the id of the pointer dragging the knob, which is
     * -1 after a release. It is created in readAttributes, which every other method relies on
     * having run.
     */
    private SliderSelector slider;
    protected Paint centerLinePaint, trackPaint, tickPaint, textPaint, rimPaint, pressedPaint, thumbPaint, backgroundPaint, highlightPaint, knobPaint;
    protected Rect textBounds;
    protected RectF viewRect, trackRect, knobRect, labelRect;
    private RectF insetRect;
    protected int knobHeight, knobWidth;
    protected int trackLength;
    protected int trackInset;
    protected int selectedColor;
    /**
     * Refreshed by onMeasure and read only by getKnobY to size the partial redraw region.
     */
    protected int trackTopOffset, extraOffset, sliderLength;
    protected int restColor;
    protected int textColor;
    protected int pressedColor;
    protected int centerLineColor;
    protected int disabledColor;
    protected int defaultTrackCenterColor;
    protected int knobFillColor;
    protected int tickColor;
    protected int highlightColor;
    protected int defaultTrackColor;
    protected int backgroundColor;
    protected String label;
    protected Typeface typeface;
    protected float textSize;
    protected int textHeight;
    protected ObjectAnimator hoverAnimator;
    private ObjectAnimator pressAnimator;
    /**
     * Last value pushed by pressAnimator; onPointerUp starts the release animation from here, so
     * an interrupted animation continues without a jump.
     */
    private float pressedFraction;
    private ArgbEvaluator colorEvaluator;
    protected int strokeWidth;
    private int measuredWidth, measuredHeight, insetPadding;
    private OnSelectionListener selectionListener;
    private OnSliderValueChangeListener valueListener;

    public EQVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Accepts null and cancels only an animation that is currently running.
     */
    protected static void cancelAnimation(Animator animation) {
        if (animation != null && animation.isRunning()) {
            animation.cancel();
        }
    }

    /**
     * The pressed rim is drawn first so the label, centre line and ticks paint over it. For a 150
     * px track, segmentLength is 10, so the 16 ticks sit at 0, 10 … 150 px below trackRect.top,
     * and the last one falls on the bottom edge.
     */
    private void drawScale(Canvas canvas) {
        if (slider.isPressed()) {
            canvas.drawRoundRect(insetRect, 10, 10, rimPaint);
        }

        // drawText takes a baseline y, so half the measured label height is added to centre the
        // glyphs on labelRect.
        canvas.drawText(label, labelRect.centerX(), labelRect.centerY() + textHeight / 2, textPaint);

        canvas.drawLine(trackRect.centerX(), trackRect.top, trackRect.centerX(), trackRect.bottom, centerLinePaint);

        int strokeWidthDouble = strokeWidth * 2;
        int offset = knobWidth / 4;
        float segmentNumber = 15;
        float segmentLength = trackRect.height() / segmentNumber;
        float y = trackRect.top;

        for (int tick = 0; tick <= segmentNumber; tick++) {
            // Each tick is drawn as two halves that leave a gap around the centre line. With
            // knobWidth 45 and strokeWidth 4, each half runs from 11 px to 8 px away from the
            // centre.
            canvas.drawLine(trackRect.centerX() - offset, y, trackRect.centerX() - strokeWidthDouble, y, tickPaint);
            canvas.drawLine(trackRect.centerX() + strokeWidthDouble, y, trackRect.centerX() + offset, y, tickPaint);
            y += segmentLength;
        }

    }

    /**
     * Moves the knob to the slider's fraction on every draw. It then draws the filled line from
     * the track bottom to the knob centre, the knob body over that line, and a highlight across
     * the knob's middle, inset 4 px at each end.
     */
    private void drawKnob(Canvas canvas, SliderSelector sliderSelector) {
        // offsetTo keeps the size and the left edge set in onMeasure and changes only the top.
        knobRect.offsetTo(knobRect.left, yFromValue(sliderSelector.getFraction()));
        canvas.drawLine(trackRect.centerX(), trackRect.bottom, knobRect.centerX(), knobRect.centerY(), trackPaint);
        canvas.drawRoundRect(knobRect, 3, 3, knobPaint);
        canvas.drawLine(knobRect.left + 4, knobRect.centerY(), knobRect.right - 4, knobRect.centerY(), highlightPaint);
    }

    public static interface OnSliderValueChangeListener {
        void onValueChanged(float progressValue);
    }

    // Target of pressAnimator through the "pressedFraction" property
    @SuppressWarnings("unused")
    public void setPressedFraction(float fraction) {
        // Blends rimPaint from restColor at 0 to pressedColor at 1; a fraction of 0.5 gives a
        // colour half way between them.
        pressedFraction = fraction;
        rimPaint.setColor((Integer) colorEvaluator.evaluate(fraction, restColor, pressedColor));
        invalidate();
    }

    /**
     * Fraction holder that redraws only the band around the knob when its fraction changes; its
     * private constructor lets only this view create one.
     */
    public static class SliderSelector extends FractionSelector {

        @SuppressLint("NewApi")
        private SliderSelector(EQVolumeView view) {
            this.view = view;
        }

        private EQVolumeView view;

        @Override
        protected void onFractionChanged() {
            view.invalidateSlider(this);
        }
    }

    /**
     * With trackTopOffset 40, sliderLength 200, fraction 0.25 and knobHeight 35, this gives 40 +
     * 50 + 17 = 107, since knobHeight / 2 is integer division.
     */
    protected float getKnobY(SliderSelector sliderSelector) {
        return trackTopOffset + sliderLength * sliderSelector.getFraction() + knobHeight / 2;
    }

    /**
     * Claims the slider for the pointer that went down if it lands on the track or in the
     * label-height band below it. The fraction jumps to the touch, any release animation is
     * cancelled and the rim is reset to restColor. Returning false on a miss means Android stops
     * sending the rest of that gesture to this view.
     */
    protected boolean onPointerDown(MotionEvent event) {
        cancelAnimation(hoverAnimator);
        final int pointerIndex = event.getActionIndex();
        // Guards against an action index outside the event's pointer range before any per-pointer
        // call.
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }

        final int pointerId = event.getPointerId(pointerIndex);
        boolean result = false;

        if (isTouchOnSlider(event, slider)) {
            result = true;
            slider.setIndex(pointerId);
            slider.setPressed(true);

            // Only the selection listener hears about this jump; the value listener is called from
            // moves and from setSliderValue.
            float fraction = valueFromY(event.getY(pointerIndex));
            slider.setFraction(fraction);
            if (pressAnimator.isRunning()) {
                pressAnimator.cancel();
            }
            textPaint.setColor(selectedColor);
            rimPaint.setColor(restColor);
            pressedFraction = 0f;
            if (null != selectionListener) {
                selectionListener.onSelected(slider);
            }
            invalidate();
        }

        return result;
    }

    /**
     * Looks through the pointers in the move event for the id recorded on down. That pointer's y
     * becomes the new fraction and is passed to the value listener. If no pointer owns the slider,
     * nothing changes and the method returns false, though it still redraws.
     */
    protected boolean onPointerMove(MotionEvent event) {
        boolean result = false;
        for (int i = 0; i < event.getPointerCount(); i++) {
            int pointerId = event.getPointerId(i);
            if (pointerId != slider.getIndex()) {
                continue;
            }
            float newValue = valueFromY(event.getY(i));
            slider.setFraction(newValue);
            if (valueListener != null) {
                valueListener.onValueChanged(newValue);
            }
            result = true;
            break;
        }
        invalidate();
        return result;
    }

    /**
     * Releases the slider only when the lifted pointer owns it. It clears the id to -1, restores
     * the idle text colour and animates pressedFraction from its current value to 1 through
     * setPressedFraction.
     */
    protected boolean onPointerUp(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }

        final int pointerId = event.getPointerId(pointerIndex);
        boolean result = false;

        if (pointerId == slider.getIndex()) {
            result = true;
            slider.setIndex(-1);
            slider.setPressed(false);
            textPaint.setColor(textColor);
            pressAnimator.setFloatValues(pressedFraction, 1f);
            pressAnimator.start();
        }
        invalidate();
        return result;
    }

    public float getSliderValue() {
        return slider.getFraction();
    }

    /**
     * Called from the constructor; it creates every object the other methods use. The typed array
     * is recycled in the finally block even if a read throws.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        textBounds = new Rect();
        viewRect = new RectF();
        trackRect = new RectF();
        labelRect = new RectF();
        knobRect = new RectF();
        slider = new SliderSelector(this);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.EQVolumeView, 0, 0);
        try {
            knobHeight = a.getDimensionPixelSize(21, 35);
            knobWidth = a.getDimensionPixelSize(23, 45);
            trackLength = a.getDimensionPixelSize(22, 110);
            trackInset = a.getDimensionPixelSize(20, 0);
            strokeWidth = a.getDimensionPixelSize(17, 4);
            insetPadding = a.getDimensionPixelSize(18, 10);
            selectedColor = a.getColor(4, SELECTED_COLOR);
            restColor = a.getColor(11, PRESSED_COLOR);
            // This value is replaced further down by the measured height of the label once
            // textPaint is built.
            textHeight = a.getDimensionPixelSize(15, 30);
            label = a.getString(19);
            if (label == null) {
                // Without a label attribute, the label comes from a string resource, so drawText
                // and getTextBounds never receive null.
                label = context.getString(R.string.platine_deck_a);
            }
            String fontName = a.getString(14);
            if (fontName != null) {
                // The font name is resolved under the assets fonts folder.
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"
                        + fontName);
            }
            textSize = a.getDimensionPixelSize(16, 30);
            backgroundColor = a.getColor(3, COLOR_VOLUME);
            textColor = a.getColor(2, COLOR_DISABLED);
            pressedColor = a.getColor(10, COLOR_HOVERED);

            centerLineColor = a.getColor(0, COLOR_VOLUME_LINE);
            disabledColor = a.getColor(5, REST_COLOR);
            defaultTrackCenterColor = a.getColor(1, COLOR_DEFAULT);
            knobFillColor = a.getColor(8, COLOR_VOLUME_KNOB);
            tickColor = a.getColor(7, COLOR_TICK);
            highlightColor = a.getColor(9, COLOR_HIGHLIGHT);

            // Without the attribute, the knob starts at the middle of the track.
            float sliderValue = a.getFloat(13, 0.5f);
            slider.setFraction(sliderValue);
        } finally {
            a.recycle();
        }
        // Make the center line paint
        centerLinePaint = new Paint();
        centerLinePaint.setColor(centerLineColor);
        centerLinePaint.setStrokeWidth(strokeWidth);

        // Make the rim paint drawn while pressed
        rimPaint = new Paint();
        rimPaint.setColor(pressedColor);

        // Make the track paint
        trackPaint = new Paint();
        trackPaint.setColor(defaultTrackCenterColor);
        trackPaint.setStrokeWidth(strokeWidth);

        // Make the tick paint
        tickPaint = new Paint();
        tickPaint.setColor(disabledColor);
        tickPaint.setStrokeWidth(strokeWidth / 2);

        // Make the pressed color paint
        pressedPaint = new Paint();
        pressedPaint.setColor(pressedColor);

        // Make a paint for the text
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        // The custom typeface is applied only on tablets or on API levels below LOLLIPOP.
        if (typeface != null && (getContext().getResources().getBoolean(R.bool.isTablet) || Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)) {
            textPaint.setTypeface(typeface);
        }
        // The label is measured after the typeface and size are set, so textHeight matches what
        // drawScale centres.
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
        textHeight = textBounds.bottom - textBounds.top;

        // Make a paint for the background
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        knobPaint = new Paint();
        knobPaint.setColor(knobFillColor);
        knobPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(knobFillColor);
        thumbPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(highlightColor);
        highlightPaint.setStrokeWidth(strokeWidth);

        colorEvaluator = new ArgbEvaluator();
        // The animator finds setPressedFraction by the property name "pressedFraction", so
        // renaming that setter stops the rim animation.
        pressAnimator = ObjectAnimator.ofFloat(this, "pressedFraction", 0f);
        insetRect = new RectF();
    }

    /**
     * Tests the pointer that triggered the event, via the action index. The hit area is the track
     * rectangle extended downward by the label height.
     */
    protected boolean isTouchOnSlider(MotionEvent event, Selector selector) {
        final int pointerIndex = event.getActionIndex();

        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        return !(x > trackRect.right || x < trackRect.left || y < trackRect.top || y > trackRect.bottom
                + labelRect.height());
    }

    /**
     * Redraws a band of knobHeight + 20 above and below the knob y, across the track width; a 35
     * px knob gives 55 px each way.
     */
    protected void invalidateSlider(SliderSelector sliderSelector) {
        float newY = getKnobY(sliderSelector);
        float radius = knobHeight + 20;

        invalidate((int) trackRect.left, (int) (newY - radius), (int) trackRect.right,
                (int) (newY + radius));
    }

    /**
     * Clamps y to the range the knob centre can reach, half a knob inside each track end, then
     * scales it to 0..1 with 0 at the top. With a track from 100 to 300 and a 40 px knob, y ≤ 120
     * gives 0, y = 200 gives 80/160 = 0.5 and y ≥ 280 gives 1. The track must be taller than the
     * knob for the divisor to be positive.
     */
    protected float valueFromY(float y) {
        return (Math.min(Math.max(y, trackRect.top + knobRect.height() / 2), trackRect.bottom
                - knobRect.height() / 2) - (trackRect.top + knobRect.height() / 2))
                / (trackRect.height() - knobRect.height());
    }

    /**
     * Inverse of valueFromY that returns the knob's top edge. With the same track, 0.5 gives 180
     * (knob centre 200) and 0 gives 100 (knob centre 120).
     */
    protected float yFromValue(float value) {
        return (value - 0.5f) * (trackRect.height() - knobRect.height())
                + (trackRect.centerY() - knobRect.height() / 2);
    }

    /**
     * Passing callListener false lets a caller such as onRestoreInstanceState set the value
     * without notifying the listener. The redraw covers the whole track rectangle.
     */
    public void setSliderValue(float value, boolean callListener) {
        slider.setFraction(value);
        if (callListener && valueListener != null) {
            valueListener.onValueChanged(value);
        }
        invalidate((int) trackRect.left, (int) trackRect.top, (int) trackRect.right,
                (int) trackRect.bottom);
    }

    public static interface OnSelectionListener {
        public void onSelected(Selector selector);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The scale is drawn before the knob so the knob covers the ticks and centre line.
        drawScale(canvas);
        drawKnob(canvas, slider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a 100x400 view with textHeight 20, textSize 30 and knobHeight 35, the label band
        // spans 20..30 (10 px high) and the track spans 47..373. The knob is centred on the track,
        // and insetRect is inset by insetPadding on every side.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        viewRect.set(0, 0, measuredWidth, measuredHeight);
        labelRect.set(viewRect.left, viewRect.top + textHeight, viewRect.right, viewRect.top + textSize);
        trackRect.set(viewRect.left, labelRect.bottom + (knobHeight / 2),
                viewRect.right, viewRect.bottom - labelRect.height() - (knobHeight / 2));

        knobRect.set(trackRect.centerX() - knobWidth / 2, trackRect.centerY() - knobHeight / 2,
                trackRect.centerX() + knobWidth / 2, trackRect.centerY() + knobHeight / 2);
        trackTopOffset = (int) labelRect.bottom;
        extraOffset = 0;
        sliderLength = (int) trackRect.height();
        insetRect.set(insetPadding, insetPadding, measuredWidth - insetPadding,
                measuredHeight - insetPadding);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Accepts only the Bundle built by onSaveInstanceState; any other state hands EMPTY_STATE
        // to the superclass and keeps the current fraction.
        if (state instanceof Bundle) {
            final Bundle b = (Bundle) state;
            super.onRestoreInstanceState(b.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
            setSliderValue(b.getFloat("Bundle.Keys.EQUALIZER_VALUES"), false);
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // Wraps the superclass state and the fraction under the two keys that
        // onRestoreInstanceState reads back.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putFloat("Bundle.Keys.EQUALIZER_VALUES", getSliderValue());

        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onPointerDown(event);

            case MotionEvent.ACTION_MOVE:
                return onPointerMove(event);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                return onPointerUp(event);

            case MotionEvent.ACTION_CANCEL:
                // If the slider is pressed, it is reassigned to the cancelled pointer so the id
                // check in onPointerUp passes. The slider is then released and animated as on a
                // normal lift.
                if (slider.isPressed()) {
                    slider.setIndex(event.getPointerId(event.getActionIndex()));
                }
                return onPointerUp(event);
        }
        return false;
    }

    /**
     * Changes the filled-track colour and the label colour used while pressed. trackPaint updates
     * at once, and selectedColor applies from the next press.
     */
    public void setDefaultColorTrackCenterHovered(int color) {
        defaultTrackCenterColor = color;
        selectedColor = color;
        trackPaint.setColor(color);
    }

    /**
     * Passing null stops value notifications, since every call site checks for null.
     */
    public void setOnSliderValueChangeListener(OnSliderValueChangeListener listener) {
        valueListener = listener;
    }
}
