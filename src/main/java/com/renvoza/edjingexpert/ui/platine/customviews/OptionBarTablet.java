/*
 * A custom ViewGroup draws a deck's two-option toggle bar: an upper and a lower half, each with an
 * icon drawable and an arrow child, split by a reset band whose height animates. Touches are
 * mapped to a half or to the band by y position. Releasing on the same half that the same pointer
 * pressed flips that option, rotates its arrow and notifies the selection listener with the deck.
 * Releasing inside the band, while effects are active, notifies the reset listener and collapses
 * the band. Band height changes re-run measure and layout so the icons and arrows move apart or
 * together.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.ui.selector.BooleanSelector;

public class OptionBarTablet extends ViewGroup {

    /**
     * Set once a move leaves both the touched half and the reset band; while set, the next up
     * event is not turned into a toggle or reset. Each down event clears it.
     */
    private boolean touchIgnored;

    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#201F24");
    private static final int DEFAULT_RESET_COLOR = Color.parseColor("#F39653");
    private static final int DEFAULT_SELECTED_COLOR = Color.parseColor("#F39653");
    private static final int DEFAULT_ICON_COLOR = Color.parseColor("#36353A");
    private static final int DEFAULT_LINE_COLOR = Color.parseColor("#303134");
    private static final int DEFAULT_HIGHLIGHT_COLOR = Color.parseColor("#fd9c55");

    /**
     * Full height of the reset band, read from the attributes with a default of 80 px. It bounds
     * the animations and is also the fixed half-height of the reset touch area.
     */
    private int maxResetHeight;
    /**
     * Passed unchanged to both listeners so one handler can serve several bars.
     */
    private int deck;

    private Drawable topDrawable;
    private Drawable bottomDrawable;

    private ImageView topArrow;
    private ImageView bottomArrow;

    /**
     * Index 0 is the upper half and index 1 the lower half; touch, draw and colour code all use
     * this numbering.
     */
    private OptionToggle[] options;
    private OptionToggle resetOption;

    private Paint backgroundPaint;
    private Paint linePaint;
    private Paint resetPaint;
    private Paint textPaint;

    private Paint highlightPaint;

    private Rect textBounds;

    /**
     * Index 0 drives the upper arrow and index 1 the lower arrow, so arrowAnimators[option]
     * rotates the arrow of that option.
     */
    private ObjectAnimator[] arrowAnimators;
    private ObjectAnimator resetAnimator;

    private int activeOptionColor;
    private int optionColor;
    private int iconColor;

    /**
     * Animated between 0 and maxResetHeight by resetAnimator through setCurrentResetHeight.
     * Measure, layout, hit testing and drawing all read it.
     */
    private int currentResetHeight;
    private int width;
    private int height;

    /**
     * Half index (0 or 1) hit by the latest down event, or -1 when the down missed both halves.
     */
    private int touchedOption = -1;
    /**
     * Only the count above zero matters: it enables the reset band for touches and shows the label
     * instead of the divider line.
     */
    private int numberActiveEffects;

    private OnResetClickListener resetListener;
    private OnOptionSelectionChangedListener optionSelectionListener;

    private String label;

    public OptionBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Called when the bar is disabled. It unchecks both options, greys icons and arrows with
     * iconColor and puts both arrows back to 0 degrees. It touches the arrow children, so it only
     * works after onFinishInflate has assigned them.
     */
    private void resetState() {
        options[0].setChecked(false);
        options[1].setChecked(false);

        topDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        bottomDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        topArrow.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        bottomArrow.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        setRotationArrowEQ(0);
        setRotationArrowFX(0);

        invalidate();
    }

    /**
     * Used on enable: a checked option gets activeOptionColor and an unchecked one optionColor.
     * The arrows keep their current filter.
     */
    private void updateColors() {
        topDrawable.setColorFilter(
                options[0].isChecked() ? activeOptionColor : optionColor,
                PorterDuff.Mode.SRC_ATOP);
        bottomDrawable.setColorFilter(
                options[1].isChecked() ? activeOptionColor : optionColor,
                PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    /**
     * Builds every paint, drawable, toggle and animator from the XML attributes. Almost every
     * field is only created inside the attrs != null branch.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        setWillNotDraw(false);

        if (attrs != null) {
            Resources resources = getResources();
            TypedArray a = context.obtainStyledAttributes(attrs,
                    com.renvoza.edjingexpert.R.styleable.OptionBarTablet);

            int backgroundColor;
            int lineColor;
            int highlightColor;
            int drawableTop;
            int drawableBottom;
            int textSize;
            int resetTextColor;

            try {
                // Values are read by styleable index. The try/finally makes sure the TypedArray is
                // recycled even when a read throws.
                deck = a.getInt(2, 0);
                backgroundColor = a.getColor(0, DEFAULT_BACKGROUND_COLOR);
                lineColor = a.getColor(1, DEFAULT_LINE_COLOR);
                highlightColor = a.getColor(12, DEFAULT_HIGHLIGHT_COLOR);
                iconColor = a.getColor(4, DEFAULT_ICON_COLOR);
                activeOptionColor = a.getColor(6, Color.BLACK);
                optionColor = a.getColor(5, DEFAULT_SELECTED_COLOR);
                drawableTop = a.getResourceId(9, 0);
                drawableBottom = a.getResourceId(8, 0);
                label = a.getString(13);
                maxResetHeight = a.getDimensionPixelOffset(11, 80);
                textSize = a.getDimensionPixelOffset(14, 12);
                resetTextColor = a.getColor(10, DEFAULT_RESET_COLOR);
            } finally {
                a.recycle();
            }

            // Drawables
            topDrawable =
                    resources
                            .getDrawable(drawableTop)
                            .getConstantState()
                            .newDrawable()
                            .mutate();
            // Taking a new drawable from the constant state and calling mutate gives this view its
            // own copy. Without that, the colour filters set here would also tint other users of
            // the same resource.
            bottomDrawable =
                    resources
                            .getDrawable(drawableBottom)
                            .getConstantState()
                            .newDrawable()
                            .mutate();

            // Applying colors
            topDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            bottomDrawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            // Options
            options = new OptionToggle[2];
            // The two halves and the reset band share the same pointer-tracking toggle type. For
            // resetOption only the pressed flag and pointer id are used.
            options[0] = new OptionToggle();
            options[1] = new OptionToggle();
            resetOption = new OptionToggle();

            // backgrounds
            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(2f);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor);

            highlightPaint = new Paint();
            highlightPaint.setColor(highlightColor);

            // text
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(textSize);
            // The font file name is taken from a string resource and loaded from the assets folder
            // "fonts/".
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/" + getResources().getString(R.string.renvoza_default_font));
            if (customFont != null) {
                textPaint.setTypeface(customFont);
            }

            // text bounds
            textBounds = new Rect();

            // reset button
            resetPaint = new Paint();
            resetPaint.setColor(resetTextColor);

            currentResetHeight = 0;
            numberActiveEffects = 0;

            // Arrows animators
            arrowAnimators = new ObjectAnimator[2];
            // ObjectAnimator finds setRotationArrowFX, setRotationArrowEQ and
            // setCurrentResetHeight by their property names. Renaming those setters silently stops
            // the animations. The single 0 target is only a placeholder, because setIntValues is
            // called before each start.
            arrowAnimators[0] = ObjectAnimator.ofInt(this, "rotationArrowFX", 0);
            configureAnimator(arrowAnimators[0]);
            arrowAnimators[1] = ObjectAnimator.ofInt(this, "rotationArrowEQ", 0);
            configureAnimator(arrowAnimators[1]);

            resetAnimator = ObjectAnimator.ofInt(this, "currentResetHeight", 0);
            configureAnimator(resetAnimator);
        }
    }

    /**
     * Every animator here runs linearly over 150 ms.
     */
    private void configureAnimator(ObjectAnimator animator) {
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(150);
    }

    /**
     * Runs during a press. It previews the colour the option will have after toggling: a checked
     * option (filter true) turns optionColor and an unchecked one turns activeOptionColor.
     */
    private void setOptionHighlight(final int option, final boolean filter) {
        if (option == 0) {
            topDrawable.setColorFilter(filter ? optionColor : activeOptionColor, PorterDuff.Mode.SRC_ATOP);
            topArrow.setColorFilter(filter ? optionColor : activeOptionColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            bottomDrawable.setColorFilter(filter ? optionColor : activeOptionColor, PorterDuff.Mode.SRC_ATOP);
            bottomArrow.setColorFilter(filter ? optionColor : activeOptionColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Restores the resting colours for the given state. Active means activeOptionColor on both
     * icon and arrow; inactive means optionColor on the icon and iconColor on the arrow. Any
     * option other than 0 or 1 is ignored.
     */
    private void setOptionFilterState(final int option, final boolean state) {
        if (option == 0) {
            topDrawable.setColorFilter(state ? activeOptionColor : optionColor, PorterDuff.Mode.SRC_ATOP);
            topArrow.setColorFilter(state ? activeOptionColor : iconColor, PorterDuff.Mode.SRC_ATOP);
        } else if (option == 1) {
            bottomDrawable.setColorFilter(state ? activeOptionColor : optionColor, PorterDuff.Mode.SRC_ATOP);
            bottomArrow.setColorFilter(state ? activeOptionColor : iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Same colours as setOptionFilterState, but every value other than 0 means the lower half, and
     * it also requests a redraw.
     */
    private void refreshOptionFilter(int option, boolean state) {
        if (option == 0) {
            topDrawable.setColorFilter(state ? activeOptionColor : optionColor, PorterDuff.Mode.SRC_ATOP);
            topArrow.setColorFilter(state ? activeOptionColor : iconColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            bottomDrawable.setColorFilter(state ? activeOptionColor : optionColor, PorterDuff.Mode.SRC_ATOP);
            bottomArrow.setColorFilter(state ? activeOptionColor : iconColor, PorterDuff.Mode.SRC_ATOP);
        }
        invalidate();
    }

    /**
     * Always animates from maxResetHeight down to 0. A band caught mid-expansion first jumps to
     * full height and then shrinks.
     */
    public void collapseReset() {
        if (resetAnimator.isRunning()) {
            resetAnimator.cancel();
        }

        resetAnimator.setIntValues(maxResetHeight, 0);
        resetAnimator.start();
    }

    /**
     * Mirror of collapseReset: cancels any running animation, then always starts the growth from
     * 0.
     */
    public void expandReset() {
        if (resetAnimator.isRunning()) {
            resetAnimator.cancel();
        }

        resetAnimator.setIntValues(0, maxResetHeight);
        resetAnimator.start();
    }

    /**
     * ***********************************************************
     * 0) Touch events
     * ***********************************************************
     */

    protected boolean onOptionTouchDown(MotionEvent event) {
        // An action index past the pointer count means there is no pointer to read, so the event
        // is not handled.
        final int pointerIndex = event.getActionIndex();
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }

        final int id = event.getPointerId(pointerIndex);

        // Halves take priority over the reset band. The band is only tested on a miss, and only
        // while an effect is active.
        final int result = findOptionAt(event);
        touchedOption = result;

        if (result != -1) {
            options[result].setIndex(id);
            options[result].setPressed(true);
            setOptionHighlight(result, options[result].isChecked());
            invalidate();
            return true;
        } else if (numberActiveEffects > 0) {
            // The pointer id is stored so that a reset press can be tracked; the release path
            // checks the band again by position.
            if (findResetAt(event) != -1) {
                resetOption.setIndex(id);
                resetOption.setPressed(true);
                return true;
            }
        }

        return false;
    }

    /**
     * Cancels the press as soon as the pointer leaves the half it went down on, unless it is
     * inside the reset band. Returning to the band clears touchIgnored again.
     */
    protected void onTouchMoved(MotionEvent event) {
        final int index = findOptionAt(event);

        if (index == -1 || touchedOption != index) {
            if (findResetAt(event) == -1) {
                touchIgnored = true;
                if (touchedOption != -1) {
                    options[touchedOption].setPressed(false);
                    setOptionFilterState(touchedOption, options[touchedOption].isChecked());
                    invalidate();
                }
            } else {
                touchIgnored = false;
            }
        }
    }

    protected boolean onTouchReleased(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        if (pointerIndex >= event.getPointerCount()) {
            return false;
        }

        final int id = event.getPointerId(pointerIndex);

        final int index = findOptionAt(event);
        // A toggle needs the release to land on a half whose recorded pointer id matches the
        // lifting pointer. A pointer that went down elsewhere cannot flip an option by sliding
        // onto it.
        if (index != -1 && id == options[index].getIndex()) {
            options[index].setIndex(-1);
            options[index].setPressed(false);
            // The new state is the inverse of the old one. The arrow then animates from 0 to 180
            // when checked and from 180 to 0 when unchecked.
            boolean isChecked = !options[index].isChecked();
            options[index].setChecked(isChecked);

            if (isChecked) {
                arrowAnimators[index].setIntValues(0, 180);
            } else {
                arrowAnimators[index].setIntValues(180, 0);
            }
            arrowAnimators[index].start();

            refreshOptionFilter(index, isChecked);

            if (optionSelectionListener != null) {
                optionSelectionListener.onOptionSelected(deck, index, isChecked);
            }

            return true;
        } else if (numberActiveEffects > 0) {
            // A reset needs active effects and a release inside the band. It fires the listener,
            // collapses the band and relayouts so the icons move back.
            if ((findResetAt(event)) != -1) {
                resetOption.setIndex(id);
                resetOption.setPressed(false);

                if (resetListener != null) {
                    resetListener.onResetClick(deck);
                }

                collapseReset();
                requestLayout();
                invalidate();
                return true;
            }
        }

        return false;
    }

    public int getCurrentResetHeight() {
        return currentResetHeight;
    }

    /**
     * The gap between the halves grows by the whole currentResetHeight on each side of the centre
     * line. For example, height 200 and currentResetHeight 40 give the upper half y 0..60 and the
     * lower half y 140..200; with the band at 0 the line y 100 belongs to the upper half. Touches
     * with x outside 0..width return -1.
     */
    protected int findOptionAt(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int x = (int) event.getX(pointerIndex);
        final int y = (int) event.getY(pointerIndex);

        if (y >= 0 && y <= (height / 2) - currentResetHeight && x >= 0 && x <= width) {
            return 0;
        }

        if (y >= (height / 2) + currentResetHeight && y <= height && x >= 0 && x <= width) {
            return 1;
        }

        return -1;
    }

    /**
     * Always uses the full maxResetHeight, not the animated height, and exclusive bounds. With
     * height 200 and maxResetHeight 40, the band accepts 60 < y < 140 across the full width.
     */
    protected int findResetAt(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int x = (int) event.getX(pointerIndex);
        final int y = (int) event.getY(pointerIndex);

        if (y > (height / 2) - maxResetHeight && y < (height / 2) + maxResetHeight && x >= 0
                && x <= width) {
            return 0;
        }

        return -1;
    }

    /**
     * This is a programmatic change, so it does not call the listener. It also clears pressed and
     * resets both arrows to 0 degrees, not only the one for this option.
     */
    public void setOptionSelected(int option, boolean isSelected) {
        options[option].setIndex(-1);
        options[option].setPressed(false);
        options[option].setChecked(isSelected);

        topArrow.setRotation(0);
        bottomArrow.setRotation(0);
        refreshOptionFilter(option, isSelected);
    }

    /**
     * ***********************************************************
     * 1) View cycle
     * ***********************************************************
     */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // width and height are the values cached by onMeasure, so nothing is drawn correctly
        // before the first measure.
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int halfResetHeight = (currentResetHeight / 2);

        canvas.drawRect(0f, 0f, (float) width, (float) height, backgroundPaint);

        // The highlight is shown when checked and pressed differ. A pressed unchecked half
        // previews its checked look, and a pressed checked half previews its unchecked look. The
        // highlight ends half the band height above the centre line.
        if ((!options[0].isChecked() && options[0].isPressed())
                || (options[0].isChecked() && !options[0].isPressed())) {
            canvas.drawRect(0f, 0f, (float) (width), (float) ((height / 2) - currentResetHeight / 2), highlightPaint);
        }

        if ((!options[1].isChecked() && options[1].isPressed())
                || (options[1].isChecked() && !options[1].isPressed())) {
            canvas.drawRect(0f, (float) (currentResetHeight / 2 + halfHeight), (float) width, (float) height,
                    highlightPaint);
        }

        // Icon on top
        bottomDrawable.draw(canvas);
        topDrawable.draw(canvas);

        // The band is drawn centred on the middle line with the animated height, so at 0 it draws
        // nothing visible.
        canvas.drawRect(0, halfHeight - halfResetHeight, width, halfHeight + halfResetHeight, resetPaint);

        // The label stays visible while the band still has height after the effect count drops to
        // 0, so it disappears only when the collapse ends. Otherwise a divider line is drawn at
        // the centre. The baseline is shifted down by half the measured text height to centre the
        // text vertically.
        if (numberActiveEffects > 0 || (numberActiveEffects == 0 && currentResetHeight > 0)) {
            canvas.drawText(label, halfWidth, halfHeight + textBounds.height() / 2, textPaint);
        } else {
            canvas.drawLine(0, halfHeight, width, halfHeight, linePaint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must give this view two ImageView children, upper arrow first. The view
        // starts disabled, which also puts the options into their reset state.
        topArrow = (ImageView) getChildAt(0);
        bottomArrow = (ImageView) getChildAt(1);

        topArrow.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        bottomArrow.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        setEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both arrows are sized from the lower arrow's drawable. They are centred at x = width/6,
        // and vertically at the quarter points pushed outward by a quarter of the band height. For
        // example, height 200 and band 40 give centres at y 40 and 160.
        int arrowHeight = bottomArrow.getDrawable().getIntrinsicHeight();
        int arrowWidth = bottomArrow.getDrawable().getIntrinsicWidth();

        int halfWidth = width / 2;
        int quarterResetHeight = currentResetHeight / 4;
        int iconWidthDividedByTwo = (arrowWidth / 2);

        int top = (height / 4) - quarterResetHeight;
        int bottom = ((3 * height) / 4) + quarterResetHeight;

        int arrowLeft = (halfWidth / 3) - iconWidthDividedByTwo;

        topArrow.layout(
                arrowLeft,
                top - (arrowHeight / 2),
                arrowLeft + arrowWidth,
                top + (arrowHeight / 2));

        bottomArrow.layout(
                arrowLeft,
                bottom - (arrowHeight / 2),
                arrowLeft + arrowWidth,
                bottom + (arrowHeight / 2));
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Icon bounds are only set here, which is why setCurrentResetHeight requests a layout on
        // each animation frame.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int quarterResetHeight = currentResetHeight / 4;

        // Each icon is centred horizontally at its intrinsic size, at height/4 for the upper icon
        // and 3*height/4 for the lower icon, each moved outward by a quarter of the band height.
        int widthIconDividedByTwo = topDrawable.getIntrinsicWidth() / 2;
        int heightIconDividedByTwo = topDrawable.getIntrinsicHeight() / 2;
        int finalHeightIcon = (halfHeight / 2);
        topDrawable.setBounds(
                halfWidth - widthIconDividedByTwo,
                finalHeightIcon - heightIconDividedByTwo - quarterResetHeight,
                halfWidth + widthIconDividedByTwo,
                finalHeightIcon + heightIconDividedByTwo - quarterResetHeight);

        widthIconDividedByTwo = bottomDrawable.getIntrinsicWidth() / 2;
        heightIconDividedByTwo = bottomDrawable.getIntrinsicHeight() / 2;
        finalHeightIcon = ((halfHeight * 3) / 2);
        // The label's text bounds are measured after this call, for use when drawing; label must
        // be non-null at that point.
        bottomDrawable.setBounds(
                halfWidth - widthIconDividedByTwo,
                finalHeightIcon - heightIconDividedByTwo + quarterResetHeight,
                halfWidth + widthIconDividedByTwo,
                finalHeightIcon + heightIconDividedByTwo + quarterResetHeight);

        // text bounds
        textPaint.getTextBounds(label, 0, label.length(), textBounds);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        final int action = event.getActionMasked();

        // While disabled, every event is consumed and ignored. The method always returns true, so
        // touches never reach views behind the bar.
        if (!isEnabled()) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onOptionTouchDown(event);
                touchIgnored = false;
                break;

            // Only the half recorded at the down event is released and recoloured; no toggle or
            // listener call happens.
            case MotionEvent.ACTION_CANCEL:
                if (touchedOption != -1) {
                    options[touchedOption].setIndex(-1);
                    options[touchedOption].setPressed(false);
                    setOptionFilterState(touchedOption, options[touchedOption].isChecked());
                }
                resetOption.setPressed(false);
                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Once a move has left the touched option and the reset band, the release is
                // dropped and nothing toggles. ACTION_CANCEL only clears the pressed state and
                // never toggles.
                if (!touchIgnored) {
                    onTouchReleased(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMoved(event);
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Only stored. The new colour shows at the next recolour, not immediately.
     */
    public void setColorDrawableOption(int colorDrawableOption) {
        this.optionColor = colorDrawableOption;
    }

    /**
     * Animation target for resetAnimator. Each frame triggers measure and layout, to move the
     * icons and arrows, and then a redraw.
     */
    public void setCurrentResetHeight(int currentResetHeight) {
        this.currentResetHeight = currentResetHeight;
        requestLayout();
        invalidate();
    }

    public void setDeck(int deck) {
        this.deck = deck;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling recolours the icons from their checked state. Disabling unchecks both options
        // without notifying the listener.
        if (enabled) {
            updateColors();
        } else {
            resetState();
        }
    }

    /**
     * Does not animate the band. The owner must call expandReset or collapseReset separately.
     */
    public void setNumberActiveEffects(int numberActiveEffects) {
        this.numberActiveEffects = numberActiveEffects;
        invalidate();
    }

    public void setOnClickResetListener(OnResetClickListener listener) {
        resetListener = listener;
    }

    public void setOnOptionSelectionChangedListener(OnOptionSelectionChangedListener optionSelectionListener) {
        this.optionSelectionListener = optionSelectionListener;
    }

    /**
     * Animation target for arrowAnimators[1]; it rotates the lower arrow child.
     */
    public void setRotationArrowEQ(int rotation) {
        bottomArrow.setRotation(rotation);
    }

    /**
     * Animation target for arrowAnimators[0]; it rotates the upper arrow child.
     */
    public void setRotationArrowFX(int rotation) {
        topArrow.setRotation(rotation);
    }

    /**
     * Called after a release inside the reset band while effects are active, before the band
     * collapses.
     */
    public interface OnResetClickListener {
        void onResetClick(int deck);
    }

    /**
     * Called only for changes made by touch. option is 0 for the upper half and 1 for the lower
     * half, and selected is the new checked state.
     */
    public interface OnOptionSelectionChangedListener {
        void onOptionSelected(int deck, int option, boolean selected);
    }

    /**
     * Toggle of 2 states (checked, unchecked).
     */
    public static class OptionToggle extends BooleanSelector {

        /**
         * Pressed state kept separately from the checked state; onDraw combines the two to decide
         * the highlight.
         */
        private boolean pressed = false;

        /**
         * Pointer id of the finger that pressed this toggle, exposed through getIndex and
         * setIndex. A value of -1 is used to clear it after release, cancel or a programmatic
         * change.
         */
        private int pointerId;

        /**
         * A private constructor, so only the bar itself creates toggles.
         */
        private OptionToggle() {
        }

        @Override
        public int getIndex() {
            return pointerId;
        }

        @Override
        public boolean isPressed() {
            return pressed;
        }

        @Override
        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        @Override
        public void setIndex(int newIndex) {
            pointerId = newIndex;
        }

        @Override
        protected void onFractionChanged() {
            // nothing to do
        }
    }
}
