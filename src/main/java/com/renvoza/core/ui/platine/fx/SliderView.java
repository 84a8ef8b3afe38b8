/*
 * Draws a vertical slider: a background, a track, a label, a zero line, an overlay fill and a
 * knob. The value lives as a fraction in a nested SliderSelector. onMeasure computes every
 * rectangle that drawing and the y/value conversions use, so these methods assume at least one
 * measure pass has run. Each touch goes first to a GestureDetector, where a double tap resets the
 * value to the zero position. Down, move and up events then start, update and end a drag tied to a
 * single pointer id. The fraction and the active flag are kept across instance-state save and
 * restore in a Bundle.
 */
package com.renvoza.core.ui.platine.fx;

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

import com.renvoza.core.R;
import com.renvoza.core.ui.selector.FractionSelector;
import com.renvoza.core.ui.selector.Selector;

/**
 * Base class to implement a slider controller
 */
public class SliderView extends View {

    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#1C1D1F");
    private static final int DEFAULT_CENTER_LINE_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#757579");
    private static final int DEFAULT_ACTIVE_BACKGROUND_COLOR = Color.parseColor("#FF1C1C1F");
    private static final int DEFAULT_INACTIVE_BACKGROUND_COLOR = Color.parseColor("#FF2B2C2F");
    private static final int DEFAULT_ZERO_LINE_COLOR = Color.parseColor("#FFFB9B55");
    private static final int DEFAULT_KNOB_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_KNOB_PRESSED_COLOR = Color.parseColor("#B2B2B2");
    private static final int DEFAULT_OVERLAY_COLOR = Color.parseColor("#1AFFFFFF");
    // Attributes
    protected boolean drawCenterLine;
    private boolean reversed;
    protected float textSize;
    /**
     * Fraction where the zero line is drawn, the target of a double-tap reset, and the point that
     * drags within 0.02 snap onto.
     */
    private float gainDbZeroPosition = .5f;
    protected String label;

    private SliderValueListener listener;
    protected int knobSize;
    protected int cornerRadius;
    protected int horizontalInset;
    protected int lineWidth;
    protected int sliderLength;
    // Colors
    protected int backgroundColor;
    protected int centerLineColor;
    protected int textColor;
    protected int activeBackgroundColor;
    protected int inactiveBackgroundColor;
    protected int zeroLineColor;
    protected int knobColor;
    protected int knobPressedColor;
    protected int overlayColor;
    // Paints
    protected Paint textPaint;
    protected Paint centerLinePaint;
    protected Paint zeroLinePaint;
    protected Paint knobPaint;
    protected Paint knobPressedPaint;
    protected Paint backgroundPaint;
    protected Paint activeBackgroundPaint;
    protected Paint inactiveBackgroundPaint;
    protected Paint overlayPaint;
    // features bounds
    protected RectF bounds;
    protected RectF labelRect;
    protected RectF knobRect;
    protected RectF trackRect;
    protected RectF trackInnerRect;
    protected RectF fillRect;
    /**
     * Height of trackInnerRect, set in onMeasure; it is read only by valueToKnobY when sizing the
     * knob's dirty region.
     */
    protected int trackLength; // pixel

    protected int valueOffset; // pixel
    /**
     * Pixel margin kept at both ends of the track by yToValue and valueToY; onMeasure sets it to
     * the label rect's bottom, truncated.
     */
    protected int topOffset; // pixel
    protected int borderWidth; // pixel
    //measures
    protected Rect textBounds;
    /**
     * Filled from the textHeight attribute, but init overwrites it with the measured height of the
     * label text.
     */
    protected int textHeight;
    protected Typeface typeface;

    /**
     * Chooses between the active and inactive background paints in drawTrack, and is saved with
     * instance state.
     */
    private boolean isActive;

    /**
     * Holds the fraction, the pressed flag and the pointer id that owns the drag, which is -1
     * after a drag ends.
     */
    private SliderSelector sliderSelector;

