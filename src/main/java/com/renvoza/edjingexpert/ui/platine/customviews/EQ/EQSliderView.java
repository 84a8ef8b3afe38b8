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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.FractionSelector;
import com.renvoza.core.ui.selector.Selector;

/**
 * A view to display sliders
 */
public class EQSliderView extends View {

    // Default colors used as default values
    private static final int colorDarkA = Color.parseColor("#1C1D1F");
    private static final int colorDarkB = Color.parseColor("#1C1D1F");
    private static final int colorGrayA = Color.parseColor("#757579");
    private static final int colorOrangeA = Color.parseColor("#fd9c55");
    private static final int colorSliderDefault = Color.parseColor("#37383C");
    private static final int colorDarkC = Color.parseColor("#1C1D1F");
    private static final int colorGrayB = Color.parseColor("#7F7F7F");
    private static final int colorOrangeB = Color.parseColor("#FD9C55");
    private static final int colorBlackDeep = Color.parseColor("#101112");
    private static final int colorGrayDark = Color.parseColor("#55555A");
    private static final int colorGrayLight = Color.parseColor("#A9A9B2");
    private static final int colorWhite = Color.parseColor("#FFFFFF");
    private static final int colorGrayMid = Color.parseColor("#3D3E42");

    // Measured values
    private int height, width;

    // Attributes
    protected int strokeWidth;
    private int padding;
    protected int extraOffset;
    protected int labelHeight;
    protected int defaultColor;
    protected int pressedColor;
    protected int frameColor;
    protected int labelColor;
    protected int rangeColor;
    protected int knobLineColor;
    protected int knobPressedColor;
    protected int hoverColor;
    protected int activeTextColor;
    protected int idleTextColor;
    protected int trackColor;
    protected int centerLineColor;
    protected int sideLineColor;
    protected int trackTopOffset;
    protected int trackMargin;
    protected Typeface typeface;

    protected String label;
    protected float labelTextSize;

    // Selector for the slider to detect press gestures
    private SliderSelector sliderSelector;

    // Callback for the listener
    private OnSliderValueChangeListener valueChangeListener;

    // gesture detector for general actions
    private GestureDetector gestureDetector;

    // set on double tap to skip the next touch event
    private boolean skipTouch;

    // Pressed color effect
    private ObjectAnimator pressAnimator;
    /**
     * Progress of the release colour fade: 0 shows defaultColor and 1 shows pressedColor.
     */
    private float pressedFraction;

    // Paint objects for the slider
    protected Paint trackPaint;
    protected Paint knobPaint;
    protected Paint labelPaint;
    protected Paint fillPaint;
    protected Paint pressedFillPaint;
    protected Paint tickPaint;
    protected Paint knobPressedPaint;
    protected Paint knobLinePaint;
    protected Paint centerLinePaint;
    protected Paint sideLinePaint;
    protected Paint frameFillPaint;
    private ArgbEvaluator colorEvaluator;

    // Rects for background and drawings
    protected RectF bounds, trackRect, knobRect, labelRect;
    private RectF backgroundRect;
    protected Rect textBounds;

    // Params for drawing
    protected int trackHeight, sliderLength, knobWidth, knobHeight;
    protected ObjectAnimator animator;

