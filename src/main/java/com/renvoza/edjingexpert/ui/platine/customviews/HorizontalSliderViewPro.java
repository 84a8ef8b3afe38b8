/*
 * Draws and drives a horizontal pitch slider whose value is a fraction from 0 to 1 held in a
 * PitchSelector, with 0.5 at the track's center. onMeasure sizes the track to the whole view and
 * centers the thumb rectangle; onDraw then paints the track, tick lines, a highlight line from the
 * center toward the thumb, and the thumb placed by valueToPosition. Touches flow through
 * onTouchEvent: a down on the track claims the pointer id, moves convert x back to a fraction with
 * positionToValue and snapToCenter, and up or cancel releases it. A double tap resets the slider
 * to 0.5, and setPitchValueWithAnimation tweens the fraction through setAnimatedPitchValue.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvoza.core.ui.selector.FractionSelector;
import com.renvoza.core.ui.selector.Selector;
import com.renvoza.edjingexpert.R;

public class HorizontalSliderViewPro extends View {

    /**
     * Keys for the Bundle built in onSaveInstanceState: one holds the superclass state, the other
     * the pitch fraction; onRestoreInstanceState reads the same two keys, so both methods must
     * agree.
     */
    private static final String KEY_EQUALIZER_VALUES = "Bundle.Keys.EQUALIZER_VALUES";
    private static final String KEY_SAVED_INSTANCE = "Bundle.Keys.SAVED_INSTANCE";
    /**
     * Fallback colors used by initFromAttributes when the layout leaves the matching attribute
     * unset.
     */
    private static final int defaultBackgroundColor = Color.parseColor("#27282A");
    private static final int defaultFillColor = Color.parseColor("#1C1D1F");
    private static final int defaultSelectedFillColor = Color.parseColor("#37383C");
    private static final int defaultTickColor = Color.parseColor("#7F7F7F");
    private static final int defaultHighlightColor = Color.parseColor("#FD9C55");
    private static final int defaultGrooveColor = Color.parseColor("#101112");
    private static final int defaultThumbBorderColor = Color.parseColor("#55555A");
    private static final int defaultIndicatorColor = Color.parseColor("#717171");
    private static final int defaultThumbLineColor = Color.parseColor("#FFFFFF");
    protected int backgroundColor;
    protected int fillColor;
    protected int selectedFillColor;
    protected int tickColor;
    protected int centerLineColor;
    protected int hoveredCenterLineColor;
    /**
     * Pixel sizes read from attributes. horizontalPadding is taken off the view height above and
     * below the thumb and also off the width in trackLength; thumbPadding keeps the thumb off the
     * track ends in both position mappings.
     */
    protected int tickPadding;
    protected int strokeWidth;
    protected int thumbPadding;
    protected int horizontalPadding;
    protected int thumbColor;
    protected int secondaryThumbColor;
    protected int thumbLineColor;
    private OnSliderValueChangeListener sliderValueChangeListener;
    private OnSelectorPressedListener selectorPressedListener;
    private OnPositionThumbChangeListener positionThumbChangeListener;
    protected RectF viewRect;
    protected RectF trackRect;
    protected RectF thumbRect;
    protected Paint backgroundPaint;
    protected Paint fillPaint;
    protected Paint tickPaint;
    protected Paint centerLinePaint;
    protected Paint hoveredCenterLinePaint;
    protected Paint thumbPaint;
    protected Paint thumbLinePaint;
    protected Paint thumbBorderPaint;
    /**
     * selectorWidth comes from attributes; selectorHeight and trackLength are recomputed in each
     * onMeasure pass.
     */
    protected int selectorWidth;
    protected int selectorHeight;
    protected int trackLength;
    /**
     * Tween started by setPitchValueWithAnimation, kept so a new touch-down can cancel it before
     * the finger takes over.
     */
    protected ObjectAnimator pitchAnimator;
    /**
     * Set by the double-tap handler so that the very event which triggered the double tap skips
     * the normal down handling; onTouchEvent clears it again in that same call.
     */
    private boolean skipTouch;
    /**
     * Measured size cached in onMeasure; used for the redraw region in updatePitchValue and for
     * the edge limits on position callbacks.
     */
    private int viewWidth;
    private int viewHeight;
    private ArgbEvaluator colorEvaluator;
    private GestureDetector gestureDetector;
    /**
     * The thumb state: its fraction is the pitch value and its index is the id of the pointer
     * dragging it, -1 once released.
     */
    private PitchSelector selector;

    public HorizontalSliderViewPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    /**
     * Null-safe and only cancels an animator that is still running, so it can be called before any
     * animation has been created.
     */
    protected static void cancelAnimator(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Setter reached by name through the "animatedPitchValue" property of the ObjectAnimator, so
     * renaming it breaks the animation. It passes false so animated frames move the thumb without
     * notifying the value listener.
     */
    public void setAnimatedPitchValue(float pitchValue) {
        updatePitchValue(pitchValue, false);
    }

    private void drawTrack(Canvas canvas, Selector selector) {
        float fraction = selector.getPressedFraction();

        // A pressed fraction of exactly 0 uses the plain fill; anything else blends fillColor
        // toward selectedFillColor, so 0.5 gives the midpoint between the two colors.
        if (Float.compare(fraction, 0f) != 0) {
            int color = (Integer) colorEvaluator.evaluate(fraction, fillColor, selectedFillColor);
            fillPaint.setColor(color);
        } else {
            fillPaint.setColor(fillColor);
        }

        // After the fill, two tick segments on the vertical center line run from tickPadding
        // inside the top and bottom edges to a quarter of the height in, leaving the middle half
        // clear.
        canvas.drawRect(trackRect, fillPaint);

        //Dessin des ligne latérale
        canvas.drawLine(trackRect.centerX(), trackRect.top + tickPadding,
                trackRect.centerX(), trackRect.top + trackRect.height() / 4, tickPaint);

        canvas.drawLine(trackRect.centerX(), trackRect.bottom - trackRect.height() / 4,
                trackRect.centerX(), trackRect.bottom - tickPadding, tickPaint);

        canvas.drawLine(trackRect.centerX(), trackRect.bottom - trackRect.height() / 4,
                trackRect.centerX(), trackRect.bottom - tickPadding, tickPaint);

        //Dessin de la ligne centrale du slider
        canvas.drawLine((thumbRect.width() / 2), trackRect.centerY(),
                trackRect.width() - (thumbRect.width() / 2), trackRect.centerY(),
                centerLinePaint);
    }

    /**
     * Moves thumbRect so its left edge matches the current fraction, then draws the highlight
     * line, which runs from the track center to centerX + trackLength*(fraction-0.5): with
     * trackLength 462 and fraction 1 it ends 231 px right of center, and at 0.5 it has zero
     * length.
     */
    private void drawThumb(Canvas canvas, PitchSelector selector) {
        //set position of thumb
        thumbRect.offsetTo(valueToPosition(selector.getFraction()), thumbRect.top);

        //Dessin de la ligne entre le centre et le pitchSelector
        canvas.drawLine(trackRect.centerX(), trackRect.centerY(),
                trackRect.centerX() + (trackLength * 0.5f) * (selector.getFraction() - 0.5f) * 2,
                trackRect.centerY(), hoveredCenterLinePaint);


        //dessin du pitchSelector
        float cornerRadius = 3;
        // Thumb body uses a fixed 3 px corner radius; the grip line inside it is inset by
        // thumbPadding at top and bottom.
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, thumbPaint);

        //Dessin de la ligne au milieu du pitchSelector
        canvas.drawLine(thumbRect.centerX(), thumbRect.top + thumbPadding,
                thumbRect.centerX(), thumbRect.bottom - thumbPadding,
                thumbLinePaint);

    }

    /**
     * Cancels any running tween first so it does not fight the finger. A down on the track grabs
     * the thumb without moving it; the value only changes on later moves.
     */
    protected boolean handleTouchDown(MotionEvent event) {
        cancelAnimator(pitchAnimator);

        final int actionIndex = event.getActionIndex();
        // Guards getPointerId against an action index outside the event's pointers.
        if (actionIndex >= event.getPointerCount()) {
            return false;
        }
        final int pointerId = event.getPointerId(actionIndex);

        // Records which pointer owns the thumb so moves and ups from other fingers are ignored; a
        // later on-track down from a second finger takes ownership over.
        if (isTouchOnSelector(event, selector)) {
            selector.setIndex(pointerId);
            selector.setPressed(true);

            if (selectorPressedListener != null) {
                selectorPressedListener.onSelectorPressed(selector);
            }
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Only the pointer whose id matches the selector index drags the thumb; the loop stops at the
     * first match.
     */
    protected boolean handleTouchMove(MotionEvent event) {
        boolean handled = false;
        float fraction = 0.0f;

        for (int i = 0; i < event.getPointerCount(); i++) {
            if (event.getPointerId(i) == selector.getIndex()) {
                float locationX = event.getX(i);
                // snapToCenter also stores the fraction in the selector, so when the listener runs
                // the thumb state already holds the snapped value.
                fraction = positionToValue(locationX);
                fraction = snapToCenter(fraction);
                if (sliderValueChangeListener != null) {
                    sliderValueChangeListener.onSliderValueChanged(fraction);
                }

                // Position callbacks fire only when the raw x lies at least half a thumb width
                // inside both view edges; with width 500 and thumb 50 that is x in [25, 475).
                if (positionThumbChangeListener != null)
                    if (locationX >= selectorWidth / 2)
                        if (locationX < viewWidth - selectorWidth / 2)
                            positionThumbChangeListener.onPositionThumbChanged(locationX);

                handled = true;
                break;
            }
        }

        // Redraws even when no pointer matched.
        invalidate();

        return handled;
    }

    /**
     * Handles pointer up, final up and cancel alike; only the owning pointer releases the thumb,
     * resetting the index to -1 and clearing the pressed state, and the listener gets the same
     * selector object as on press.
     */
    protected boolean handleTouchUp(MotionEvent event) {
        boolean handled = false;

        final int actionIndex = event.getActionIndex();
        if (actionIndex >= event.getPointerCount()) {
            return false;
        }
        final int pointerId = event.getPointerId(actionIndex);

        if (pointerId == selector.getIndex()) {
            selector.setIndex(-1);
            selector.setPressed(false);

            if (selectorPressedListener != null) {
                selectorPressedListener.onSelectorPressed(selector);
            }

            handled = true;
        }

        invalidate();

        return handled;
    }

    public float getPitchValue() {
        return selector.getFraction();
    }


    /**
     * Runs from the constructor: the selector must exist before the attribute fraction is stored
     * in it, and each Paint is built from the colors just read. Changing a color field later does
     * not reach its Paint, except through setColorCenterLineHovered.
     */
    protected void initFromAttributes(Context context, AttributeSet attrs) {
        selector = new PitchSelector(this);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.HorizontalSliderViewPro, 0, 0);

        // Attributes are read by styleable index with the default as second argument; the finally
        // block recycles the TypedArray even if a read throws.
        try {
            selectorWidth = attributes.getDimensionPixelSize(17, 50);
            thumbPadding = attributes.getDimensionPixelSize(16, 4);
            horizontalPadding = attributes.getDimensionPixelSize(15, 15);
            tickPadding = attributes.getDimensionPixelOffset(13, 10);
            strokeWidth = attributes.getDimensionPixelSize(12, 3);

            fillColor = attributes.getColor(7, defaultFillColor);
            selectedFillColor = attributes.getColor(8, defaultSelectedFillColor);
            tickColor = attributes.getColor(9, defaultTickColor);
            centerLineColor = attributes.getColor(0, defaultGrooveColor);
            hoveredCenterLineColor = attributes.getColor(1, defaultHighlightColor);
            backgroundColor = attributes.getColor(2, defaultBackgroundColor);
            thumbColor = attributes.getColor(5, defaultThumbBorderColor);
            secondaryThumbColor = attributes.getColor(4, defaultIndicatorColor);
            thumbLineColor = attributes.getColor(6, defaultThumbLineColor);
            // Initial fraction defaults to 0.5, the centered position.
            float pitchValue = attributes.getFloat(18, .5f);
            selector.setFraction(pitchValue);

        } finally {
            attributes.recycle();
        }

        viewRect = new RectF();
        trackRect = new RectF();
        thumbRect = new RectF();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        tickPaint = new Paint();
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(strokeWidth);
        centerLinePaint = new Paint();
        centerLinePaint.setColor(centerLineColor);
        centerLinePaint.setStrokeWidth(strokeWidth);
        hoveredCenterLinePaint = new Paint();
        hoveredCenterLinePaint.setColor(hoveredCenterLineColor);
        hoveredCenterLinePaint.setStrokeWidth(strokeWidth);
        thumbPaint = new Paint();
        thumbPaint.setColor(thumbColor);
        thumbPaint.setAntiAlias(true);
        thumbBorderPaint = new Paint();
        thumbBorderPaint.setColor(thumbColor);
        thumbBorderPaint.setAntiAlias(true);
        thumbLinePaint = new Paint();
        thumbLinePaint.setColor(thumbLineColor);
        thumbLinePaint.setStrokeWidth(strokeWidth);

        colorEvaluator = new ArgbEvaluator();
        // onTouchEvent feeds this detector every event before its own handling, which is how
        // double taps are seen.
        gestureDetector = new GestureDetector(context, new DoubleTapListener());
        skipTouch = false;
    }

    /**
     * The selector argument is not consulted: any touch inside the track's vertical bounds and
     * within 20 px beyond its horizontal ends counts as a hit. Since onMeasure makes the track the
     * whole view, nearly any touch in the view qualifies.
     */
    protected boolean isTouchOnSelector(MotionEvent event, Selector selector) {
        final int actionIndex = event.getActionIndex();
        final float x = event.getX(actionIndex);
        final float y = event.getY(actionIndex);

        if (y < trackRect.top || y > trackRect.bottom) {
            return false;
        }

        return x >= trackRect.left - 20 && x <= trackRect.right + 20;
    }

    protected void invalidateView() {
        this.invalidate();
    }

    /**
     * Maps a thumb-center x to a fraction: x is clamped to the centers the thumb can reach,
     * shifted to start at 0 and divided by the usable span. With width 500, thumbPadding 4 and
     * thumb 50 the span is 442 and x=250 gives (250-29)/442 = 0.5; x=10 clamps to 29 and gives 0.
     */
    protected float positionToValue(float x) {
        x = Math.min(Math.max(x, trackRect.left + thumbPadding + thumbRect.width() / 2), trackRect.right - thumbPadding - thumbRect.width() / 2);
        x = x - (trackRect.left + thumbPadding + thumbRect.width() / 2);
        return x / (trackRect.width() - thumbPadding * 2 - thumbRect.width());
    }

    /**
     * Returns the thumb's left edge, not its center, as offsetTo needs. In the same example 0.5
     * gives 250-25 = 225, 0 gives 4 and 1 gives 446, so at either extreme the thumb sits
     * thumbPadding from the track end.
     */
    protected float valueToPosition(final float value) {
        float position = value;
        position = (position - 0.5f) * (trackRect.width() - thumbPadding * 2 - thumbRect.width());
        position = position + (trackRect.centerX() - thumbRect.width() / 2);
        return position;
    }

    /**
     * Values strictly between 0.46 and 0.54 become exactly 0.5, a detent at the center; in both
     * branches the result is written to the selector as well as returned.
     */
    protected float snapToCenter(float value) {
        if (value > 0.46f && value < 0.54f) {
            value = 0.5f;
            selector.setFraction(value);
        } else {
            selector.setFraction(value);
        }
        return value;
    }

    /**
     * Stores the fraction as given, with no clamping or snapping, and redraws the whole view; the
     * flag decides whether the value listener hears about it, so restores and animation frames
     * pass false while setSliderValue and the double tap pass true.
     */
    public void updatePitchValue(float value, boolean bCallFromScreen) {
        selector.setFraction(value);

        if (bCallFromScreen)
            if (sliderValueChangeListener != null)
                sliderValueChangeListener.onSliderValueChanged(value);

        invalidate(0, 0, viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawTrack(canvas, selector);
        drawThumb(canvas, selector);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Track and view rect cover the full measured size. The thumb is centered with height
     * viewHeight - 2*horizontalPadding, e.g. 120 - 30 = 90 in a 120 px view; trackLength takes
     * both paddings off the width, 500 - 30 - 8 = 462.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        viewRect.set(0f, 0f, viewWidth, viewHeight);
        trackRect.set(0f, 0f, viewWidth, viewHeight);
        selectorHeight = viewHeight - 2 * horizontalPadding;
        thumbRect.set(trackRect.centerX() - selectorWidth / 2, trackRect.centerY() - selectorHeight / 2, trackRect.centerX() + selectorWidth / 2, trackRect.centerY() + selectorHeight / 2);
        trackLength = viewWidth - 2 * horizontalPadding - thumbPadding * 2;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState: unwraps the parent state first, then
        // reapplies the fraction without notifying the listener. Any other state type is replaced
        // with an empty base state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable viewState = bundle.getParcelable(KEY_SAVED_INSTANCE);
            super.onRestoreInstanceState(viewState);

            float pitchValue = bundle.getFloat(KEY_EQUALIZER_VALUES);
            updatePitchValue(pitchValue, false);
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SAVED_INSTANCE, superState);
        bundle.putFloat(KEY_EQUALIZER_VALUES, getPitchValue());
        return bundle;
    }

    /**
     * Every event goes to the gesture detector first, so onDoubleTap can set skipTouch before the
     * switch sees that same second down; the event is then skipped, the flag cleared, and the
     * detector's result returned. Actions outside the switch also return the detector's result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean handled = gestureDetector.onTouchEvent(event);

        if (!skipTouch) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    return handleTouchDown(event);

                case MotionEvent.ACTION_MOVE:
                    return handleTouchMove(event);

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    return handleTouchUp(event);
            }
        } else {
            skipTouch = false;
        }
        return handled;
    }

    /**
     * Updates both the field and its Paint; the change shows on the next redraw.
     */
    public void setColorCenterLineHovered(int color) {
        hoveredCenterLineColor = color;
        hoveredCenterLinePaint.setColor(color);
    }

    public void setOnPositionThumbChangeListener(OnPositionThumbChangeListener listener) {
        this.positionThumbChangeListener = listener;
    }

    public void setOnSelectorPressedListener(OnSelectorPressedListener listener) {
        this.selectorPressedListener = listener;
    }

    public void setOnSliderValueChangeListener(OnSliderValueChangeListener listener) {
        this.sliderValueChangeListener = listener;
    }

    /**
     * Tweens from the current fraction to the target over 500 ms with deceleration. The listener
     * hears the final value once, at the start, because frames go through setAnimatedPitchValue
     * without notification; a touch-down cancels the tween midway and leaves the thumb where it
     * was.
     */
    public void setPitchValueWithAnimation(float pitchValue) {
        pitchAnimator = ObjectAnimator.ofFloat(this, "animatedPitchValue", this.getPitchValue(), pitchValue);

        pitchAnimator.setDuration(500);
        pitchAnimator.setInterpolator(new DecelerateInterpolator());
        pitchAnimator.start();

        if (sliderValueChangeListener != null) {
            sliderValueChangeListener.onSliderValueChanged(pitchValue);
        }
    }

    /**
     * Public setter that notifies the value listener, unlike setAnimatedPitchValue.
     */
    public void setSliderValue(float value) {
        updatePitchValue(value, true);
    }

    public interface OnSliderValueChangeListener {
        void onSliderValueChanged(float value);
    }

    public interface OnSelectorPressedListener {
        void onSelectorPressed(Selector selector);
    }

    public interface OnPositionThumbChangeListener {
        void onPositionThumbChanged(float value);
    }

    /**
     * Fraction holder bound to this view; its fraction-change hook asks the owning view to redraw.
     */
    public static class PitchSelector extends FractionSelector {

        private HorizontalSliderViewPro view;

        private PitchSelector(HorizontalSliderViewPro view) {
            this.view = view;
        }

        @Override
        protected void onFractionChanged() {
            view.invalidateView();
        }

    }

    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Resets the slider to center and tells the value listener 0.5; skipTouch keeps this
         * second down from also grabbing the thumb.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            skipTouch = true;
            snapToCenter(0.5f);
            updatePitchValue(0.5f, true);
            return true;
        }
    }
}