    /**
     * selector for the slider
     */
    public static class SliderSelector extends FractionSelector {
        /**
         * Back reference so that a fraction change can repaint the knob area of the slider that
         * owns this selector.
         */
        private SliderView slider;

        @SuppressLint("NewApi")
        private SliderSelector(SliderView slider) {
            this.slider = slider;
        }

        /**
         * Repaints only a band around the knob, sized by invalidateKnob, instead of the whole
         * view.
         */
        @Override
        protected void onFractionChanged() {
            slider.invalidateKnob(this);
        }
    }

    /**
     * Set by onDoubleTap while gestureDetector handles an event, so that same event skips drag
     * handling; onTouchEvent clears it straight away.
     */
    private boolean ignoreTouch;
    private GestureDetector gestureDetector;

    /**
     * constructor for the slider
     *
     * @param context used for get resources
     * @param attrs   attribute set
     */
    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * In normal mode, the fill runs from the zero line to the knob on whichever side the knob
     * lies. For example, zeroY 100 and knobY 60 fill rows 60 to 100. Reversed mode fills from the
     * knob down to the inner track's bottom and draws no zero line.
     */
    private void drawTrack(Canvas canvas) {

        if (isActive) {
            canvas.drawRoundRect(bounds, 3f, 3f, activeBackgroundPaint);
            canvas.drawRoundRect(trackRect, 3f, 3f, activeBackgroundPaint);
        } else {
            canvas.drawRoundRect(bounds, 3f, 3f, backgroundPaint);
            canvas.drawRoundRect(trackRect, 3f, 3f, inactiveBackgroundPaint);
        }
        // Puts the baseline half the text height below the label's centre so the text sits about
        // centred; textHeight / 2 is integer division.
        canvas.drawText(label, labelRect.centerX(), labelRect.centerY() + (textHeight / 2), textPaint);
        float knobY = valueToY(sliderSelector.getFraction());
        float zeroY = valueToY(gainDbZeroPosition);

        if (reversed) {
            fillRect.set(knobRect.left, knobY, knobRect.right, trackInnerRect.bottom);
        } else {
            // The two conditions cover every case, so fillRect, a reused field, is set on every
            // frame in normal mode.
            if (knobY <= zeroY) {
                fillRect.set(knobRect.left, knobY, knobRect.right, zeroY);
            } else if (knobY > zeroY) {
                fillRect.set(knobRect.left, zeroY, knobRect.right, knobY);
            }
            canvas.drawLine(trackInnerRect.left + 3f, zeroY, trackInnerRect.right - 3f, zeroY, zeroLinePaint);
        }
        canvas.drawRect(fillRect, overlayPaint);
    }

    private void drawKnob(Canvas canvas, SliderSelector sliderSelector) {
        // offsetTo keeps left and right and moves only the vertical position, so drawTrack's use
        // of knobRect's horizontal edges does not depend on the knob's last position.
        knobRect.offsetTo(knobRect.left, valueToY(sliderSelector.getFraction()) - knobRect.height() / 2);
        Paint paint = knobPaint;
        if (sliderSelector.isPressed()) {
            paint = knobPressedPaint;
        }
        canvas.drawRoundRect(knobRect, cornerRadius, cornerRadius, paint);
        if (drawCenterLine) {
            canvas.drawLine(knobRect.left + horizontalInset, knobRect.centerY(), knobRect.right - horizontalInset, knobRect.centerY(), centerLinePaint);
        }
    }

    /**
     * function which return the y position of the knob
     *
     * @param sliderSelector selector of value
     * @return the y position of value
     */
    protected float valueToKnobY(SliderSelector sliderSelector) {
        // Knob centre estimate used only for the dirty band in invalidateKnob. Example: topOffset
        // 30, trackLength 200, fraction 0.5 and knobSize 10 give 30 + 100 + 5 = 135.
        return topOffset + trackLength * sliderSelector.getFraction() + knobSize / 2;
    }