    /**
     * Default constructor
     * @param context      the context of the new view
     * @param attrs        the attributes bound to this view
     */
    public EQSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Init all stuff for the view
     * @param context the view's context
     * @param attrs the view's attributes
     */
    protected void init(Context context, AttributeSet attrs) {
        sliderSelector = new SliderSelector(this);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.EQSliderView, 0, 0);
        try {
            // Attributes are read by raw styleable index. The second argument is the pixel value
            // used when an attribute is absent.
            knobHeight = a.getDimensionPixelSize(21, 35);
            knobWidth = a.getDimensionPixelSize(23, 45);
            sliderLength = a.getDimensionPixelSize(22, 110);
            extraOffset = a.getDimensionPixelSize(20, 0);
            strokeWidth = a.getDimensionPixelSize(17, 4);
            padding = a.getDimensionPixelSize(18, 10);
            defaultColor = a.getColor(11, colorSliderDefault);

            // Overwritten further down by the measured height of the label text.
            labelHeight = a.getDimensionPixelSize(15, 30);
            label = a.getString(19);
            if(label == null)
                label = context.getString(R.string.platine_deck_a);

            String fontName = a.getString(14);
            if(fontName != null)
                typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/" + fontName);
            labelTextSize = a.getDimensionPixelSize(16, 30);
            labelColor = a.getColor(6, colorDarkA);
            frameColor = a.getColor(3, colorDarkB);
            idleTextColor = a.getColor(2, colorGrayA);
            activeTextColor = a.getColor(4, colorOrangeA);

            pressedColor = a.getColor(10, colorDarkC);
            hoverColor = a.getColor(12, colorGrayB);
            trackColor = a.getColor(3, colorGrayMid);
            centerLineColor = a.getColor(0, colorBlackDeep);
            sideLineColor = a.getColor(1, colorOrangeB);
            rangeColor = a.getColor(8, colorGrayDark);
            knobPressedColor = a.getColor(7, colorGrayDark);
            knobLineColor = a.getColor(9, colorWhite);

            // Starting fraction, which is the center (0.5) when not set.
            float initialValue = a.getFloat(13, 0.5F);
            sliderSelector.setFraction(initialValue);
        } finally {
            a.recycle();
        }

