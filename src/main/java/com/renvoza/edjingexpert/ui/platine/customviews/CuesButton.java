/*
 * Draws a five-column cue strip and turns multi-touch input into hot-cue actions: the left column
 * is a main "clear" cue and the four columns to its right are pads. onMeasure splits the measured
 * width into the column rectangles that onDraw fills, while hit tests and invalidation work from
 * fractions of the same width. Each pointer is bound to the cue it landed on by storing its
 * pointer id in that cue's selector, so onPointerUp can release the right cue. While the main cue
 * is checked, pressing a set pad clears it, and the main cue unchecks once no pad is left set; pad
 * changes are reported through OnCuesButtonListener.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.BooleanSelector;

public class CuesButton extends View {
    /**
     * Tint for pad 0's icon; the next three constants tint pads 1, 2 and 3 in that order, as
     * onDraw passes them.
     */
    private static final int colorGreen = Color.parseColor("#1ED570");
    private static final int colorYellow = Color.parseColor("#FFC600");
    private static final int colorRed = Color.parseColor("#EA3637");
    private static final int colorBlue = Color.parseColor("#00D2FF");

    /**
     * Selector state for one pad; its fraction hook repaints only that pad's column.
     */
    public static class PadCue extends BooleanSelector {
        private PadCue(CuesButton cuesButton, int padIndex) {
            this.cuesButton = cuesButton;
            this.padIndex = padIndex;
        }

        @Override
        protected void onFractionChanged() {
            // Redraws only the column this pad covers rather than the whole view.
            cuesButton.invalidatePadCue(this, padIndex);
        }

        protected CuesButton cuesButton;
        private int padIndex;
    }

    /**
     * Selector state for the main cue; its fraction hook repaints only the first column.
     */
    public static class MainCue extends BooleanSelector {
        private MainCue(CuesButton cuesButton) {
            this.cuesButton = cuesButton;
        }

        @Override
        protected void onFractionChanged() {
            cuesButton.invalidateMainCue(this);
        }

        protected CuesButton cuesButton;
    }

    /**
     * Callbacks fired from touch handling: a press on an unset pad outside clear mode gives
     * onPadPressed, a press on a set pad gives onPadToggled(index, true) and its release
     * onPadToggled(index, false), and a press on a set pad in clear mode gives onPadReleased.
     */
    public interface OnCuesButtonListener {
        void onPadPressed(int index);

        void onPadReleased(int index);

        void onPadToggled(int index, boolean active);
    }

    public CuesButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    /**
     * Fills the cue column with the checked or normal paint, then layers the pressed paint on top
     * so a held cue shows both its state and the press.
     */
    private void drawCueRect(Canvas canvas, boolean isChecked,
                             RectF rectCue,
                             boolean isPressed, Paint paintIn, Paint paintPressed, Paint paintChecked) {
        canvas.drawRect(rectCue, isChecked ? paintChecked : paintIn);
        if (isPressed) {
            canvas.drawRect(rectCue, paintPressed);
        }
    }

    Drawable drawableUnset;
    Drawable drawableSet;

    /**
     * Centers both icons on the given point at their intrinsic size; halving is integer, so a 25
     * px wide icon gets 12 px on each side and ends up 24 px wide.
     */
    private void drawCueIcon(Canvas canvas,
                             boolean isPadChecked, boolean isMainChecked, float centerX, float centerY, int colorUnset, int colorSet) {

        drawableUnset.setBounds((int) centerX - drawableUnset.getIntrinsicWidth() / 2, (int) centerY - drawableUnset.getIntrinsicHeight() / 2,
                (int) centerX + drawableUnset.getIntrinsicWidth() / 2, (int) centerY + drawableUnset.getIntrinsicHeight() / 2);
        drawableSet.setBounds((int) centerX - drawableSet.getIntrinsicWidth() / 2, (int) centerY - drawableSet.getIntrinsicHeight() / 2,
                (int) centerX + drawableSet.getIntrinsicWidth() / 2, (int) centerY + drawableSet.getIntrinsicHeight() / 2);

        // Three cases: nothing set and clear mode off shows the unset icon in the pad's own color;
        // clear mode on with this pad unset shows the unset icon in colorUnset; a set pad shows
        // the set icon in its color whatever the main cue state.
        if(isPadChecked == false && isMainChecked == false)
        {
            drawableUnset.setColorFilter(colorSet, PorterDuff.Mode.SRC_ATOP);
            drawableUnset.draw(canvas);
        }
        else
        {
            if(isPadChecked == false)
            {
                drawableUnset.setColorFilter(colorUnset, PorterDuff.Mode.SRC_ATOP);
                drawableUnset.draw(canvas);
            }
            else
            {
                drawableSet.setColorFilter(colorSet, PorterDuff.Mode.SRC_ATOP);
                drawableSet.draw(canvas);
            }
        }
    }

    /**
     * Draws the four dividers between the five columns, shortened by lineInset at top and bottom;
     * width * i / 5 is integer math, so for width 502 the first line lands at x = 100.
     */
    private void drawGrid(Canvas canvas) {
        for (int i = 1; i < 5; i++) {
            canvas.drawLine(
                    width * i / 5, lineInset,
                    width * i / 5, height - lineInset,
                    paintLine);
        }
    }

    /**
     * Label color follows the state: active while clear mode is on, colorForeground while at least
     * one pad is set, and the default color otherwise.
     */
    private void drawLabel(Canvas canvas) {
        if (mainCue.isChecked()) {
            paintText.setColor(colorForegroundActive);
        } else {
            if (isAnyPadActive()) {
                paintText.setColor(colorForeground);
            } else {
                paintText.setColor(colorForegroundDefault);
            }
        }
        // paintText is center-aligned, so x = width / 10 is the middle of the first column; the
        // baseline at (height + textHeight) / 2 centers the glyphs vertically, e.g. height 100 and
        // textHeight 20 put the baseline at 60 and the text roughly between 40 and 60.
        canvas.drawText(label, width / 10, (height + textHeight) / 2, paintText);
    }

    private boolean isAnyPadActive() {
        boolean isAnyPadActive = false;
        for (CuesButton.PadCue padCue : padCues) {
            if (padCue.isChecked()) {
                isAnyPadActive = true;
                break;
            }
        }
        return isAnyPadActive;
    }

    /**
     * Pad 0 sits at 0.3 * width, the middle of the 0.2 to 0.4 band, and each later pad moves 0.2 *
     * width to the right.
     */
    protected float padCueCenterX(PadCue padCue, int padIndex) {
        return width * (0.2f * padIndex + 0.3f);
    }

    protected float mainCueCenterX(MainCue mainCue) {
        return width * 0.1f;
    }

    /**
     * Binds the pointer that went down to a cue and applies the pad rules; returns true when a cue
     * was hit, and false on ACTION_DOWN means the view receives no further events from that
     * gesture.
     */
    protected boolean onPointerDown(MotionEvent event) {
        int pointerIndex = event.getActionIndex();

        // Skips an event whose action index has no pointer in it.
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }

        int pointerId = event.getPointerId(pointerIndex);

        // The main cue takes presses only while some pad is set; otherwise a first-column touch
        // reaches getPadIndexAt, which returns -1 for it except exactly at x = 0.2 * width.
        if (isMainCueHit(event)
                && isAnyPadActive()) {
            mainCue.setIndex(pointerId);
            mainCue.setPressed(true);

            invalidate();
            return true;
        }

        int padIndex = getPadIndexAt(event);

        if (padIndex != -1) {
            padCues[padIndex].setIndex(pointerId);
            padCues[padIndex].setPressed(true);

            // A set pad outside clear mode reports a toggle-on; in clear mode it is reported
            // released and unchecked, and clear mode ends once the last set pad is cleared.
            if (padCues[padIndex].isChecked()) {
                if (!mainCue.isChecked()) {
                    if (listener != null) {
                        listener.onPadToggled(padIndex, true);
                    }
                } else {
                    if (listener != null) {
                        listener.onPadReleased(padIndex);
                    }
                    padCues[padIndex].setChecked(false);
                    if (!isAnyPadActive()) {
                        mainCue.setChecked(false);
                    }
                }
            } else {
                // An unset pad is set only outside clear mode; in clear mode the press just shows
                // as pressed, with no callback.
                if (!mainCue.isChecked()) {
                    if (listener != null) {
                        listener.onPadPressed(padIndex);
                    }
                    padCues[padIndex].setChecked(true);
                }
            }

            invalidate();
            return true;
        }

        return false;
    }

    /**
     * Releases whichever cue holds the lifted pointer's id and returns whether any cue was
     * released; an index of -1 marks a cue as free.
     */
    protected boolean onPointerUp(MotionEvent event) {
        int pointerIndex = event.getActionIndex();

        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }

        int pointerId = event.getPointerId(pointerIndex);

        boolean touchValid = false;

        // The main cue toggles on release rather than press, so sliding off the first column
        // before lifting leaves clear mode unchanged; this release test does not require a set
        // pad.
        if (pointerId == mainCue.getIndex()) {
            touchValid = true;
            mainCue.setIndex(-1);
            mainCue.setPressed(false);
            // toggle main cue if up is done inside the button
            if (event.getActionMasked() != MotionEvent.ACTION_CANCEL && isMainCueHit(event)) {
                mainCue.setChecked(!mainCue.isChecked());
            }
        } else {
            // A set pad reports onPadToggled(i, false) here, pairing the toggle-on sent when it
            // was pressed.
            for (int i = 0; i < 4; i++) {
                if (pointerId == padCues[i].getIndex()) {
                    touchValid = true;
                    padCues[i].setIndex(-1);
                    padCues[i].setPressed(false);

                    if (listener != null) {
                        if (padCues[i].isChecked()) {
                            listener.onPadToggled(i, false);
                        }
                    }
                }
            }
        }

        // A cancel ends every held pointer, not only the one at the action index.
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (mainCue.isPressed()) {
                touchValid = true;
                mainCue.setIndex(-1);
                mainCue.setPressed(false);
            }
            for (int i = 0; i < 4; i++) {
                if (padCues[i].isPressed()) {
                    touchValid = true;
                    padCues[i].setIndex(-1);
                    padCues[i].setPressed(false);
                    if (listener != null && padCues[i].isChecked()) {
                        listener.onPadToggled(i, false);
                    }
                }
            }
        }

        // Redraws even when no cue matched the pointer.
        invalidate();

        return touchValid;
    }

    /**
     * Reads the styled attributes and builds every paint, rectangle and selector the other methods
     * use, so it has to run before any measure, draw or touch; the constructor calls it.
     */
    protected void initAttributes(Context context, AttributeSet attrs) {
        Resources.Theme theme = context.getTheme();

        TypedArray a = theme.obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.CuesButton, 0, 0);

        // Dimensions default to 0 and colors to black when the layout leaves them out; the
        // TypedArray is recycled in finally even if a read throws.
        try {
            cueRadius = a.getDimensionPixelSize(12, 0);
            textSize = a.getDimensionPixelSize(13, 0);
            strokeWidth = a.getDimensionPixelSize(14, 0);
            lineInset = a.getDimensionPixelSize(11, 0);
            rectInset = a.getDimensionPixelSize(9, 0);

            colorMain = a.getColor(1, Color.BLACK);
            colorBackgroundPressed = a.getColor(2, Color.BLACK);
            colorForegroundDefault = a.getColor(5, Color.BLACK);
            colorForeground = a.getColor(3, Color.BLACK);
            colorLine = a.getColor(6, Color.BLACK);
            colorForegroundActive = a.getColor(4, Color.BLACK);
            colorUnset = a.getColor(0, Color.BLACK);

            borderWidth = a.getDimensionPixelSize(15, 3);
        } finally {
            a.recycle();
        }

        paintMain = new Paint();
        paintMain.setColor(colorMain);
        paintMain.setAntiAlias(true);

        paintUnset = new Paint();
        paintUnset.setColor(colorUnset);
        paintUnset.setAntiAlias(true);

        paintBackgroundPressed = new Paint();
        paintBackgroundPressed.setColor(colorBackgroundPressed);
        paintBackgroundPressed.setAntiAlias(true);

        paintLine = new Paint();
        paintLine.setColor(colorLine);
        paintLine.setStrokeWidth(strokeWidth);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(colorForegroundDefault);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(textSize);

        // A typeface from the assets is loaded only when fontName is set and the device is a
        // tablet or runs below Lollipop; otherwise paintText keeps the default typeface.
        if (fontName != null
                && (context.getResources().getBoolean(R.bool.isTablet)
                || Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
            paintText.setTypeface(typeface);
        }

        rectMaster = new RectF();
        rectMainCue = new RectF();
        rectPad0 = new RectF();
        rectPad1 = new RectF();
        rectPad2 = new RectF();
        rectSpare = new RectF();
        rectPad3 = new RectF();

        argbEvaluator = new ArgbEvaluator();

        // Measures the label once with paintText's final size and typeface, so the textHeight used
        // by drawLabel matches what is drawn.
        Rect textBounds = new Rect();
        label = context.getString(R.string.platine_clear);
        paintText.getTextBounds(label, 0, label.length(), textBounds);
        textHeight = textBounds.bottom - textBounds.top;
        labelWidth = Math.abs(textBounds.width());

        // Four pads are created to match the fixed loops of 4 in the touch and draw code.
        mainCue = new MainCue(this);
        padCues = new PadCue[4];
        for (int i = 0; i < 4; i++) {
            padCues[i] = new PadCue(this, i);
        }

        // mutate() gives each drawable its own state, so the color filters set per pad in
        // drawCueIcon do not tint other uses of the same resource.
        drawableSet = getResources().getDrawable(R.drawable.pro_hotcue_set_white).mutate();
        drawableUnset = getResources().getDrawable(R.drawable.pro_hotcue_unset).mutate();
    }


    /**
     * Tests the pointer at the action index against the first column, edges included, over the
     * full height.
     */
    protected boolean isMainCueHit(MotionEvent event) {
        int pointerIndex = event.getActionIndex();

        float eventX = event.getX(pointerIndex);
        float eventY = event.getY(pointerIndex);

        if (eventY >= 0.f && eventY <= height && eventX >= 0.f && eventX <= width * 0.2f) {
            return true;
        } else {
            return false;
        }
    }

    protected int getPadIndexAt(MotionEvent event) {
        int pointerIndex = event.getActionIndex();

        float eventX = event.getX(pointerIndex);
        float eventY = event.getY(pointerIndex);

        // Maps x across the last four columns to a pad index; for width 500, x = 250 gives 4 * 150
        // / 400 = 1.5, truncated to pad 1.
        if (eventY >= 0.f && eventY <= height && eventX >= width * 0.2f && eventX <= width) {
            int padIndex = (int) ((4.f * (eventX - 0.2f * width)) / (0.8f * width));

            // a touch on the right edge would otherwise give index 4
            return Math.min(padIndex, 3);
        } else {
            return -1;
        }
    }

    /**
     * Invalidates a band 0.2 * width wide centered on the pad, which is its column; before
     * measuring, width is 0 and the band is empty.
     */
    protected void invalidatePadCue(PadCue padCue, int padIndex) {
        int padCueCenterX = (int) padCueCenterX(padCue, padIndex);
        int padCueRadius = (int) (width * 0.1f);

        invalidate(padCueCenterX - padCueRadius, 0,
                padCueCenterX + padCueRadius, height);
    }

    protected void invalidateMainCue(MainCue mainCue) {
        int mainCueCenterX = (int) mainCueCenterX(mainCue);
        int mainCueRadius = (int) (width * 0.1f);

        invalidate(mainCueCenterX - mainCueRadius, 0,
                mainCueCenterX + mainCueRadius, height);
    }

    /**
     * Sets a pad's checked state from outside without firing any listener callback; padIndex must
     * be 0 to 3.
     */
    public void setPadState(boolean active, int padIndex) {
        padCues[padIndex].setChecked(active);
    }

    /**
     * Pads are filled with isChecked false, so a set pad shows only through its icon, while the
     * main cue switches to paintUnset when checked.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCueRect(canvas, mainCue.isChecked(), rectMainCue,
                mainCue.isPressed(), paintMain, paintBackgroundPressed, paintUnset);

        drawCueRect(canvas, false, rectPad0, padCues[0].isPressed(), paintMain, paintBackgroundPressed, paintUnset);
        drawCueRect(canvas, false, rectPad1, padCues[1].isPressed(), paintMain, paintBackgroundPressed, paintUnset);
        drawCueRect(canvas, false, rectPad2, padCues[2].isPressed(), paintMain, paintBackgroundPressed, paintUnset);
        drawCueRect(canvas, false, rectPad3, padCues[3].isPressed(), paintMain, paintBackgroundPressed, paintUnset);

        drawGrid(canvas);
        drawLabel(canvas);

        // Passed as colorUnset, so in clear mode every unset pad's icon is tinted black.
        int colorForegroundUnset = Color.BLACK;

        drawCueIcon(canvas, padCues[0].isChecked(), mainCue.isChecked(), rectPad0.centerX(), rectPad0.centerY(), colorForegroundUnset, colorGreen);
        drawCueIcon(canvas, padCues[1].isChecked(), mainCue.isChecked(), rectPad1.centerX(), rectPad1.centerY(), colorForegroundUnset, colorYellow);
        drawCueIcon(canvas, padCues[2].isChecked(), mainCue.isChecked(), rectPad2.centerX(), rectPad2.centerY(), colorForegroundUnset, colorRed);
        drawCueIcon(canvas, padCues[3].isChecked(), mainCue.isChecked(), rectPad3.centerX(), rectPad3.centerY(), colorForegroundUnset, colorBlue);
    }

    /**
     * Recomputes the five columns from the measured size; integer division puts the borders for
     * width 503 at 100, 201, 301 and 402, and the main cue's left edge and pad 3's right edge are
     * pulled in by rectInset.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        rectMaster.set(0, 0, width / 5, height);
        rectMainCue.set(rectInset, 0, width / 5, height);
        rectPad0.set(width * 1 / 5, 0, width * 2 / 5, height);
        rectPad1.set(width * 2 / 5, 0, width * 3 / 5, height);
        rectPad2.set(width * 3 / 5, 0, width * 4 / 5, height);
        rectSpare.set(width * 4 / 5, 0, width * 5 / 5, height);
        rectPad3.set(width * 4 / 5, 0, width * 5 / 5 - rectInset, height);
    }

    protected int rectInset;
    protected int strokeWidth;
    protected int borderWidth;
    protected int lineInset;

    protected Paint paintMain;
    protected Paint paintUnset;
    protected Paint paintBackgroundPressed;
    protected Paint paintLine;
    protected Paint paintText;

    private ArgbEvaluator argbEvaluator;

    protected int textSize;
    protected int colorUnset;
    protected int colorMain;
    protected int colorBackgroundPressed;
    protected int colorForegroundDefault;
    protected int colorForeground;
    protected int colorLine;
    protected int colorForegroundActive;

    protected int textHeight;
    protected int labelWidth;

    protected RectF rectMaster;
    protected RectF rectMainCue;
    protected RectF rectPad0;
    protected RectF rectPad1;
    protected RectF rectPad2;
    protected RectF rectSpare;
    protected RectF rectPad3;

    protected int cueRadius;

    protected String label;
    protected String fontName;

    /**
     * Measured size from onMeasure; hit tests, invalidation and drawing all scale from these.
     */
    protected int width;
    protected int height;

    /**
     * Each cue's selector index holds the id of the pointer pressing it, or -1 once released.
     */
    private MainCue mainCue;
    private PadCue[] padCues;

    private OnCuesButtonListener listener;

    /**
     * Downs, including extra fingers, go to onPointerDown; up, cancel and extra-finger-up go to
     * onPointerUp; moves and other actions are not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onPointerDown(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                return onPointerUp(event);
            default:
                return false;
        }
    }

    public void setColorBackgroundPressed(int colorBackgroundPressed) {
        this.colorBackgroundPressed = colorBackgroundPressed;
        paintBackgroundPressed.setColor(this.colorBackgroundPressed);
    }

    /**
     * drawLabel sets paintText's color on each draw, so this value shows only while a pad is set
     * and clear mode is off.
     */
    public void setColorForeground(int colorForeground) {
        this.colorForeground = colorForeground;
        paintText.setColor(this.colorForeground);
    }

    public void setOnCuesButtonListener(OnCuesButtonListener listener) {
        this.listener = listener;
    }
}