    /**
     * get the actual value of the slider
     *
     * @return float between 0.0f and 1.0f
     */
    public float getSliderValue() {
        return sliderSelector.getFraction();
    }


    /**
     * Takes the drag only if the pointer that just went down lands in the touch area, and records
     * its id for later moves and lifts. A second finger landing in the area replaces the recorded
     * id. An action index past the pointer count returns false.
     */
    protected boolean startDrag(MotionEvent motionEvent) {
        final int index = motionEvent.getActionIndex();
        if (index >= motionEvent.getPointerCount()) return false;
        final int id = motionEvent.getPointerId(index);
        boolean use = false;
        if (isTouchOnKnob(motionEvent, sliderSelector)) {
            use = true;
            sliderSelector.setIndex(id);
            sliderSelector.setPressed(true);
            if (listener != null){
                listener.onDragStart();
            }
            invalidate();
        }
        return use;
    }


    /**
     * Looks through every pointer in the move for the recorded id and converts only that pointer's
     * y. invalidate runs even when no pointer matches, but the result is then false.
     */
    protected boolean onDrag(MotionEvent motionEvent) {
        boolean use = false;
        for (int index = 0; index < motionEvent.getPointerCount(); index++) {
            final int id = motionEvent.getPointerId(index);
            if (id == sliderSelector.getIndex()) {
                use = true;
                // snapValue has already stored the snapped fraction in the selector, so the
                // listener receives the value that is now current.
                float finalvalue = snapValue(yToValue(motionEvent.getY(index)));
                if (listener != null) {
                    listener.onValueChanged(finalvalue);
                }
                break;
            }
        }
        invalidate();
        return use;
    }


    protected boolean endDrag(MotionEvent motionEvent) {
        boolean use = false;
        final int index = motionEvent.getActionIndex();
        if (index >= motionEvent.getPointerCount()) return false;

        final int id = motionEvent.getPointerId(index);
        // Lifting any other finger leaves the drag running. A cancel releases the knob whichever
        // pointer holds it.
        if (id == sliderSelector.getIndex()
                || (motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL && sliderSelector.isPressed())) {
            use = true;
            // -1 matches no pointer, because Android pointer ids are non-negative, so later moves
            // stop changing the value until a new drag starts.
            sliderSelector.setIndex(-1);
            sliderSelector.setPressed(false);
            if (listener != null){
                listener.onDragEnd();
            }
        }
        invalidate();
        return use;
    }

    /**
     * function call on initialisation of the class
     *
     * @param context used for get resources
     * @param attrs   attribute set
     */
    protected void init(Context context, AttributeSet attrs) {

        // Must exist before the attributes are read, because the initial value is written into it
        // inside the try block.
        sliderSelector = new SliderSelector(this);


        // Recycled in finally, so the TypedArray is returned even if reading an attribute throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SliderView, 0, 0);
        try {
            //values
            knobSize = a.getDimensionPixelSize(R.styleable.SliderView_knobSize, 10);
            sliderLength = a.getDimensionPixelSize(R.styleable.SliderView_sliderLength, 45);
            horizontalInset = a.getDimensionPixelSize(R.styleable.SliderView_horizontalInset, 8);
            centerLineColor = a.getColor(R.styleable.SliderView_centerLineColor, DEFAULT_CENTER_LINE_COLOR);
            drawCenterLine = a.getBoolean(R.styleable.SliderView_drawCenterLine, false);
            cornerRadius = a.getDimensionPixelSize(R.styleable.SliderView_cornerRadius, 0);
            knobColor = a.getColor(R.styleable.SliderView_knobColor, DEFAULT_KNOB_COLOR);
            knobPressedColor = a.getColor(R.styleable.SliderView_knobPressedColor, DEFAULT_KNOB_PRESSED_COLOR);
            reversed = a.getBoolean(R.styleable.SliderView_reversed, false);
            label = a.getString(R.styleable.SliderView_label);
            if (label == null) {
                label = "";
            }
            String fontPath = a.getString(R.styleable.SliderView_fontPath);

            // isInEditMode skips loading the asset when a layout editor renders the view; fontPath
            // is resolved under the assets' fonts folder.
            if (!isInEditMode() && fontPath != null) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontPath);
            }
            textSize = a.getDimensionPixelSize(R.styleable.SliderView_textSize, 23);

