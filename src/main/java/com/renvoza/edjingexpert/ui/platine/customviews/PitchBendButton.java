/*
 * A two-sided press control that splits its width at the centre into a left and a right side, each
 * held by a PitchBendSelector that stores the id of the pointer pressing it. A pointer going down
 * picks a side by its x, stores its id, marks the side pressed and tells the listener; a matching
 * pointer going up, or any cancel, releases it. Drawing reads each selector's pressed fraction to
 * blend that half's fill and choose the arrow paint, and a fraction change redraws only that half.
 * Every position comes from onMeasure, so it must run before drawing or touch handling.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvoza.core.ui.selector.Selector;
import com.renvoza.edjingexpert.R;

public class PitchBendButton extends View {

    /**
     * Cached by onMeasure and read by the touch, draw and invalidate helpers, so they stay 0 until
     * the first measure.
     */
    protected int viewWidth;
    protected int viewHeight;

    protected int arrowSize;
    protected int dividerStrokeWidth;
    protected int indicatorStrokeWidth;

    protected int thumbSize;

    /**
     * colorNormal is both the unpressed fill and the start of the pressed blend;
     * colorBackgroundPressed is its end at a fraction of 1.
     */
    protected int colorNormal;
    protected int colorBackgroundPressed;
    protected int colorDivider;
    protected int colorForegroundInactive;
    protected int colorForegroundActive;

    protected int inset;

    /**
     * The two pressed paints keep colorNormal and serve as each side's unpressed paint; basePaint
     * is shared by both sides and recoloured on each pressed draw.
     */
    protected Paint leftPressedPaint;
    protected Paint rightPressedPaint;
    protected Paint basePaint;
    protected Paint dividerPaint;
    protected Paint inactiveForegroundPaint;
    protected Paint activeForegroundPaint;
    protected RectF rightHalfBounds;
    protected RectF rightIndicatorBounds;
    protected RectF fullBounds;
    protected RectF leftIndicatorBounds;

    private ArgbEvaluator argbEvaluator;
    /**
     * Element 0 is the left side and element 1 the right; the same positions choose the listener
     * callback and the invalidated half.
     */
    private PitchBendSelector[] selectors;
    private PitchBendButtonListener listener;


    public PitchBendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shared basePaint can serve both sides because drawSelectorRect sets its colour right
        // before each use.
        drawSelectorRect(canvas, selectors[0], leftIndicatorBounds, colorNormal, colorBackgroundPressed, leftPressedPaint, basePaint);

        drawSelectorRect(canvas, selectors[1], rightIndicatorBounds, colorNormal, colorBackgroundPressed, rightPressedPaint, basePaint);

        drawDividers(canvas);

        // Any fraction above zero makes that arrow active, so it switches as soon as a side begins
        // to be pressed.
        drawLeftArrow(canvas, selectors[0].getPressedFraction() > 0 ? activeForegroundPaint : inactiveForegroundPaint);
        drawRightArrow(canvas, selectors[1].getPressedFraction() > 0 ? activeForegroundPaint : inactiveForegroundPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Integer halving: a width of 200 with an inset of 10 gives a left indicator from 10 to
        // 100 and a right one from 100 to 190, trimming only the outer edges; a width of 201
        // splits at 100.
        fullBounds.set(0, 0, viewWidth / 2, viewHeight);
        leftIndicatorBounds.set(inset, 0, viewWidth / 2, viewHeight);
        rightHalfBounds.set(viewWidth / 2, 0, viewWidth, viewHeight);
        rightIndicatorBounds.set(viewWidth / 2, 0, viewWidth - inset, viewHeight);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getActionMasked();

        // Moves are ignored, so a pointer stays bound to the side it went down on even if it
        // slides across the centre.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onPointerDown(event);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                return onPointerUp(event);

            case MotionEvent.ACTION_MOVE:
            default:
                return false;
        }
    }

    /**
     * Takes effect at the next draw, since drawSelectorRect reads this field each time; no redraw
     * is requested here, nor in the two foreground setters.
     */
    public void setColorBackgroundPressed(int colorBackgroundPressed) {
        this.colorBackgroundPressed = colorBackgroundPressed;
    }

    public void setColorForegroundActive(int colorForegroundActive) {
        this.colorForegroundActive = colorForegroundActive;
        activeForegroundPaint.setColor(colorForegroundActive);
    }

    public void setColorForegroundInactive(int colorForegroundInactive) {
        this.colorForegroundInactive = colorForegroundInactive;
        inactiveForegroundPaint.setColor(colorForegroundInactive);
    }

    /**
     * Returning false for a touch outside the view leaves it unconsumed, and for an ACTION_DOWN
     * the framework then sends no further events of that gesture here. A second pointer on an
     * already held side overwrites the stored id, so only that later pointer's release clears the
     * side, and the listener hears true again.
     */
    protected boolean onPointerDown(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }

        int pointerId = event.getPointerId(pointerIndex);

        int touchedSide = getTouchedSide(event);
        if (touchedSide != -1) {
            selectors[touchedSide].setIndex(pointerId);
            selectors[touchedSide].setPressed(true);

            if (listener != null) {
                if (touchedSide == 0) {
                    listener.onLeftPressedChanged(true);
                } else {
                    listener.onRightPressedChanged(true);
                }
            }

            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Releases each selector whose stored id matches the lifting pointer; ACTION_CANCEL has no
     * single owner, so it releases every selector still holding an id other than -1, the value
     * meaning no pointer. Returns true only if some side was released, though the view is redrawn
     * either way.
     */
    protected boolean onPointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }

        int pointerId = event.getPointerId(pointerIndex);
        boolean result = false;

        for (int i = 0; i < selectors.length; i++) {
            if (pointerId == selectors[i].getIndex()
                    || (event.getActionMasked() == MotionEvent.ACTION_CANCEL && selectors[i].getIndex() != -1)) {
                selectors[i].setIndex(-1);
                selectors[i].setPressed(false);

                if (listener != null) {
                    if (i == 0) {
                        listener.onLeftPressedChanged(false);
                    } else {
                        listener.onRightPressedChanged(false);
                    }
                }

                result = true;
                //DON'T STOP THE LOOP
                //NEED TO GO THROUGH ALL SELECTORS
            }
        }

        invalidate();
        return result;
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read before the paints are built, because the paints take their colours
        // and widths from them; missing dimensions default to 0 px and colours to black.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PitchBendButton, 0, 0);
        try {
            arrowSize = typedArray.getDimensionPixelSize(8, 0);
            dividerStrokeWidth = typedArray.getDimensionPixelSize(9, 0);
            thumbSize = typedArray.getDimensionPixelSize(7, 0);
            inset = typedArray.getDimensionPixelSize(5, 0);
            colorNormal = typedArray.getColor(0, Color.BLACK);
            colorBackgroundPressed = typedArray.getColor(1, Color.BLACK);
            colorDivider = typedArray.getColor(4, Color.BLACK);
            colorForegroundInactive = typedArray.getColor(3, Color.BLACK);
            colorForegroundActive = typedArray.getColor(2, Color.BLACK);
            indicatorStrokeWidth = typedArray.getDimensionPixelSize(10, 0);
        } finally {
            typedArray.recycle();
        }

        //Paints
        rightPressedPaint = new Paint();
        rightPressedPaint.setColor(colorNormal);
        rightPressedPaint.setAntiAlias(true);

        leftPressedPaint = new Paint();
        leftPressedPaint.setColor(colorNormal);
        leftPressedPaint.setAntiAlias(true);

        basePaint = new Paint();
        basePaint.setColor(colorNormal);
        basePaint.setAntiAlias(true);

        dividerPaint = new Paint();
        dividerPaint.setColor(colorDivider);
        dividerPaint.setStrokeWidth(dividerStrokeWidth);

        inactiveForegroundPaint = new Paint();
        inactiveForegroundPaint.setColor(colorForegroundInactive);
        inactiveForegroundPaint.setStrokeWidth(indicatorStrokeWidth);

        activeForegroundPaint = new Paint();
        activeForegroundPaint.setColor(colorForegroundActive);
        activeForegroundPaint.setStrokeWidth(indicatorStrokeWidth);

        //Rects
        rightHalfBounds = new RectF();
        rightIndicatorBounds = new RectF();
        fullBounds = new RectF();
        leftIndicatorBounds = new RectF();

        argbEvaluator = new ArgbEvaluator();
        // Selectors come last and receive this view and their side position, which they pass back
        // to invalidateSelector.
        selectors = new PitchBendSelector[2];
        for (int i = 0; i < selectors.length; i++) {
            selectors[i] = new PitchBendSelector(this, i);
        }
    }

    /**
     * Uses the pointer that caused the event; points outside the view give -1, and the exact
     * centre goes left: with a width of 200, x = 100 gives 0 and x = 100.5 gives 1.
     */
    protected int getTouchedSide(MotionEvent event) {
        int index = event.getActionIndex();

        float x = event.getX(index);
        float y = event.getY(index);

        if (y > viewHeight || y < 0
                || x < 0 || x > viewWidth) {
            return -1;
        }
        if (x <= viewWidth / 2) {
            return 0;
        }
        return 1;
    }

    // Draws with the default paint when not pressed, otherwise tints the colors paint by the pressed fraction.
    private void drawSelectorRect(Canvas canvas, Selector selector, RectF rect, int colorFrom, int colorTo, Paint defaultPaint, Paint colorsPaint) {
        Paint finalPaint;

        float pressedFraction = selector.getPressedFraction();
        // Only a fraction of exactly 0 keeps the side's own paint; otherwise ArgbEvaluator blends
        // each channel, so 0.5 yields a colour midway between colorFrom and colorTo.
        if (Float.compare(pressedFraction, 0.0F) != 0) {
            finalPaint = colorsPaint;
            int currentColor = (int) argbEvaluator.evaluate(pressedFraction, colorFrom, colorTo);
            finalPaint.setColor(currentColor);
        } else {
            finalPaint = defaultPaint;
        }

        canvas.drawRect(rect, finalPaint);
    }

    protected float getBendX(Selector selector, int index) {
        // Multiplication comes before division: with a width of 200, index 0 gives 0 + 50 = 50 and
        // index 1 gives 100 + 50 = 150.
        return (index * viewWidth / 2) + (viewWidth / 4);
    }

    private void drawLeftArrow(Canvas canvas, Paint paint) {
        int arrowCenter = viewWidth / 4;
        ArrowDrawer.drawLeftArrow(canvas, arrowCenter, viewHeight / 2, arrowSize, paint);
    }

    private void drawRightArrow(Canvas canvas, Paint paint) {
        int arrowCenter = viewWidth * 3 / 4;
        ArrowDrawer.drawRightArrow(canvas, arrowCenter, viewHeight / 2, arrowSize, paint);
    }

    private void drawDividers(Canvas canvas) {
        int viewCenter = viewWidth / 2;
        canvas.drawLine(.5f, 0, .5f, viewHeight, dividerPaint);
        canvas.drawLine(viewCenter, 0, viewCenter, viewHeight, dividerPaint);
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, dividerPaint);
    }

    /**
     * With a width of 200, index 1 invalidates the band from 100 to 200 at full height.
     */
    protected void invalidateSelector(Selector selector, int index) {
        int x = (int) getBendX(selector, index);

        int left = x - (viewWidth / 4);
        int top = 0;
        int right = x + (viewWidth / 4);
        int bottom = viewHeight;

        invalidate(left, top, right, bottom);
    }

    public void setOnPitchBendButtonListener(PitchBendButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Receives true when a pointer presses a side and false on release or cancel; the same value
     * can arrive twice in a row.
     */
    public interface PitchBendButtonListener {

        void onLeftPressedChanged(boolean pressed);

        void onRightPressedChanged(boolean pressed);
    }

    /**
     * index is the side position 0 or 1, separate from the pointer id kept through setIndex and
     * getIndex; the private constructor limits creation to PitchBendButton.
     */
    public static class PitchBendSelector extends Selector {

        private PitchBendButton bendButton;
        private int index;

        private PitchBendSelector(PitchBendButton bendButton, int index) {
            this.bendButton = bendButton;
            this.index = index;
        }

        /**
         * Forwards a fraction change to invalidateSelector so only this side's half is redrawn.
         */
        @Override
        protected void onFractionChanged() {
            bendButton.invalidateSelector(this, index);
        }
    }
}