        // Init paints and stuff
        textBounds = new Rect();
        bounds = new RectF();
        labelRect = new RectF();
        knobRect = new RectF();
        trackRect = new RectF();

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);

        centerLinePaint = new Paint();
        centerLinePaint.setColor(centerLineColor);
        centerLinePaint.setStrokeWidth(strokeWidth);

        sideLinePaint = new Paint();
        sideLinePaint.setColor(sideLineColor);
        sideLinePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setColor(pressedColor);

        pressedFillPaint = new Paint();
        pressedFillPaint.setColor(pressedColor);

        tickPaint = new Paint();
        tickPaint.setColor(trackColor);
        // Integer division: a stroke of 5 pixels gives ticks 2 pixels wide.
        tickPaint.setStrokeWidth(strokeWidth / 2);

        labelPaint = new Paint();
        labelPaint.setColor(idleTextColor);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        // The custom font is applied only on tablets or below Lollipop. Everywhere else the
        // default typeface is kept.
        if(typeface != null && (context.getResources().getBoolean(R.bool.isTablet) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP))
            labelPaint.setTypeface(typeface);
        labelPaint.getTextBounds(label, 0, label.length(), textBounds);
        // Label height becomes the real text height, replacing the attribute value. drawTrack adds
        // half of it to center the text vertically.
        labelHeight = textBounds.bottom - textBounds.top;

        frameFillPaint = new Paint();
        frameFillPaint.setColor(frameColor);

        knobPaint = new Paint();
        knobPaint.setColor(rangeColor);
        knobPaint.setAntiAlias(true);

        knobPressedPaint = new Paint();
        knobPressedPaint.setColor(knobPressedColor);
        knobPressedPaint.setAntiAlias(true);

        knobLinePaint = new Paint();
        knobLinePaint.setColor(knobLineColor);
        knobLinePaint.setStrokeWidth(strokeWidth);

        colorEvaluator = new ArgbEvaluator();
        gestureDetector = new GestureDetector(context, new GestureListener());
        skipTouch = false;

        // Animates the pressedFraction property to fade the pressed background. The start and end
        // values are set in onPointerUp.
        pressAnimator = ObjectAnimator.ofFloat(this, "pressedFraction", 0F);

        backgroundRect = new RectF();
    }

    /**
     * Cancel an animation if it is still running
     * @param animator the animation
     */
    protected static void cancelAnimator(Animator animator) {
        // Accepts null. Only a running animator is cancelled.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Draw the background track
     * @param canvas the canvas to draw to
     */
    private void drawTrack(Canvas canvas) {
        // The rounded background is drawn only while the knob is held.
        if(sliderSelector.isPressed())
            canvas.drawRoundRect(backgroundRect, 10F, 10F, pressedFillPaint);

        canvas.drawText(label, labelRect.centerX(), labelRect.centerY() + labelHeight / 2, labelPaint);

        // draw center line
        canvas.drawLine(trackRect.centerX(), trackRect.top, trackRect.centerX(), trackRect.bottom, centerLinePaint);

        // draw side lines
        int offset = strokeWidth * 2;
        // Each side line stops offset (twice the stroke width) short of the center line and runs 4
        // pixels past the knob edge.
        canvas.drawLine(knobRect.left - 4, trackRect.centerY(), trackRect.centerX() - offset, trackRect.centerY(), trackPaint);
        canvas.drawLine(trackRect.centerX() + offset, trackRect.centerY(), knobRect.right + 4, trackRect.centerY(), trackPaint);

        // draw ticks
        int tickOffset = (knobWidth / 4);
        // 16 intervals give 17 tick lines, including lines at the very top and bottom of the
        // track. On a 160-pixel track they sit 10 pixels apart.
        int tickCount = 16;
        float dist = trackRect.height() / (float) tickCount;
        float y = trackRect.top;

        for (int i = 0; i <= tickCount; i++) {
            canvas.drawLine(trackRect.centerX() - tickOffset, y, trackRect.centerX() - offset, y, tickPaint);
            canvas.drawLine(trackRect.centerX() + offset, y, trackRect.centerX() + tickOffset, y, tickPaint);
            y += dist;
        }
    }

    /**
     * Draw the slider knob
     * Place this method last in implementation to be on top layer
     * @param canvas the canvas to draw to
     * @param sliderSelector the selector containing the fraction
     */
    private void drawKnob(Canvas canvas, SliderSelector sliderSelector) {
        // Only the vertical position changes. The horizontal position is set in onMeasure.
        knobRect.offsetTo(knobRect.left, fractionToY(sliderSelector.getFraction()));
        // The value line runs from the track center to the value. It has zero length at 0.5,
        // reaches the top at 0 and the bottom at 1.
        canvas.drawLine(trackRect.centerX(), trackRect.centerY(), trackRect.centerX(), (sliderSelector.getFraction() * trackHeight) - (trackHeight / 2) + trackRect.centerY(), sideLinePaint);
        Paint pressedPaint = sliderSelector.isPressed() ? knobPressedPaint : knobPaint;
        canvas.drawRoundRect(knobRect, 3F, 3F, pressedPaint);
        canvas.drawLine(knobRect.left + 4, knobRect.centerY(), knobRect.right - 4, knobRect.centerY(), knobLinePaint);
    }

    /**
     * Animator for pressed colors
     * @param fraction the actual running fraction
     */
    public void setPressedFraction(float fraction) {
        pressedFraction = fraction;
        // Blends between the two colours: 0 gives defaultColor, 1 gives pressedColor, and 0.5 the
        // midpoint.
        pressedFillPaint.setColor((Integer)colorEvaluator.evaluate(fraction, defaultColor, pressedColor));
        invalidate();
    }

    // ================ Touch interactions and gestures ================ //

    /**
     * A class to implement dragging of the slider
     */
    public static class SliderSelector extends FractionSelector {

        // The slider to wrap
        private EQSliderView sliderView;

        @Override
        protected void onFractionChanged() {
            // Any fraction change, whether from a drag, a restore or code, repaints the band
            // around the knob.
            sliderView.invalidateKnob(this);
        }

        @SuppressLint("NewApi")
        private SliderSelector(EQSliderView sliderView) {
            this.sliderView = sliderView;
        }
    }

    /**
     * Gets the y coordinate of the center of the slider knob.
     *
     * @param sliderSelector the {@code SliderSelector} affected to the slider
     * @return the y coordinate of the center of the slider knob
     */
    protected float getKnobCenterY(SliderSelector sliderSelector) {
        // With labelRect ending at 40, a 200-pixel track, fraction 0.5 and a 35-pixel knob, this
        // gives 40 + 100 + 17 = 157.
        return trackTopOffset + (trackHeight * sliderSelector.getFraction()) + (knobHeight / 2);
    }

    /**
     * Implement touch gesture for pressed signals
     * @param event the motion event
     * @return true if event was handled
     */
    protected boolean onPointerDown(MotionEvent event) {
        cancelAnimator(animator);

        // Only the pointer that just went down is tested. The bounds check rejects an index beyond
        // the pointers in the event.
        final int pointerIndex = event.getActionIndex();

        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }
        final int pointerId = event.getPointerId(pointerIndex);

        if (isTouchInside(event, sliderSelector)) {
            // Stores the pointer id, not its index. onPointerMove and onPointerUp compare against
            // this id.
            sliderSelector.setIndex(pointerId);
            sliderSelector.setPressed(true);
            if(pressAnimator.isRunning())
                pressAnimator.cancel();
            labelPaint.setColor(activeTextColor);
            // Resets the background to defaultColor so the release fade starts from it.
            pressedFillPaint.setColor(defaultColor);
            pressedFraction = 0F;
            invalidate();
            return true;
        }


        return false;
    }

    /**
     * Method for pointer move events
     * @param event the actual motion event
     * @return true if event was handled
     */
    protected boolean onPointerMove(MotionEvent event) {
        boolean result = false;

        final int selectedPointerId = sliderSelector.getIndex();

        for (int index = 0; index < event.getPointerCount(); index++) {
            int pointerId = event.getPointerId(index);
            // Only the stored pointer id moves the slider, and other fingers are ignored. With no
            // match, the view is still redrawn.
            if (pointerId == selectedPointerId) {
                // snapToCenter also stores the fraction, so the knob moves even when no listener
                // is set.
                final float fraction = snapToCenter(yToFraction(event.getY(index)));
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(fraction);
                }
                result = true;
                break;
            }
        }

        invalidate();
        return result;
    }

    /**
     * Get the selected value
     * @return the slider fraction value
     */
    public float getSliderValue() {
        return sliderSelector.getFraction();
    }

    /**
     * Handle touch up events
     * @param event the actual motion event
     * @return true if event was handled
     */
    protected boolean onPointerUp(MotionEvent event) {
        boolean result = false;

        final int pointerIndex = event.getActionIndex();

        final int pointerCount = event.getPointerCount();
        if (pointerIndex >= pointerCount) {
            return false;
        }
        final int pointerId = event.getPointerId(pointerIndex);

        if (pointerId == sliderSelector.getIndex()) {
            // -1 matches no pointer id, so moves do nothing until a new press lands inside the
            // slider.
            sliderSelector.setIndex(-1);
            sliderSelector.setPressed(false);
            labelPaint.setColor(idleTextColor);
            // Fades from the current pressedFraction up to 1.
            pressAnimator.setFloatValues(pressedFraction, 1F);
            pressAnimator.start();
            result = true;
        }

        invalidate();
        return result;
    }

    /**
     * Check if we touched the slider
     * @param event the actual motion event
     * @param selector the slider selector
     * @return true if we dragged the slider
     */
    protected boolean isTouchInside(MotionEvent event, Selector selector) {
        final int pointerIndex = event.getActionIndex();
        final float x = event.getX(pointerIndex);
        final float y = event.getY(pointerIndex);

        // Accepts touches across the full view width and down through a label-height band below
        // the track, not only on the knob.
        return x <= trackRect.right
                && x >= trackRect.left
                && y >= trackRect.top
                && y <= trackRect.bottom + labelRect.height();
    }

    /**
     * Invalidate the slider on new fraction
     * @param sliderSelector slider selector
     */
    protected void invalidateKnob(SliderSelector sliderSelector) {
        float yCenter = getKnobCenterY(sliderSelector);
        // The dirty band reaches knobHeight plus 20 pixels above and below the knob center.
        int heightOffset = knobHeight + 20;
        invalidate((int) trackRect.left, (int) (yCenter - heightOffset), (int) trackRect.right, (int) (yCenter + heightOffset));
    }

    /**
     * Get the fraction value from y position
     * @param y the actual y position
     * @return the fraction corresponding to the y position
     */
    protected float yToFraction(float y) {
        // Clamps y so the knob center stays half a knob inside the track, then maps that range
        // onto 0..1. Example: with a track from 100 to 300 and a 40-pixel knob, y runs from 120 to
        // 280, a span of 160 pixels, and y = 200 gives 0.5.
        y = Math.min(Math.max(y, trackRect.top + knobRect.height() / 2F), trackRect.bottom - knobRect.height() / 2F);
        return (y - (trackRect.top + knobRect.height() / 2F)) / (trackRect.height() - knobRect.height());
    }

    /**
     * Get the y position for fraction
     * @param fraction the fraction value
     * @return the corresponding y position in pixel
     */
    protected float fractionToY(float fraction) {
        // The inverse of yToFraction, but it returns the knob's top edge. With the same numbers, 0
        // gives 100 and 0.5 gives 180.
        float y = (fraction - 0.5F) * (trackRect.height() - knobRect.height());
        return y + (trackRect.centerY() - knobRect.height() / 2F);
    }

    /**
     * Snap the slider to center if they reach it
     * @param fraction the actual value in fraction
     * @return the snapped value or actual value
     */
    protected float snapToCenter(float fraction) {
        // The band is exclusive: 0.52 snaps to 0.5, while 0.45 and 0.55 stay as they are. The
        // result is also written to the selector.
        if(fraction > 0.45F && fraction < 0.55F) {
            sliderSelector.setFraction(0.5F);
            return 0.5F;
        }
        sliderSelector.setFraction(fraction);
        return fraction;
    }

    /**
     * Set the slider fraction value
     * @param fraction the value to set the slider to
     * @param triggerCallback should the value change listener be executed?
     */
    public void setSliderValue(float fraction, boolean triggerCallback) {
        sliderSelector.setFraction(fraction);
        if (triggerCallback && valueChangeListener != null) {
            valueChangeListener.onValueChanged(fraction);
        }
        // Repaints the whole track, because the value line from the center changes length with the
        // value.
        invalidate((int) trackRect.left, (int) trackRect.top, (int) trackRect.right, (int) trackRect.bottom);
    }

    //// Overrides for View methods ////

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);
        drawKnob(canvas, sliderSelector);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        bounds.set(0, 0, width, height);
        // The label band runs from labelHeight to labelTextSize pixels below the top. The track
        // fills the space between that band and a band of the same height at the bottom.
        labelRect.set(bounds.left, bounds.top + labelHeight, bounds.right, bounds.top + labelTextSize);
        trackRect.set(bounds.left, labelRect.bottom + (knobHeight / 2), bounds.right, bounds.bottom - labelRect.height() - (knobHeight / 2));

        knobRect.set(trackRect.centerX() - knobWidth / 2, trackRect.centerY() - knobHeight / 2, trackRect.centerX() + knobWidth / 2, trackRect.centerY() + knobHeight / 2);

        trackTopOffset = (int) labelRect.bottom;
        trackMargin = 0;
        trackHeight = (int) trackRect.height();

        // Pressed background, inset by padding on every side.
        backgroundRect.set(padding, padding, width - padding, height - padding);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // The keys must match onSaveInstanceState. The value is restored without calling the
            // listener.
            super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
            setSliderValue(bundle.getFloat("Bundle.Keys.EQUALIZER_VALUES"), false);
        } else {
            // Any other state type is dropped, and the base view receives an empty state.
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putFloat("Bundle.Keys.EQUALIZER_VALUES", getSliderValue());
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        // The detector sees every event, including skipped ones, so double taps are still
        // recognized.
        boolean result = gestureDetector.onTouchEvent(event);

        // onDoubleTap fires during the second tap's down event, so skipTouch makes that same event
        // bypass press handling. It is cleared right away, and the following events are handled
        // normally.
        if(!skipTouch) {

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    result = onPointerDown(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    result = onPointerMove(event);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    result = onPointerUp(event);
                    break;
            }
        } else {
            skipTouch = false;
        }

        return result;
    }

    public void setDefaultColorHovered(int hoverColor) {
        // The value line changes colour at once. The active label colour takes effect on the next
        // press.
        sideLineColor = hoverColor;
        activeTextColor = hoverColor;
        sideLinePaint.setColor(hoverColor);
    }

    /**
     * Gesture listener resetting the slider to center on double tap
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true lets a skipped double-tap down still count as handled, so the view
            // keeps receiving that gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            skipTouch = true;
            // Both calls set 0.5. setSliderValue also notifies the listener, so a double tap
            // recenters the engine value as well.
            snapToCenter(0.5F);
            setSliderValue(0.5F, true);
            return true;
        }
    }

    /**
     * Interface to implement events on slider value changed
     */
    public interface OnSliderValueChangeListener {
        void onValueChanged(float value);
    }

    /**
     * Set the listener when slider value changes
     * @param listener the listener to be set
     */
    public void setOnSliderValueChangeListener(OnSliderValueChangeListener listener) {
        this.valueChangeListener = listener;
    }
}