            textColor = a.getColor(R.styleable.SliderView_textColor, DEFAULT_TEXT_COLOR);
            backgroundColor = a.getColor(R.styleable.SliderView_backgroundColor, DEFAULT_BACKGROUND_COLOR);
            activeBackgroundColor = a.getColor(R.styleable.SliderView_activeBackgroundColor, DEFAULT_ACTIVE_BACKGROUND_COLOR);
            inactiveBackgroundColor = a.getColor(R.styleable.SliderView_inactiveBackgroundColor, DEFAULT_INACTIVE_BACKGROUND_COLOR);
            overlayColor = a.getColor(R.styleable.SliderView_overlayColor, DEFAULT_OVERLAY_COLOR);
            zeroLineColor = a.getColor(R.styleable.SliderView_zeroLineColor, DEFAULT_ZERO_LINE_COLOR);

            borderWidth = a.getDimensionPixelSize(R.styleable.SliderView_borderWidth, 1);
            lineWidth = a.getDimensionPixelSize(R.styleable.SliderView_lineWidth, 4);
            textHeight = a.getDimensionPixelSize(R.styleable.SliderView_textHeight, 30);
            // Starts at 0.5 unless the attribute says otherwise, which is the same as the default
            // zero position.
            float fraction = a.getFloat(R.styleable.SliderView_initialValue, 0.5f);
            sliderSelector.setFraction(fraction);
        } finally {
            a.recycle();
        }

        textBounds = new Rect();
        bounds = new RectF();
        labelRect = new RectF();
        knobRect = new RectF();
        trackRect = new RectF();
        fillRect = new RectF();
        trackInnerRect = new RectF();

        zeroLinePaint = new Paint();
        zeroLinePaint.setColor(zeroLineColor);
        zeroLinePaint.setStrokeWidth(lineWidth);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        activeBackgroundPaint = new Paint();
        activeBackgroundPaint.setColor(activeBackgroundColor);

        inactiveBackgroundPaint = new Paint();
        inactiveBackgroundPaint.setColor(inactiveBackgroundColor);

        overlayPaint = new Paint();
        overlayPaint.setColor(overlayColor);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // The custom typeface is applied only when the force_custom_typeface resource is true or
        // the device runs below API 21 (Lollipop).
        if (typeface != null && (context.getResources().getBoolean(R.bool.force_custom_typeface) || Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)) {
            textPaint.setTypeface(typeface);
        }

        textPaint.getTextBounds(label, 0, label.length(), textBounds);

        // An empty label measures to empty bounds, which gives a height of 0.
        textHeight = textBounds.bottom - textBounds.top;

        knobPaint = new Paint();
        knobPaint.setColor(knobColor);
        knobPaint.setAntiAlias(true);

        knobPressedPaint = new Paint();
        knobPressedPaint.setColor(knobPressedColor);
        knobPressedPaint.setAntiAlias(true);

        centerLinePaint = new Paint();
        centerLinePaint.setColor(centerLineColor);
        centerLinePaint.setStrokeWidth(lineWidth);

        // The listener returns true from onDown, so the detector keeps tracking the gesture and
        // can report double taps.
        gestureDetector = new GestureDetector(context, new SliderGestureListener());
        ignoreTouch = false;
    }


    /**
     * A hit is anywhere in trackInnerRect's width, from its top down to its bottom plus the label
     * height, not just the knob itself; the selector argument is not read.
     */
    protected boolean isTouchOnKnob(MotionEvent event, Selector selector) {
        final int index = event.getActionIndex();
        final float x = event.getX(index);
        final float y = event.getY(index);
        return (x <= trackInnerRect.right
                && x >= trackInnerRect.left
                && y >= trackInnerRect.top
                && y <= trackInnerRect.bottom + labelRect.height());
    }

    protected void invalidateKnob(SliderSelector selector) {
        final float cy = valueToKnobY(selector);
        // The band covers the track's width and knobSize + 20 pixels above and below the estimate.
        // For example, centre 135 with knobSize 10 invalidates rows 105 to 165.
        final float ih = knobSize + 20;
        invalidate((int) (trackRect.left), (int) (cy - ih), (int) (trackRect.right), (int) (cy + ih));
    }

    protected float yToValue(float y) {
        // Clamps y into the track minus topOffset at each end, then scales it to 0..1. With a
        // track from 0 to 400 and topOffset 50, y 200 gives 150 / 300 = 0.5, and y 380 clamps to
        // 350, giving 1.
        y = Math.min(Math.max(y, trackRect.top + topOffset), trackRect.bottom - topOffset);
        return (y - (trackRect.top + topOffset)) / (trackRect.height() - 2 * topOffset);
    }

    protected float valueToY(float value) {
        // Maps a fraction onto y around the track's centre, shifted up by half the knob height.
        // With a track from 0 to 400, topOffset 50 and knob height 10, value 0.5 gives 195 and
        // value 0 gives -150 + 195 = 45.
        return (value - 0.5f) * (trackRect.height() - 2 * topOffset) + (trackRect.centerY() - knobRect.height() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track and fill are drawn first so the knob paints over them.
        drawTrack(canvas);
        drawKnob(canvas, sliderSelector);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the default measurement and builds every rectangle from the measured size; border
        // insets are applied on all four sides.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        bounds.set(borderWidth, borderWidth, measuredWidth - borderWidth, measuredHeight - borderWidth);
        // Example: borderWidth 1, textHeight 17 and textSize 23 give label rows 18 to 24, so
        // topOffset becomes 24.
        labelRect.set(bounds.left, bounds.top + textHeight, bounds.right, bounds.top + textSize);
        trackRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        trackInnerRect.set(bounds.left, bounds.top + horizontalInset, bounds.right, bounds.bottom - horizontalInset);

        // The knob spans the inner width minus horizontalInset on each side and starts centred
        // vertically; knobSize / 2 is integer division.
        knobRect.set(trackInnerRect.left + horizontalInset, trackInnerRect.centerY() - knobSize / 2, trackInnerRect.right - horizontalInset, trackInnerRect.centerY() + knobSize / 2);

        topOffset = (int) labelRect.bottom;
        valueOffset = 0;
        trackLength = (int) trackInnerRect.height();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // super gets back the parcelable nested under SAVED_INSTANCE, which is the one it
            // produced in onSaveInstanceState. The value is restored with isUserInput false, so
            // the listener is not called.
            super.onRestoreInstanceState(bundle.getParcelable(Keys.SAVED_INSTANCE));
            setSliderValue(bundle.getFloat(Keys.EQUALIZER_VALUES), false);
            isActive = bundle.getBoolean(Keys.ACTIVE_STATE);
        } else {
            // Any state that is not a Bundle leaves super with EMPTY_STATE, and the fraction and
            // active flag keep their current values.
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Keys.SAVED_INSTANCE, parcelable);
        // Only the fraction and the active flag are saved; the zero position, the colours and the
        // listener are not.
        bundle.putFloat(Keys.EQUALIZER_VALUES, getSliderValue());
        bundle.putBoolean(Keys.ACTIVE_STATE, isActive);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean use = false;
        final int action = event.getActionMasked();
        // The detector sees every event, including one that a double tap then excludes from
        // dragging. For the handled actions, its result is replaced by the drag method's result.
        use = gestureDetector.onTouchEvent(event);

        if (!ignoreTouch) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    use = startDrag(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    use = onDrag(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    use = endDrag(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    use = endDrag(event);
                    break;
            }
        } else {
            // Resetting here limits the suppression to the one event that set the flag.
            ignoreTouch = false;
        }
        return use;
    }

    /**
     * Stores the result in the selector as well as returning it. With zero at 0.5, an input of
     * 0.485 becomes 0.5, while 0.47 stays 0.47.
     */
    protected float snapValue(float value) {
        if (Math.abs(value - gainDbZeroPosition) < 0.02f) {
            sliderSelector.setFraction(gainDbZeroPosition);
            return gainDbZeroPosition;
        }
        sliderSelector.setFraction(value);
        return value;
    }

    /**
     * setter for the actual slider value
     *
     * @param sliderValue float between 0.0f and 1.0f
     * @param isUserInput true if callback is called by user input otherwise false
     */
    public void setSliderValue(float sliderValue, boolean isUserInput) {
        sliderSelector.setFraction(sliderValue);
        if (isUserInput && listener != null) {
            listener.onValueChanged(sliderValue);
        }
        // Invalidates the whole track rectangle, since the fill between the zero line and the knob
        // also changes.
        invalidate((int) trackRect.left, (int) trackRect.top, (int) trackRect.right, (int) trackRect.bottom);
    }

    /**
     * Setter for the default position value of the slider
     *
     * @param gainDbZeroPosition float between 0.0f and 1.0f
     */
    public void setGainDbZeroPosPercent(float gainDbZeroPosition) {
        this.gainDbZeroPosition = gainDbZeroPosition;
        // Also moves the knob to the new zero position without calling the listener.
        sliderSelector.setFraction(gainDbZeroPosition);
    }

    public void setColorTrackZero(int colorTrackZero) {
        zeroLineColor = colorTrackZero;
        // Does not invalidate, so the new colour appears on the next redraw.
        zeroLinePaint.setColor(colorTrackZero);
    }

    /**
     * setter for active state of the slider
     *
     * @param value boolean active or not
     */
    public void setIsActive(boolean value) {
        this.isActive = value;
        invalidate();
    }

    /**
     * setter for the slider listener
     *
     * @param listener the listener of the slider
     */
    public void setOnSliderValueChangeListener(SliderValueListener listener) {
        this.listener = listener;
    }

    // Class for saving multiple values
    private static class Keys {

        /**
         * These keys name the Bundle entries that onSaveInstanceState writes and
         * onRestoreInstanceState reads.
         */
        private static final String SAVED_INSTANCE = "Bundle.Keys.SAVED_INSTANCE";
        private static final String EQUALIZER_VALUES = "Bundle.Keys.EQUALIZER_VALUES";
        private static final String ACTIVE_STATE = "Bundle.Keys.ACTIVE_STATE";
    }

    /**
     * Listener to callback slider value changed
     */
    public interface SliderValueListener {
        /**
         * called when slider value change
         *
         * @param value of slider between 0.0f and 1.0f
         */
        void onValueChanged(float value);

        /**
         * called when the slider is reset
         */
        void onReset();

        /**
         * called when user drag value of the slider
         */
        void onDragStart();

        /**
         * called when slider drag finish
         */
        void onDragEnd();
    }

    /**
     * Class to handle touch event
     */
    private class SliderGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event so the detector receives the rest of the
            // sequence.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Runs inside gestureDetector.onTouchEvent, so onTouchEvent then skips drag handling
            // for this same event.
            ignoreTouch = true;
            sliderSelector.setFraction(gainDbZeroPosition);
            if (listener != null) {
                listener.onReset();
            }
            return true;
        }
    }
}
