/*
 * Draws a three-zone loop control and turns taps on it into loop changes: the left 40% toggles
 * activation, the middle 30% steps the loop length down and the right 30% steps it up.
 * readAttributes builds the paints, rectangles, selectors and starting index from XML attributes.
 * onMeasure turns the measured size into zone rectangles, and onDraw paints them with grid lines,
 * the label and two arrows. onTouchEvent sends down events to handleDown, which changes state,
 * notifies the LoopButtonListener and invalidates, and sends up or cancel events to handleUp,
 * which clears pressed state. Each selector holds the id of the pointer pressing it, or -1, so a
 * lift is matched to the press it ends.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.BooleanSelector;
import com.renvoza.core.ui.selector.Selector;

public class LoopButton extends View {
    /**
     * Tracks the toggle zone's pressed and checked state and the id of the pointer holding it; its
     * private constructor means only LoopButton creates it, once in readAttributes.
     */
    public static class ActivationSelector extends BooleanSelector {
        protected LoopButton loopButton;

        @Override
        protected void onFractionChanged() {
            // Redraws only the toggle strip, 0 to 40% of the width, through invalidateSelector.
            loopButton.invalidateSelector(this);
        }

        private ActivationSelector(@NonNull LoopButton loopButton) {
            this.loopButton = loopButton;
        }
    }

    /**
     * arrowIndex is the arrow's position (0 = decrement, 1 = increment) and chooses which strip is
     * redrawn.
     */
    public static class ArrowSelector extends BooleanSelector {
        protected LoopButton loopButton;
        private int arrowIndex;

        @Override
        protected void onFractionChanged() {
            // With width 200 and arrowIndex 1, this dirties x 140 to 200 through
            // invalidateSelectorAt.
            loopButton.invalidateSelectorAt(this, this.arrowIndex);
        }

        private ArrowSelector(@NonNull LoopButton loopButton, int arrowIndex) {
            this.loopButton = loopButton;
            this.arrowIndex = arrowIndex;
        }
    }

    /**
     * Callbacks receive the loopValues entry at the new labelIndex, not the label text; they fire
     * from handleDown, never from setLoopValue.
     */
    public interface LoopButtonListener {
        void onLoopIncreased(int loopValue);

        void onLoopDecreased(int loopValue);

        void onActivationChanged(boolean isActivated, int loopValue);
    }

    /**
     * Entry i pairs with loopValues[i], so both arrays must keep the same length.
     */
    private static final String[] loopLabels = new String[]{"1/64", "1/32", "1/16", "1/8", "1/4",
            "1/2", "1", "2", "4", "8", "16", "32", "64", "128"};

    /**
     * Consecutive codes 1 to 14, one per label, passed to the listener and matched by
     * setLoopValue.
     */
    @NonNull
    protected static final int[] loopValues = new int[]{0b1, 0b10, 0b11, 0b100, 0b101, 0b110, 0b111, 0b1000,
            0b1001, 0b1010, 0b1011, 0b1100, 0b1101, 0b1110};

    private ActivationSelector activationSelector;
    protected int arrowSize;
    protected int arrowStrokeWidth;
    protected Paint[] arrowPaints;
    /**
     * Index 0 is the decrement arrow and 1 the increment arrow, matching arrowPaints and the
     * return values of getTouchedArea.
     */
    private ArrowSelector[] buttonSelectors;
    private LoopButtonListener listener;

    protected Paint borderPaint;
    protected Paint backgroundPaint;
    protected Paint pressedPaint;
    protected Paint gridPaint;
    /**
     * Position in loopLabels and loopValues; decrementIndex and incrementIndex keep it between 0
     * and the last entry.
     */
    private int labelIndex;

    /**
     * Text drawn before the loop label; it is inactiveLabel while the toggle is checked and
     * activeLabel while it isn't.
     */
    private String currentLabel;
    protected String defaultLoopValue;
    protected int innerPadding;
    protected int insetWidth;
    protected int colorBackground;
    protected int colorBackgroundPressed;
    protected int colorBorder;
    protected int colorForeground;
    protected int colorForegroundUnactivated;
    protected int colorGrid;
    protected int gridStrokeWidth;
    /**
     * Filled in onMeasure; activeRect and rightInsetRect are shrunk by insetWidth at the outer
     * left and right edges.
     */
    protected RectF activeRect;
    protected RectF middleRect;
    protected RectF rightRect;
    protected RectF rightInsetRect;
    protected RectF fullLeftRect;
    protected String activeLabel;
    protected String inactiveLabel;
    protected String fontPath;
    protected Typeface typeface;
    protected Paint textPaint;
    /**
     * Height of the bounds of inactiveLabel, used to place the text baseline so the label sits
     * vertically centred.
     */
    protected int textHeight;
    protected int textSize;
    /**
     * Both stay 0 until onMeasure runs, so zone tests and invalidation before then collapse to
     * zero width.
     */
    protected int viewWidth;
    protected int viewHeight;

    /**
     * readAttributes must run here, because it creates every paint, rectangle and selector that
     * onMeasure, onDraw and the setters use.
     */
    public LoopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    /**
     * Fills rect with the pressed paint when highlight is set, otherwise with the background
     * paint, then draws border over it only if drawBorder is true and a border paint was passed.
     */
    private void drawSegment(Canvas canvas, boolean highlight, boolean drawBorder, RectF rect, Paint background, Paint pressed, Paint border) {
        canvas.drawRect(rect, highlight?pressed:background);
        if (drawBorder && border != null)
            canvas.drawRect(rect, border);
    }

    private void drawLabels(Canvas canvas) {
        // The baseline is (viewHeight + textHeight) / 2 in integer maths, so height 40 and
        // textHeight 14 give 27; the arrows sit at their zone centres, (0.4 + 0.7) / 2 = 0.55 and
        // (0.7 + 1.0) / 2 = 0.85 of the width.
        canvas.drawText(currentLabel + " " + loopLabels[labelIndex], viewWidth * 0.2f, (viewHeight + textHeight )/2, textPaint);
        ArrowDrawer.drawLeftArrow(canvas, viewWidth * 0.55f, viewHeight / 2, arrowSize, arrowPaints[0]);
        ArrowDrawer.drawRightArrow(canvas, viewWidth * 0.85f, viewHeight / 2, arrowSize, arrowPaints[1]);
    }

    private void drawGridLines(Canvas canvas) {
        // The two lines mark the zone boundaries at 40% and 70% of the width.
        canvas.drawLine(viewWidth * 0.4f - 0.5f, 0, viewWidth * 0.4f - 0.5f, viewHeight, gridPaint);
        canvas.drawLine(viewWidth * 0.7f - 0.5f, 0, viewWidth * 0.7f - 0.5f, viewHeight, gridPaint);
    }

    /**
     * Steps one entry down and stays at 0, so a decrement at index 0 reports loop value 1 again.
     */
    public void decrementIndex() {
        labelIndex--;
        if (labelIndex < 0)
            labelIndex = 0;
    }

    /**
     * Ignores the selector and returns the centre of the toggle zone, which invalidateSelector
     * uses as the middle of its dirty area.
     */
    protected float getLabelX(Selector selector) {
        return viewWidth * 0.2f;
    }

    protected float getSelectorX(Selector selector, int arrowIndex) {
        // With width 200 this gives x = 110 for the decrement arrow and x = 170 for the increment
        // arrow.
        return viewWidth * (0.55f + 0.3f * arrowIndex);
    }

    /**
     * Called for the first finger and for every extra finger down; returns true only when the
     * touch lands inside one of the three zones.
     */
    protected boolean handleDown(MotionEvent event) {
        int pointerId, pointerIndexEvent;
        pointerIndexEvent = event.getActionIndex();
        // Guards against an action index with no matching pointer before the pointer id is read.
        if (pointerIndexEvent >= event.getPointerCount())
            return false;
        pointerId = event.getPointerId(pointerIndexEvent);

        // Each press in the toggle zone flips the checked state, swaps label and text colour to
        // match, and reports the new state with the current loop value, then returns before the
        // arrow logic runs.
        if (isInToggleArea(event)) {
            activationSelector.setIndex(pointerId);
            activationSelector.setPressed(true);
            activationSelector.setChecked(!activationSelector.isChecked());

            if (activationSelector.isChecked()) {
                textPaint.setColor(colorForeground);
                currentLabel = inactiveLabel;
            } else {
                textPaint.setColor(colorForegroundUnactivated);
                currentLabel = activeLabel;
            }

            if(listener!=null) {
                listener.onActivationChanged(activationSelector.isChecked(), loopValues[labelIndex]);
            }

            invalidate();
            return true;
        } else {
            // Colours the pressed arrow with colorForeground; handleUp restores
            // colorForegroundUnactivated.
            if(isInDecrementArea(event)) {
                buttonSelectors[0].setPressed(true);
                arrowPaints[0].setColor(colorForeground);
            } else if( isInIncrementArea(event)) {
                buttonSelectors[1].setPressed(true);
                arrowPaints[1].setColor(colorForeground);
            }
        }

        // Gives 0 or 1 in the same cases as the two area tests above, because toggle-zone touches
        // have already returned; a point exactly at 70% counts as decrement in both.
        final int editedSelector = getTouchedArea(event);
        if (editedSelector != -1) {
            buttonSelectors[editedSelector].setIndex(pointerId);
            buttonSelectors[editedSelector].setPressed(true);

            // labelIndex moves only inside this listener check, so without a listener a tap
            // highlights the arrow but keeps the loop length. For example, decrementing from index
            // 9 moves to 8 and reports loopValues[8].
            if (listener != null && buttonSelectors[editedSelector].isPressed()) {
                if (editedSelector == 0) {
                    decrementIndex();
                    listener.onLoopDecreased(loopValues[labelIndex]);
                } else {
                    incrementIndex();
                    listener.onLoopIncreased(loopValues[labelIndex]);
                }
            }
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * A lift releases only the selectors held by that pointer id, while a cancel releases every
     * selector that still holds any pointer.
     */
    protected boolean handleUp(MotionEvent event) {
        int pointerIndex;
        pointerIndex = event.getActionIndex();

        if (pointerIndex >= event.getPointerCount())
            return false;

        // From here pointerIndex holds the pointer id, the same value that handleDown stored with
        // setIndex.
        pointerIndex = event.getPointerId(pointerIndex);
        boolean handled = false;
        boolean cancel = event.getActionMasked() == MotionEvent.ACTION_CANCEL;

        if (pointerIndex == activationSelector.getIndex()
                || (cancel && activationSelector.getIndex() != -1)) {
            // Only the pressed state is cleared; the checked state set on the press stays.
            activationSelector.setIndex(-1);
            activationSelector.setPressed(false);
            handled = true;
        }

        for (int i = 0; i < 2; i++) {
            if (pointerIndex == buttonSelectors[i].getIndex()
                    || (cancel && buttonSelectors[i].getIndex() != -1)) {
                buttonSelectors[i].setIndex(-1);
                buttonSelectors[i].setPressed(false);
                arrowPaints[i].setColor(colorForegroundUnactivated);
                handled = true;
            }
        }
        // Invalidates the whole view even when nothing was released.
        invalidate();
        return handled;
    }

    /**
     * Steps one entry up and stays at the last label, 128.
     */
    public void incrementIndex() {
        labelIndex++;
        if (labelIndex >= loopLabels.length)
            labelIndex = loopLabels.length - 1;
    }
    
    /**
     * Reads the styled attributes by raw index and falls back to 0 for sizes, 3 for the arrow
     * stroke and opaque black for colours. It then builds every paint, rectangle and selector the
     * view draws with.
     */
    protected void readAttributes(Context context, AttributeSet attrs) {
        final Resources.Theme theme = context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.LoopButton, 0, 0);
        // The finally block recycles the TypedArray even when a lookup throws.
        try {
            fontPath = a.getString(9);
            // A font attribute is read as a file name under the assets fonts folder; without one,
            // the full asset path comes from a string resource.
            if(fontPath!=null) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" +fontPath);
            } else {
                String defaultFontFullPath = context.getString(R.string.renvoza_default_font_full_path);
                typeface = Typeface.createFromAsset(getContext().getAssets(), defaultFontFullPath);
            }

            textSize = a.getDimensionPixelSize(13, 0);

            arrowSize = a.getDimensionPixelSize(12, 0);
            gridStrokeWidth = a.getDimensionPixelSize(14, 0);
            innerPadding = a.getDimensionPixelSize(11, 0);
            insetWidth = a.getDimensionPixelSize(8, 0);

            colorBackground = a.getColor(1, 0xFF000000);
            colorBackgroundPressed = a.getColor(2, 0xFF000000);
            colorBorder = a.getColor(0, 0xFF000000);
            colorForegroundUnactivated = a.getColor(4, 0xFF000000);
            colorGrid = a.getColor(7, 0xFF000000);
            colorForeground = a.getColor(3, 0xFF000000);

            arrowStrokeWidth = a.getDimensionPixelSize(15, 3);

            defaultLoopValue = a.getString(10);
            if(defaultLoopValue==null) {
                defaultLoopValue = "4";
            }

            inactiveLabel = context.getString(R.string.platine_inactive_loop);
            activeLabel = context.getString(R.string.platine_active_loop);

        } finally {
            a.recycle();
        }


        backgroundPaint = new Paint();
        backgroundPaint.setColor(colorBackground);
        backgroundPaint.setAntiAlias(true);
        pressedPaint = new Paint();
        pressedPaint.setColor(colorBackgroundPressed);
        pressedPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setColor(colorBorder);
        borderPaint.setAntiAlias(true);
        gridPaint = new Paint();
        gridPaint.setColor(colorGrid);
        gridPaint.setStrokeWidth(gridStrokeWidth);
        textPaint = new Paint();
        textPaint.setColor(colorForegroundUnactivated);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        // The custom typeface is applied only on tablets or on releases older than Lollipop;
        // elsewhere the default typeface stays.
        if(context.getResources().getBoolean(R.bool.isTablet) || Build.VERSION_CODES.LOLLIPOP > android.os.Build.VERSION.SDK_INT) {
            textPaint.setTypeface(typeface);
        }
        textPaint.setAntiAlias(true);

        arrowPaints = new Paint[2];
        arrowPaints[0] = new Paint();
        arrowPaints[1] = new Paint();
        arrowPaints[0].setColor(colorForegroundUnactivated);
        arrowPaints[0].setStrokeWidth(arrowStrokeWidth);
        arrowPaints[1].setColor(colorForegroundUnactivated);
        arrowPaints[1].setStrokeWidth(arrowStrokeWidth);
        fullLeftRect = new RectF();
        activeRect = new RectF();
        middleRect = new RectF();
        rightRect = new RectF();
        rightInsetRect = new RectF();
        Rect bounds = new Rect();
        // Text is measured after setTextSize and the typeface choice, since both change the
        // bounds.
        textPaint.getTextBounds(inactiveLabel, 0, inactiveLabel.length(), bounds);
        textHeight = bounds.bottom - bounds.top;

        buttonSelectors = new ArrowSelector[2];
        for (int i = 0; i < buttonSelectors.length; i++) {
            buttonSelectors[i] = new ArrowSelector(this,i);
        }

        activationSelector = new ActivationSelector(this);

        // Index 9 of loopLabels is "8"
        labelIndex = 9;
        // Starts with the unchecked label, which matches the unactivated text colour set above.
        currentLabel = activeLabel;
    }

    /**
     * Full height, x from 0 to 40% of the width with both ends included, tested at the pointer of
     * the current action rather than the first pointer.
     */
    protected boolean isInToggleArea(MotionEvent event) {
        final int pointerIndexEvent = event.getActionIndex();
        final float x = event.getX(pointerIndexEvent);
        final float y = event.getY(pointerIndexEvent);
        return y <= viewHeight && y >= 0 && x >= 0 && x <= viewWidth * 0.4f;
    }

    /**
     * Spans 40% to 70%; a point exactly at 40% also passes isInToggleArea, which handleDown tests
     * first.
     */
    protected boolean isInDecrementArea(MotionEvent event) {
        final int pointerIndexEvent = event.getActionIndex();
        final float x = event.getX(pointerIndexEvent);
        final float y = event.getY(pointerIndexEvent);
        return y <= viewHeight && y >= 0 && x >= viewWidth * 0.4f && x <= viewWidth * 0.7f;
    }

    protected boolean isInIncrementArea(MotionEvent event) {
        final int pointerIndexEvent = event.getActionIndex();
        final float x = event.getX(pointerIndexEvent);
        final float y = event.getY(pointerIndexEvent);
        return y <= viewHeight && y >= 0 && x >= viewWidth * 0.7f && x <= viewWidth;
    }

    // Returns 0 for the decrement arrow, 1 for the increment arrow, -1 outside both
    protected int getTouchedArea(MotionEvent event) {
        final int pointerIndexEvent = event.getActionIndex();
        final float x = event.getX(pointerIndexEvent);
        final float y = event.getY(pointerIndexEvent);
        if (y <= viewHeight && y >= 0 && x >= viewWidth * 0.4f &&  x <= viewWidth) {
            return x > viewWidth * 0.7f ? 1 : 0;
        }
        return -1;
    }

    /**
     * With width 200 the dirty area is x 0 to 80, the toggle zone, which holds both the label text
     * and the toggle segment.
     */
    protected void invalidateSelector(Selector selector) {
        float x = getLabelX(selector);
        int r = (int) (viewWidth * 0.2f);
        int lx = (int) x;
        invalidate(lx - r, 0, lx + r, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Segments are drawn first, then grid lines and labels on top; the toggle border appears
        // only while the toggle is pressed, and the arrow segments never get one.
        super.onDraw(canvas);
        drawSegment(canvas, activationSelector.isChecked(), activationSelector.isPressed(), activeRect, backgroundPaint, pressedPaint, borderPaint);
        drawSegment(canvas, buttonSelectors[0].isPressed(), false, middleRect, backgroundPaint, pressedPaint, null);
        drawSegment(canvas,buttonSelectors[1].isPressed(),false,rightInsetRect,backgroundPaint,pressedPaint,null);
        drawGridLines(canvas);
        drawLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every rectangle is rebuilt on each measure pass, so the zones follow size changes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Toggle area takes the left 40%, the two arrows split the rest at 70%
        fullLeftRect.set(0, 0, (int) (viewWidth * 0.4f), viewHeight);
        activeRect.set(insetWidth,0,(int) (viewWidth * 0.4f), viewHeight);
        middleRect.set((int) (viewWidth * 0.4f), 0, (int) (viewWidth * 0.7f), viewHeight);
        rightRect.set((int) (viewWidth * 0.7f), 0, viewWidth, viewHeight);
        rightInsetRect.set((int) (viewWidth * 0.7f), 0, viewWidth - insetWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int actionMasked = event.getActionMasked();
        // Move events fall through to false, and so does a first-finger down outside all zones, so
        // the rest of that gesture is not delivered to this view.
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return handleDown(event);
            case MotionEvent.ACTION_POINTER_UP:
                return handleUp(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return handleUp(event);
        }
        return false;
    }

    /**
     * A half-width of 0.15 of the view width around an arrow centre covers exactly that arrow's
     * zone.
     */
    protected void invalidateSelectorAt(Selector selector, int index) {
        float x = getSelectorX(selector, index);
        int r = (int) (viewWidth * 0.15f);
        int lx = (int) x;
        invalidate(lx - r, 0, lx + r, viewHeight);
    }

    /**
     * Selects the index whose loopValues entry equals loopValue; an unknown value leaves
     * labelIndex unchanged. Label and colour are updated as on a toggle press, but the listener is
     * not called and pressed state is left alone.
     */
    public void setLoopValue(int loopValue, boolean isActivated) {
        for (int i = 0; i < loopValues.length; i++) {
            if(loopValues[i]==loopValue)
                labelIndex = i;
        }

        activationSelector.setChecked(isActivated);
        if (activationSelector.isChecked()) {
            textPaint.setColor(colorForeground);
            currentLabel = inactiveLabel;
        } else {
            textPaint.setColor(colorForegroundUnactivated);
            currentLabel = activeLabel;
        }
        // Only the toggle strip is redrawn, because it holds the label that shows the new value.
        invalidateSelector(activationSelector);
    }

    public void setColorBackgroundPressed(int colorBackgroundPressed) {
        this.colorBackgroundPressed = colorBackgroundPressed;
        pressedPaint.setColor(colorBackgroundPressed);
    }

    /**
     * Only stored; the colour takes effect the next time handleDown or setLoopValue applies it to
     * a paint.
     */
    public void setColorForeground(int colorForeground) {
        this.colorForeground = colorForeground;
    }

    /**
     * Resets the text colour to the unactivated colour even while the toggle is checked.
     */
    public void setColorForegroundUnactivated(int colorForegroundUnactivated) {
        this.colorForegroundUnactivated = colorForegroundUnactivated;
        textPaint.setColor(colorForegroundUnactivated);
        arrowPaints[0].setColor(this.colorForegroundUnactivated);
        arrowPaints[1].setColor(this.colorForegroundUnactivated);
    }


    public void setOnLoopButtonListener(LoopButtonListener listener) {
        this.listener = listener;
    }
}
