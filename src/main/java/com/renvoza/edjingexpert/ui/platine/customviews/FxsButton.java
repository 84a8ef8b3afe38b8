/*
 * Two-pad control: onMeasure splits the measured area into an upper and a lower pad, each with a
 * square touch area, an icon slot and an icon rectangle. onDraw hands the header and each pad,
 * with its rectangles, to the draw helpers. onTouchEvent routes touches by action; findTouchedPad
 * hit-tests the two touch areas, and isInsideBounds checks the whole view.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvoza.core.ui.selector.Selector;

public class FxsButton extends View {

    ////////////////////////////////////////
    // Private attributes
    ////////////////////////////////////////

    private FxsHeader header;
    private FxsPad[] pads;

    /**
     * One entry per pad, index 0 upper and 1 lower, all filled in by onMeasure.
     */
    private Rect[] touchAreas;
    private RectF[] iconRects;
    private Rect[] slotRects;

    private Paint borderPaint;
    private Paint fillPaint;
    private Paint pressedPaint;
    private Paint tintPaint;

    private Paint labelPaint;
    private Paint activePaint;

    private int labelX, labelY;
    private int size,
                gap;
    private int radius,
                padX,
                padY;
    private int strokeWidth;
    private String label;

    private FxsButtonListener listener;

    /**
     * Whole view from 0,0 to the measured size; passed as the header area and used for the
     * inside-bounds test.
     */
    private Rect bounds;

    ////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////

    public FxsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The rectangles are allocated once here and reset in onMeasure, so measuring creates no
        // new objects.
        bounds = new Rect();
        touchAreas = new Rect[] { new Rect(), new Rect() };
        slotRects = new Rect[] { new Rect(), new Rect() };
        iconRects = new RectF[] { new RectF(), new RectF() };
    }

    ////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////

    private void drawPad(Canvas canvas, FxsPad pad, Rect touchArea, int radius, int padX, int padY, Paint fillPaint, Paint activePaint, Rect sliderRect, Paint tintPaint, int strokeWidth, int gap, RectF iconRect) {
        throw null;
    }

    private void drawHeader(Canvas canvas, FxsHeader header, Rect trackRect, Paint fillPaint, Paint borderPaint, int labelX, int labelY, Paint labelPaint, String label) {
        throw null;
    }

    protected boolean onPointerDown(MotionEvent event) {
        // Uses the pointer that caused this action, so it also serves ACTION_POINTER_DOWN for
        // secondary fingers; an index past the pointer count yields false.
        int index = event.getActionIndex();

        if (index >= event.getPointerCount()) {
            return false;
        }

        event.getPointerId(index);

        // find the pad under the pointer
        int padIndex = findTouchedPad(event);

        if (padIndex != -1) {

            FxsPad pad = pads[padIndex];
            throw null;
        }
        if (isInsideBounds(event)) {
            throw null;
        }

        return false;
    }

    protected boolean onPointerUp(MotionEvent event) {
        int index = event.getActionIndex();

        if (index < event.getPointerCount()) {
            event.getPointerId(index);
            throw null;
        }

        return false;
    }

    /**
     * This returns the index of the first pad whose touch area contains this action's pointer, or
     * -1.
     */
    protected int findTouchedPad(MotionEvent event) {
        int padIndex = -1;
        int pointerIndex = event.getActionIndex();

        int x = (int)event.getX(pointerIndex),
            y = (int)event.getY(pointerIndex);

        // Rect.contains excludes the right and bottom edges; pad 0 is checked first, so it wins if
        // both areas contain the point.
        for (int i = 0; i < 2; i++) {
            if (touchAreas[i].contains(x, y)) {
                padIndex = i;
                break;
            }
        }

        return padIndex;
    }

    protected boolean isInsideBounds(MotionEvent event) {
        int pointerIndex = event.getActionIndex();

        float x = event.getX(pointerIndex),
              y = event.getY(pointerIndex);

        // Edges are inclusive, unlike Rect.contains, and since bounds starts at the origin the
        // coordinates are compared against its width and height.
        if (y <= bounds.height() && y >= 0 &&
            x >= 0 && x <= bounds.width()) {

            return true;
        }

        return false;
    }

    ////////////////////////////////////////
    // Events
    ////////////////////////////////////////

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawHeader(canvas, header, bounds, fillPaint, borderPaint, labelX, labelY, labelPaint, label);

        for (int i = 0; i < 2; i++) {
            drawPad(canvas, pads[i], touchAreas[i], radius, padX, padY, pressedPaint, activePaint, slotRects[i], tintPaint, strokeWidth, gap, iconRects[i]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Pad centres sit at a quarter and three quarters of the height, for example 100 and 300
        // in a view 400 high.
        int targetCenters[] = new int[] {
                (int)(bounds.centerY() * 0.50f),
                (int)(bounds.centerY() * 1.50f) };

        // The icon slot is size wide and 1.4 times size tall; with size 40 the halves are 20 and
        // 28.
        int halfIconWidth = (int)(size * 0.5f);
        int halfIconHeight = (int)((size * 1.4f) * 0.5f);

        // The stroke is 8 percent of size but never under 1 pixel, for example 3 for size 40.
        strokeWidth = (int) Math.max(1, size * 0.08f);

        for (int i = 0; i < 2; i++) {
            // The touch area is a square of side 2 * radius around the pad centre; with radius 50
            // in a 200 by 400 view, the upper pad covers 50 to 150 in both directions.
            touchAreas[i].set(bounds.centerX() - radius,
                    targetCenters[i] - radius,
                    bounds.centerX() + radius,
                    targetCenters[i] + radius);

            slotRects[i].set(bounds.centerX() - halfIconWidth,
                    targetCenters[i] - halfIconHeight,
                    bounds.centerX() + halfIconWidth,
                    targetCenters[i] + halfIconHeight);

            // The icon rectangle is the lower half of its slot; for the upper slot 80,72 to
            // 120,128 it is 80,100 to 120,128.
            iconRects[i].set(slotRects[i].centerX() - (int)(slotRects[i].width() * 0.5f),
                    slotRects[i].centerY(),
                    slotRects[i].centerX() + (int)(slotRects[i].width() * 0.5f),
                    slotRects[i].centerY() + (int)(slotRects[i].height() * 0.5f));
        }


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the masked action so pointer-down and pointer-up of secondary fingers are
        // recognised. Cancel is handled like an up, and move and all other actions return false.
        final int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return onPointerUp(event);

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                return onPointerDown(event);

            case MotionEvent.ACTION_POINTER_UP:
                return onPointerUp(event);
        }
        return false;
    }

    ////////////////////////////////////////
    // Inner classes

    public class FxsPad extends Selector {
        protected void onFractionChanged() {
            throw new AbstractMethodError();
        }
    }

    public class FxsHeader extends Selector {
        protected void onFractionChanged() {
            throw new AbstractMethodError();
        }
    }


    public interface FxsButtonListener {
    }

    public void setOnFxsButtonListener(FxsButtonListener listener) {
        this.listener = listener;
    }

}
