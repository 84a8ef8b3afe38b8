/*
 * Draws a row of three or a 2x2 grid of rounded rectangles with text labels and lets touches check
 * them. onMeasure lays out squareRects, squareAt hit-tests touch points against them, and the
 * touch handlers set each Square's pressed and checked flags and keep selectedIndices in order.
 * onDraw paints checked squares with the active paints and the rest with the inactive ones.
 * SquareChangeListener receives the newest selected index, or a cleared notice when a finger goes
 * up and nothing remains checked. With multiSelect set, each tap replaces the selection and a
 * second tap on the same square clears it. Otherwise, several fingers can each hold a square and
 * dragging moves the selection. Only multiSelect mode saves and restores its current square.
 */
package com.renvoza.edjingexpert.ui.platine.customviews.FX;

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

import androidx.annotation.NonNull;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.BooleanSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * View allowing to choose between Squares.
 *
 */
public class SquaresView extends View {

    /*
     Colors
   */
    private static final int colorBlack = Color.parseColor("#000000");
    /**
     * With colorBlack, these are the fallbacks for the text and background color attributes read
     * in initAttributes.
     */
    private static final int colorWhite = Color.parseColor("#FFFFFF");
    private static final int colorDarkGrey = Color.parseColor("#3E3F43");
    private static final int colorOrange = Color.parseColor("#FD9C55");

    /**
     * One selector per visible square holding its pressed and checked flags; created only after
     * threeSquares has set squareCount.
     */
    private Square[] squares;

    /**
     * Starts at 4, so labels and squareRects always get four slots; initAttributes lowers it to 3
     * for threeSquares only after those arrays exist.
     */
    private int squareCount = 4;
    private boolean threeSquares;
    private boolean multiSelect;
    /**
     * Square last pressed or set, or -1 for none.
     */
    private int currentSquare = -1;
    private String[] labels = new String[squareCount];

    protected Paint activeBackgroundPaint;
    protected Paint inactiveBackgroundPaint;
    protected int inactiveBackgroundColor;
    protected Paint activeTextPaint;
    protected Paint inactiveTextPaint;
    protected int activeBackgroundColor;
    protected int activeTextColor;
    protected int inactiveTextColor;
    /**
     * First the text size attribute in pixels for the paints, then overwritten with the pixel
     * height of the glyph "A", which onDraw uses to center labels vertically.
     */
    protected int textSize;
    protected Typeface typeface;

    protected RectF[] squareRects;
    protected Rect bounds;

    protected int cornerRadius;
    protected int spacing;

    public SquaresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Returns defaultValue when the attribute is absent, so each label slot is never null.
     */
    protected static String getStringOrDefault(TypedArray attributes, int index, String defaultValue) {
        String res = attributes.getString(index);
        return (res != null) ? res : defaultValue;
    }

    /**
     * True if any visible square is still pressed; handleUp uses it to tell whether a release
     * leaves nothing held.
     */
    private boolean anySquarePressed() {
        for (int i = 0; i < squareCount; i++) {
            if (squares[i].isPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked squares in the order they were added; the last entry is what listeners receive.
     * touchedSquares is scratch space that handleMove refills on each move.
     */
    private List<Integer> selectedIndices;
    private List<Integer> touchedSquares;

    /**
     * Reports the newest selected index. With an empty list it reports nothing, so a cleared
     * selection is announced only from handleUp.
     */
    private void notifyListener() {
        if (this.listener != null && selectedIndices.size() > 0) {
            listener.onSquareChanged(selectedIndices.get(selectedIndices.size() - 1));
        }
    }

    /**
     * In multiSelect mode, every selected square is unchecked first, and the touched square is
     * checked only if it is not currentSquare, so tapping the current square again leaves nothing
     * selected. Otherwise, the touched square is checked and appended if new, and the other
     * checked squares stay held. A touch outside every square is still consumed.
     */
    protected boolean handleDown(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        if (actionIndex >= event.getPointerCount()) {
            return false;
        }

        // Each square records the id of the pointer that pressed it.
        final int pointerId = event.getPointerId(actionIndex);
        final int squareIndex = squareAt(event, event.getActionIndex());
        if (squareIndex != -1) {
            if (multiSelect) {
                for (Integer j : selectedIndices) {
                    squares[j].setPressed(false);
                    squares[j].setChecked(false);
                }
                selectedIndices.clear();

                if (squareIndex != currentSquare) {
                    selectedIndices.add(squareIndex);

                    currentSquare = squareIndex;
                    squares[squareIndex].setIndex(pointerId);
                    squares[currentSquare].setPressed(true);
                    squares[currentSquare].setChecked(true);
                }
            } else {
                currentSquare = squareIndex;
                squares[squareIndex].setIndex(pointerId);
                squares[squareIndex].setPressed(true);
                squares[squareIndex].setChecked(true);
                if (selectedIndices.indexOf(squareIndex) == -1) {
                    selectedIndices.add(squareIndex);
                }
            }
            notifyListener();
            invalidate();
        }
        return true;
    }

    /**
     * Reached only when multiSelect is off. It rebuilds the selection from where every pointer is
     * now: each square under a pointer is checked and appended if new, then every selected square
     * with no pointer over it is unchecked and removed. For example, a finger sliding from square
     * 0 onto square 1 turns [0] into [0, 1], reporting 1, and then into [1], reporting 1 again.
     */
    protected boolean handleMove(MotionEvent event) {
        boolean handled = false;
        final int count = event.getPointerCount();
        touchedSquares.clear();

        for (int i = 0; i < count; i++) {
            final int pointerId = event.getPointerId(i);
            final int squareIndex = squareAt(event, i);
            if (squareIndex != -1) {
                if (selectedIndices.indexOf(squareIndex) == -1) {
                    selectedIndices.add(squareIndex);
                    notifyListener();
                }

                currentSquare = squareIndex;
                squares[currentSquare].setIndex(pointerId);
                squares[currentSquare].setPressed(true);
                squares[currentSquare].setChecked(true);

                touchedSquares.add(currentSquare);
            }
            // Set for every pointer, so any move with at least one pointer counts as handled, even
            // outside the squares.
            handled = true;
        }
        for (int i = 0; i < selectedIndices.size(); i++) {
            int currentSquareIndex = selectedIndices.get(i);
            if (!touchedSquares.contains(currentSquareIndex)) {
                squares[currentSquareIndex].setPressed(false);
                squares[currentSquareIndex].setChecked(false);
                // The Integer cast makes remove match by value rather than by position.
                selectedIndices.remove((Integer) currentSquareIndex);
                // The next entry moved into slot i, so it is looked at next.
                i--;
                notifyListener();
            }
        }
        invalidate();
        return handled;
    }

    /**
     * Checked in order: a cancel outside multiSelect drops the whole selection; a release over a
     * pressed square outside multiSelect unchecks only that square; otherwise, if nothing is
     * pressed, currentSquare is unchecked and the list cleared. A finger lifted outside every
     * square while other squares stay pressed changes nothing.
     */
    protected boolean handleUp(MotionEvent event) {
        if (event.getActionIndex() >= event.getPointerCount()) {
            return false;
        }

        final int activeSquareIndex = squareAt(event, event.getActionIndex());
        if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && !multiSelect) {
            for (Integer j : selectedIndices) {
                squares[j].setPressed(false);
                squares[j].setChecked(false);
            }
            selectedIndices.clear();
        } else if (activeSquareIndex != -1 && squares[activeSquareIndex].isPressed() && !multiSelect) {
            squares[activeSquareIndex].setPressed(false);
            squares[activeSquareIndex].setChecked(false);
            selectedIndices.remove((Integer) activeSquareIndex);
        } else if (currentSquare != -1 && !anySquarePressed()) {
            squares[currentSquare].setPressed(false);
            squares[currentSquare].setChecked(false);
            selectedIndices.clear();
            if (multiSelect) {
                currentSquare = -1;
            }
        }

        // Each up or cancel gives one report: the newest selected index, or onSelectionCleared
        // when none is left.
        if (listener != null) {
            if (selectedIndices.size() > 0) {
                notifyListener();
            } else {
                listener.onSelectionCleared();
            }
        }


        invalidate();
        return true;
    }


    /**
     * Styleable entries are read by index. The paints are built from the colors just read, and the
     * squares array is sized only after threeSquares has been applied to squareCount.
     */
    protected void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                com.renvoza.edjingexpert.R.styleable.SquaresView,
                0, 0);

        labels = new String[squareCount];
        try {
            threeSquares = attributes.getBoolean(6, false);
            multiSelect = attributes.getBoolean(7, false);
            // Defaults to 24 px when the attribute is absent.
            textSize = attributes.getDimensionPixelSize(13, 24);
            activeTextColor = attributes.getColor(11, colorBlack);
            inactiveTextColor = attributes.getColor(11, colorWhite);
            activeBackgroundColor = attributes.getColor(8, colorOrange);
            inactiveBackgroundColor = attributes.getColor(9, colorDarkGrey);
            spacing = attributes.getDimensionPixelSize(10, 10);
            cornerRadius = attributes.getDimensionPixelSize(5, 8);

            labels[0] = getStringOrDefault(attributes, 0, "A");
            labels[1] = getStringOrDefault(attributes, 1, "B");
            labels[2] = getStringOrDefault(attributes, 2, "C");
            labels[3] = getStringOrDefault(attributes, 3, "D");

            // A named font is loaded from the assets' fonts folder; without one, the path stored
            // in the app's default-font string resource is used.
            String fontName = attributes.getString(4);
            if (fontName != null) {
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/" + fontName);
            } else {
                String defaultFont = context.getString(R.string.renvoza_default_font_full_path);
                typeface = Typeface.createFromAsset(getContext().getAssets(),
                        defaultFont);
            }
        } finally {
            attributes.recycle();
        }

        bounds = new Rect();

        squareRects = new RectF[squareCount];
        for (int i = 0; i < squareCount; ++i) {
            squareRects[i] = new RectF();
        }

        activeBackgroundPaint = new Paint();
        activeBackgroundPaint.setColor(activeBackgroundColor);
        activeBackgroundPaint.setAntiAlias(true);

        inactiveBackgroundPaint = new Paint();
        inactiveBackgroundPaint.setColor(inactiveBackgroundColor);
        inactiveBackgroundPaint.setAntiAlias(true);

        activeTextPaint = new Paint();
        activeTextPaint.setColor(activeTextColor);
        activeTextPaint.setTextAlign(Paint.Align.CENTER);
        activeTextPaint.setTextSize(textSize);
        activeTextPaint.setAntiAlias(true);

        inactiveTextPaint = new Paint();
        inactiveTextPaint.setColor(inactiveTextColor);
        inactiveTextPaint.setTextAlign(Paint.Align.CENTER);
        inactiveTextPaint.setTextSize(textSize);
        inactiveTextPaint.setAntiAlias(true);

        // The typeface is applied only on tablets or below Lollipop; elsewhere both text paints
        // keep their default typeface.
        if (typeface != null &&
                ((context.getResources().getBoolean(R.bool.isTablet) || Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT))) {
            activeTextPaint.setTypeface(typeface);
            inactiveTextPaint.setTypeface(typeface);
        }

        Rect tmp = new Rect();
        // Measured after the typeface is set, so the height matches the glyphs that onDraw will
        // draw.
        activeTextPaint.getTextBounds("A", 0, 1, tmp);
        textSize = tmp.bottom - tmp.top;

        // From here on, squareCount bounds the loops in onDraw and anySquarePressed, and the
        // fourth label and rectangle are left unused.
        if (threeSquares) {
            squareCount = 3;
        }
        squares = new Square[squareCount];
        for (int i = 0; i < squareCount; i++) {
            squares[i] = new Square(this);
        }

        selectedIndices = new ArrayList<>();
        touchedSquares = new ArrayList<>();
    }

    /**
     * Returns the first rectangle whose edges, inclusive, contain the pointer, or -1 when none
     * does or the pointer index is out of range. The fourth rectangle is skipped in threeSquares
     * mode because onMeasure never lays it out.
     */
    protected int squareAt(MotionEvent event, int pointerIndex) {
        int index = -1;
        if (pointerIndex < event.getPointerCount()) {
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);

            if (y <= squareRects[0].bottom && y >= squareRects[0].top
                    && squareRects[0].right >= x && squareRects[0].left <= x) {
                index = 0;
            } else if (y <= squareRects[1].bottom && y >= squareRects[1].top
                    && squareRects[1].right >= x && squareRects[1].left <= x) {
                index = 1;
            } else if (y <= squareRects[2].bottom && y >= squareRects[2].top
                    && squareRects[2].right >= x && squareRects[2].left <= x) {
                index = 2;
            } else if (!threeSquares && y <= squareRects[3].bottom && y >= squareRects[3].top
                    && squareRects[3].right >= x && squareRects[3].left <= x) {
                index = 3;
            }
        }
        return index;
    }

    /**
     * Unchecks currentSquare, empties the list and redraws, without calling the listener.
     */
    public void clearSelection() {
        if (currentSquare != -1) {
            squares[currentSquare].setPressed(false);
            squares[currentSquare].setChecked(false);
            currentSquare = -1;
        }
        selectedIndices.clear();
        invalidate();
    }

    /**
     * The inactive background color is kept. The new paint colors show at the next redraw, since
     * no redraw is requested here.
     */
    public void setColors(int activeTextColor, int inactiveTextColor, int activeBackgroundColor) {
        this.activeTextColor = activeTextColor;
        this.activeTextPaint.setColor(activeTextColor);
        this.inactiveTextColor = inactiveTextColor;
        this.inactiveTextPaint.setColor(inactiveTextColor);
        this.activeBackgroundColor = activeBackgroundColor;
        this.activeBackgroundPaint.setColor(activeBackgroundColor);
    }

    /**
     * Makes squareIndex the only selection; the index must lie within squares. If it already
     * equals currentSquare nothing happens, and the listener is not called even when shouldNotify
     * is true.
     */
    public void setSelectedSquare(int squareIndex, boolean shouldNotify) {
        if (squareIndex != currentSquare) {
            for (Integer j : selectedIndices) {
                squares[j].setPressed(false);
                squares[j].setChecked(false);
            }
            currentSquare = squareIndex;
            squares[squareIndex].setPressed(true);
            squares[currentSquare].setChecked(true);

            selectedIndices.clear();
            selectedIndices.add(currentSquare);

            if (shouldNotify) {
                notifyListener();
            }
            invalidate();
        }
    }

    /**
     * The label baseline is centerY plus half the glyph height of "A". For example, centerY 50
     * with a 20 px glyph puts the baseline at 60, which centers a capital letter.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw squares
        for (int i = 0; i < squareCount; i++) {
            if (squares[i].isChecked()) {
                canvas.drawRoundRect(squareRects[i], cornerRadius, cornerRadius, activeBackgroundPaint);
                canvas.drawText(labels[i], squareRects[i].centerX(), squareRects[i].centerY() + textSize / 2, activeTextPaint);
            } else {
                canvas.drawRoundRect(squareRects[i], cornerRadius, cornerRadius, inactiveBackgroundPaint);
                canvas.drawText(labels[i], squareRects[i].centerX(), squareRects[i].centerY() + textSize / 2, inactiveTextPaint);
            }
        }
    }

    /**
     * In grid mode, spacing insets all four edges and also separates the cells. For example,
     * 210x110 with spacing 10 gives bounds 190x90, squareHeight 90/2 - 5 = 40 and squareWidth (190
     * - 10)/2 = 90, so the cells are [10,10,100,50], [110,10,200,50], [10,60,100,100] and
     * [110,60,200,100].
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();

        if (!threeSquares) {
            bounds.set(spacing, spacing, width - spacing, height - spacing);

            int squareHeight = Math.min(bounds.width(), bounds.height()) / 2 - spacing / 2;
            int squareWidth = (bounds.width() - spacing) / 2;

            // Compute squares
            squareRects[0].set(
                    bounds.left,
                    bounds.top,
                    bounds.left + squareWidth,
                    bounds.top + squareHeight
            );

            squareRects[1].set(
                    squareRects[0].right + spacing,
                    bounds.top,
                    squareRects[0].right + spacing + squareWidth,
                    bounds.top + squareHeight
            );

            squareRects[2].set(
                    bounds.left,
                    squareRects[0].bottom + spacing,
                    bounds.left + squareWidth,
                    squareRects[0].bottom + spacing + squareHeight
            );

            squareRects[3].set(
                    squareRects[0].right + spacing,
                    squareRects[0].bottom + spacing,
                    squareRects[0].right + spacing + squareWidth,
                    squareRects[0].bottom + spacing + squareHeight
            );
        } else {
            // The row has no outer margin, and the last square stretches to the right edge. For
            // example, width 300 with spacing 12 gives squareWidth 100 - 8 = 92, so the cells span
            // 0–92, 104–196 and 208–300.
            bounds.set(0, 0, width, height);

            int squareWidth = width / 3 - spacing * 2 / 3;

            // Compute squares
            squareRects[0].set(
                    bounds.left,
                    bounds.top,
                    bounds.left + squareWidth,
                    bounds.bottom
            );

            squareRects[1].set(
                    squareRects[0].right + spacing,
                    bounds.top,
                    squareRects[0].right + spacing + squareWidth,
                    bounds.bottom
            );

            squareRects[2].set(
                    squareRects[1].right + spacing,
                    bounds.top,
                    bounds.right,
                    bounds.bottom
            );
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle is replaced by EMPTY_STATE. In multiSelect mode the saved
        // current square gets its checked flag back and is added to selectedIndices.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(Keys.SAVED_INSTANCE));

            // Only the checked flag is restored, not pressed, so the first release in handleUp
            // finds nothing pressed.
            if (multiSelect) {
                currentSquare = bundle.getInt(Keys.SAVED_SQUARE);
                if (currentSquare != -1) {
                    squares[currentSquare].setChecked(true);
                    selectedIndices.add(currentSquare);
                }
            }
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    /**
     * Only multiSelect mode stores currentSquare; otherwise just the parent state is kept.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable(Keys.SAVED_INSTANCE, superState);
        if (multiSelect) {
            bundle.putInt(Keys.SAVED_SQUARE, currentSquare);
        }

        return bundle;
    }

    /**
     * Down and pointer-down go to handleDown, and up, pointer-up and cancel go to handleUp. Moves
     * are refused when multiSelect is set, and any other action returns false.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                return handleDown(event);

            case MotionEvent.ACTION_MOVE:
                return !multiSelect && handleMove(event);

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                return handleUp(event);
        }
        return false;
    }

    /**
     * Called by each Square from onFractionChanged; empty here, so subclasses can react to a
     * square's change.
     */
    protected void onSquareSelected(Square s) {
    }

    public void setOnSquareChangedListener(SquareChangeListener listener) {
        this.listener = listener;
    }

    private interface Keys {
        String SAVED_INSTANCE = "Bundle.Keys.SAVED_INSTANCE";
        String SAVED_SQUARE = "Bundle.Keys.SAVED_SQUARE";
    }

    private SquareChangeListener listener;

    /**
     * onSquareChanged receives the newest selected index; onSelectionCleared comes only from
     * handleUp, when no square remains selected.
     */
    public interface SquareChangeListener {
        void onSelectionCleared();

        void onSquareChanged(int squareIndex);
    }

    /**
     * BooleanSelector that forwards its onFractionChanged callback to the owning view's
     * onSquareSelected.
     */
    public class Square extends BooleanSelector {
        private SquaresView squaresView;

        public Square(SquaresView view) {
            squaresView = view;
        }

        @Override
        protected void onFractionChanged() {
            squaresView.onSquareSelected(this);
        }
    }

}
