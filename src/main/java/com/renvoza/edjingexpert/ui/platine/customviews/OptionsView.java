/*
 * Draws a collapsible options button: collapsed, it shows an icon inside a rounded outline;
 * pressed, it grows a half-disc to the right, split into four 45-degree wedges that the finger
 * selects by dragging and activates by lifting. onTouchEvent sets expandState and calls
 * requestLayout, so onMeasure switches size and recomputes the geometry that onDraw and the hit
 * test share. An ObjectAnimator drives ratio between 0 and 1 to scale the ring, and the inner
 * AnimationEndListener returns expandState to 0 once a close animation finishes. A TimerReceiver
 * pushes recording seconds into timerValue for the handle in the third wedge, and MenuListener
 * reports opening and chosen options.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.renvoza.core.receivers.TimerReceiver;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.edjingexpert.R;

public class OptionsView extends View {

    /**
     * Fallback colors used by init when the matching color attribute is absent from the XML.
     */
    private static final int colorLineDefault = Color.parseColor("#1E1F22");
    private static final int colorTitleBgDefault = Color.parseColor("#121214");

    private static final int colorArcDefault = Color.parseColor("#161719");

    private static final int colorFillDefault = Color.parseColor("#1A1B1D");

    private static final int colorOutlineDefault = Color.parseColor("#222326");

    private static final int colorRingDefault = Color.parseColor("#222326");
    private static final int colorIconOrange = Color.parseColor("#FD9C55");
    private static final int colorHandleDefault = Color.parseColor("#18181B");
    private static final int colorKnobDefault = Color.parseColor("#EA3637");
    private static final int colorKnobAltDefault = Color.parseColor("#E85A5A");

    private ObjectAnimator ratioAnimator;
    /**
     * Scale of the ring, from 0 (nothing) to 1 (full size); onDraw multiplies outerRadius and
     * innerRadius by it, and the hit test multiplies outerRadius. It starts at 0.2 and the
     * animator sets it afterwards.
     */
    private float ratio = 0.2f;

    private Drawable mainIcon;
    private Drawable iconOff;
    private Drawable iconOn;
    private Drawable iconKnob;

    private Paint fillPaint;
    private Paint outlinePaint;
    private Paint textPaint;
    private Paint ringPaint;
    private Paint arcPaint;
    private Paint knobPaint;
    private Paint knobAltPaint;
    private Paint handlePaint;
    private Paint titlePaint;
    private Paint linePaint;
    private Paint labelPaint;
    private Paint titleBgPaint;

    private Rect iconBounds;
    private Rect knobBounds;
    private Rect mainIconBounds;
    private Rect labelTextBounds;
    private Rect titleTextBounds;
    private Rect timeTextBounds;

    private RectF outerBounds;
    private RectF arcBounds;
    private RectF titleBounds;

    /**
     * -1 means no wedge is under the finger; 0 to 3 number the wedges clockwise from the top, each
     * spanning 45 degrees from startAngle.
     */
    private int selectedOption = -1;
    /**
     * Selection before the latest hit, compared in ACTION_MOVE so a redraw happens only when the
     * wedge under the finger changes.
     */
    private int previousOption = -1;
    private float outerRadius;
    /**
     * Recording time in seconds as pushed by the receiver; its parity picks the blinking dot
     * color, and option 2 resets it to 0.
     */
    private int timerValue;

    private int fillColor;
    private int strokeColor;
    private int outlineColor;
    private int textColor;
    private int activeTextColor;
    private int arcColor;
    private int handleColor;
    private int knobColor;
    private int knobAltColor;
    private int lineColor;
    private int titleBgColor;
    private int innerRadius;
    private int leftMargin;
    private int padding;
    private int textOffset;
    /**
     * Canvas angle where wedge 0 begins; it is set to -90, which points straight up because canvas
     * y grows downward.
     */
    private int startAngle;
    private int textSize;
    private int handleRadius;
    private int verticalPadding;
    private int labelTextSize;
    private int titleWidth;
    private int titlePadding;

    /**
     * 0 is collapsed, 1 is opened by ACTION_DOWN and -1 is closing; onDraw and onMeasure only test
     * for nonzero.
     */
    private int expandState;
    /**
     * Ring center, set only while measuring in the expanded state: centered horizontally on the
     * main icon and vertically at half the inner height.
     */
    private int centerX;
    private int centerY;

    /**
     * Set when a held selection is cleared, so the next ACTION_MOVE redraws once to remove the
     * wedge.
     */
    private boolean selectionChanged;
    private boolean highlighted;
    private boolean isRecording;
    /**
     * Toggled by option 0; it picks the on or off icon and title and is kept across instance state
     * saves.
     */
    private boolean isVinyl;

    private String label;
    private String titleOff;
    private String titleOn;
    private String option1Title;
    private String option2Title;
    private String option3Title;

    private MenuListener menuListener;
    private TimerReceiver timerReceiver;

    public OptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Reads the styled attributes, builds every Paint, Rect and Drawable used for drawing,
     * registers the timer receiver and prepares the ratio animator. label, titleOn and the four
     * drawable attributes are measured or loaded unconditionally here, so the view needs all of
     * them set in XML.
     */
    private void init(Context context, AttributeSet attrs) {
        int iconResOff = 0;
        int iconResOn = 0;
        int knobRes = 0;
        int iconRes = 0;

        if (attrs != null) {
            // The numeric indexes are positions inside R.styleable.OptionsView, so they must match
            // that array's attribute order; the recycle in finally returns the array even if a
            // read throws.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OptionsView);
            try {
                fillColor = array.getColor(7, colorFillDefault);
                arcColor = array.getColor(2, colorArcDefault);
                outlineColor = array.getColor(11, colorOutlineDefault);
                textColor = array.getColor(15, Color.WHITE);
                activeTextColor = array.getColor(14, colorIconOrange);
                handleColor = array.getColor(5, colorHandleDefault);
                knobColor = array.getColor(12, colorKnobDefault);
                knobAltColor = array.getColor(13, colorKnobAltDefault);
                strokeColor = array.getColor(6, colorRingDefault);
                lineColor = array.getColor(9, colorLineDefault);
                titleBgColor = array.getColor(4, colorTitleBgDefault);

                // Dimension defaults are raw pixels, not dp; for example, without the attribute
                // innerRadius is 150 px on any screen density.
                innerRadius = array.getDimensionPixelOffset(29, 150);
                leftMargin = array.getDimensionPixelOffset(28, 50);
                padding = array.getDimensionPixelOffset(24, 20);
                textOffset = array.getDimensionPixelOffset(16, 100);
                textSize = array.getDimensionPixelOffset(32, 24);
                handleRadius = array.getDimensionPixelOffset(30, 50);
                verticalPadding = array.getDimensionPixelOffset(26, 50);
                labelTextSize = array.getDimensionPixelSize(33, 18);
                titlePadding = array.getDimensionPixelOffset(25, 15);

                label = array.getString(0);

                iconRes = array.getResourceId(23, 0);
                iconResOff = array.getResourceId(27, 0);
                iconResOn = array.getResourceId(31, 0);
                knobRes = array.getResourceId(22, 0);

                titleOff = array.getString(17);
                option1Title = array.getString(18);
                option2Title = array.getString(19);
                option3Title = array.getString(20);
                titleOn = array.getString(21);
            } finally {
                array.recycle();
            }
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(outlineColor);

        final Resources resources = getResources();

        mainIcon = getDrawableCompat(resources, iconRes);
        mainIconBounds = new Rect();

        iconOff = getDrawableCompat(resources, iconResOff);
        iconBounds = new Rect();

        iconOn = getDrawableCompat(resources, iconResOn);

        iconKnob = getDrawableCompat(resources, knobRes);
        knobBounds = new Rect();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(arcColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        labelTextBounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), labelTextBounds);

        titleTextBounds = new Rect();

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStrokeWidth(2);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(strokeColor);

        outerBounds = new RectF();
        arcBounds = new RectF();

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(knobColor);

        knobAltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobAltPaint.setColor(knobAltColor);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(handleColor);

        highlighted = false;
        isRecording = false;

        startAngle = -90;

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(textSize);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(2);
        linePaint.setColor(lineColor);

        timeTextBounds = new Rect();

        labelPaint = new Paint();
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Measures five characters of the sample string at the label size; the resulting width and
        // height offset the timer text beside the handle in onDraw.
        labelPaint.getTextBounds("aaaaaa", 0, 5, timeTextBounds);
        labelPaint.setAntiAlias(true);

        titleBgPaint = new Paint();
        titleBgPaint.setColor(titleBgColor);

        titleBounds = new RectF();

        // Each broadcast tick stores the seconds and redraws; the receiver stays registered until
        // unregisterTimer is called.
        timerReceiver = new TimerReceiver(getContext()) {
            @Override
            public void onUpdateTimeRecord(int seconds) {
                timerValue = seconds;
                invalidate();
            }
        };
        TimerReceiver.registerTimerReceiver(timerReceiver);

        selectionChanged = false;

        // The animator finds the public setter setRatioAnimation by this property name, so
        // renaming either one stops the ring from growing and shrinking.
        ratioAnimator = ObjectAnimator.ofFloat(this, "ratioAnimation", 0f);
        ratioAnimator.setInterpolator(new LinearInterpolator());
        ratioAnimator.setDuration(150);
        ratioAnimator.addListener(new AnimationEndListener());

        final Rect textBounds = new Rect();
        titlePaint.getTextBounds(titleOn, 0, titleOn.length(), textBounds);
        titleWidth = textBounds.width();
    }

    // setter of the animated "ratioAnimation" property
    public void setRatioAnimation(float ratio) {
        // Called on every animator frame; invalidate makes onDraw redraw the ring at the new
        // scale.
        this.ratio = ratio;
        invalidate();
    }

    /**
     * Read by animateOpen and animateClose, so a reversed animation starts from the current scale
     * instead of jumping.
     */
    public float getRationAnimation() {
        return this.ratio;
    }

    /**
     * Unregisters the receiver that init registered; until this runs, timer ticks keep updating
     * and redrawing this view.
     */
    public void unregisterTimer() {
        if (timerReceiver != null) {
            TimerReceiver.unregisterTimerReceiver(timerReceiver);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The whole ring is skipped while collapsed; expandState stays -1 while closing, so the
        // ring visibly shrinks instead of vanishing.
        if (expandState != 0) {
            // The radii scale with ratio; labelRadius is the middle of the band between
            // innerRadius and outerRadius, so 150 and 200 give 175, then times ratio.
            final float arcRadius = ratio * outerRadius;
            final float labelRadius = ratio * (innerRadius + (outerRadius - innerRadius) / 2);

            // Paint order matters: the filled disc, the divider lines, the selected wedge, the
            // ring outline and the contents come first, and the inner disc goes last so it hides
            // the center parts of the lines and the wedge.
            canvas.drawCircle(centerX, centerY, arcRadius, fillPaint);

            // line 45 degree
            canvas.drawLine(centerX, centerY,
                    centerX + (float) Math.cos(Math.toRadians(-45)) * arcRadius,
                    centerY + (float) Math.sin(Math.toRadians(-45)) * arcRadius,
                    linePaint);

            // line 90 degree
            canvas.drawLine(centerX, centerY,
                    centerX + (float) Math.cos(Math.toRadians(0)) * arcRadius,
                    centerY + (float) Math.sin(Math.toRadians(0)) * arcRadius,
                    linePaint);

            // line 135 degree
            canvas.drawLine(centerX, centerY,
                    centerX + (float) Math.cos(Math.toRadians(45)) * arcRadius,
                    centerY + (float) Math.sin(Math.toRadians(45)) * arcRadius,
                    linePaint);

            drawSelectionArc(canvas, arcRadius);

            // outer circle
            canvas.drawCircle(centerX, centerY, arcRadius, ringPaint);

            drawLabel(canvas, labelRadius);
            drawIcons(canvas, labelRadius);

            if (selectedOption > -1) {
                drawSelectedTitle(canvas);
            }

            // The handle sits on the bisector of wedge 2, 22.5 degrees below the horizontal axis.
            final float handleCenterX = centerX + (float) Math.cos(Math.toRadians(22.5)) * labelRadius;
            final float handleCenterY = centerY + (float) Math.sin(Math.toRadians(22.5)) * labelRadius;

            // When idle, a full handle carries a knob of half its radius; when recording, a
            // half-size handle moves left by handleRadius to leave room for the elapsed time on
            // its right.
            if (!isRecording) {
                canvas.drawCircle(handleCenterX, handleCenterY, handleRadius, handlePaint);
                canvas.drawCircle(handleCenterX, handleCenterY, handleRadius / 2, knobPaint);

            } else {
                canvas.drawCircle(handleCenterX - handleRadius, handleCenterY, handleRadius / 2, handlePaint);
                // The dot blinks by switching paint every second: even counts use knobPaint and
                // odd counts use knobAltPaint.
                canvas.drawCircle(handleCenterX - handleRadius, handleCenterY, handleRadius / 4,
                        timerValue % 2 == 0 ? knobPaint : knobAltPaint);
                // Seconds are multiplied by 1000 before formatting, so 75 becomes 75000.
                canvas.drawText(CoreUtils.formatDuration(timerValue * 1000),
                        handleCenterX + (timeTextBounds.width() / 3),
                        handleCenterY + (timeTextBounds.height() / 2) + handleRadius / 8,
                        labelPaint);
            }

            // inner circle
            canvas.drawCircle(centerX, centerY, ratio * innerRadius, outlinePaint);
        }

        // outer rectangle
        canvas.drawRoundRect(outerBounds, 5, 5, outlinePaint);
        // Drawn in both states after the ring, so the outline and main icon stay on top; their
        // bounds come from onMeasure.
        mainIcon.draw(canvas);
    }

    /**
     * Fills the selected wedge as a 45-degree pie slice (useCenter true) that starts at startAngle
     * plus 45 per option. For example, option 2 starts at 0 and ends at 45, below the horizontal
     * axis.
     */
    private void drawSelectionArc(Canvas canvas, float radius) {
        if (selectedOption > -1) {
            switch (selectedOption) {
                case 0:
                    // Each case adjusts the oval by one or two pixels in a way fixed per option;
                    // the radius passed in is already scaled by ratio.
                    arcBounds.set(centerX - radius - 2, centerY - radius,
                            centerX + radius - 2, centerY + radius);
                    break;
                case 1:
                    arcBounds.set(centerX - radius - 1, centerY - radius - 1,
                            centerX + radius - 1, centerY + radius - 1);
                    break;
                case 2:
                    arcBounds.set(centerX - radius + 1, centerY - radius - 1,
                            centerX + radius - 1, centerY + radius + 1);
                    break;
                case 3:
                    arcBounds.set(centerX - radius + 2, centerY - radius,
                            centerX + radius + 2, centerY + radius);
                    break;
            }

            canvas.drawArc(arcBounds, startAngle + (selectedOption * 45), 45, true, arcPaint);
        }
    }

    /**
     * Draws the label on the bisector of wedge 1 at -22.5 degrees, using that point as its
     * baseline and horizontal center because textPaint is center-aligned; highlighted swaps in the
     * active color.
     */
    private void drawLabel(Canvas canvas, float labelRadius) {
        textPaint.setColor(highlighted ? activeTextColor : textColor);

        final float labelX = centerX + (float) Math.cos(Math.toRadians(-22.5)) * labelRadius;
        final float labelY = centerY + (float) Math.sin(Math.toRadians(-22.5)) * labelRadius;
        canvas.drawText(label, labelX, labelY, textPaint);
    }

    /**
     * Places the knob icon on the bisector of wedge 3 (67.5 degrees) and the on/off icon on the
     * bisector of wedge 0 (-67.5 degrees), each centered on its point at its minimum size.
     */
    private void drawIcons(Canvas canvas, float labelRadius) {
        knobBounds.set(
                (int) (centerX + Math.cos(Math.toRadians(67.5)) * labelRadius - iconKnob.getMinimumWidth() / 2),
                (int) (centerY + (float) Math.sin(Math.toRadians(67.5)) * labelRadius - iconKnob.getMinimumHeight() / 2),
                (int) (centerX + (float) Math.cos(Math.toRadians(67.5)) * labelRadius + iconKnob.getMinimumWidth() / 2),
                (int) (centerY + (float) Math.sin(Math.toRadians(67.5)) * labelRadius + iconKnob.getMinimumHeight() / 2)
        );
        iconKnob.setBounds(knobBounds);

        iconBounds.set(
                (int) (centerX + Math.cos(Math.toRadians(-67.5)) * labelRadius - iconOff.getMinimumWidth() / 2),
                (int) (centerY + (float) Math.sin(Math.toRadians(-67.5)) * labelRadius - iconOff.getMinimumHeight() / 2),
                (int) (centerX + (float) Math.cos(Math.toRadians(-67.5)) * labelRadius + iconOff.getMinimumWidth() / 2),
                (int) (centerY + (float) Math.sin(Math.toRadians(-67.5)) * labelRadius + iconOff.getMinimumHeight() / 2)
        );
        iconOff.setBounds(iconBounds);
        // iconOn shares the bounds computed from the size of iconOff, so it is drawn at that size.
        iconOn.setBounds(iconBounds);

        iconKnob.draw(canvas);
        // Shows the current isVinyl state, which option 0 flips on release.
        if (isVinyl) {
            iconOn.draw(canvas);
        } else {
            iconOff.draw(canvas);
        }
    }

    /**
     * Draws the selected option's title to the right of the ring, vertically centered on the view,
     * over a rounded background padded by titlePadding on every side.
     */
    private void drawSelectedTitle(Canvas canvas) {
        final String selectedOptionTitle = getSelectedOptionTitle();
        // This is the left edge of the text, since titlePaint keeps the default left alignment:
        // outerRadius plus twice textOffset past the ring's center.
        final float textX = outerRadius + (textOffset * 2) + centerX;
        final float textY = getMeasuredHeight() / 2;

        titlePaint.getTextBounds(selectedOptionTitle, 0, selectedOptionTitle.length(), titleTextBounds);

        // The text height from getTextBounds sets the box; a 20 px tall title with padding 15 at
        // textY 200 gives a box from 175 to 225.
        float titleTop = textY - (titleTextBounds.height() / 2) - titlePadding;
        titleBounds.set(textX - titlePadding, titleTop,
                textX + titleTextBounds.width() + titlePadding, textY + (titleTextBounds.height() / 2) + titlePadding);
        canvas.drawRoundRect(titleBounds, 5, 5, titleBgPaint);

        // The baseline sits half the text height below the middle, which vertically centers text
        // whose bounds lie above the baseline.
        canvas.drawText(selectedOptionTitle,
                textX, textY + (titleTextBounds.height() / 2), titlePaint);
    }

    /**
     * Maps the selection to its title, with option 0 naming the current isVinyl state. Callers
     * check selectedOption > -1 first, and updateSelectionFromTouch assigns only 0 to 3, so the
     * exception is reached only for a value outside that range.
     */
    private String getSelectedOptionTitle() {
        switch (selectedOption) {
            case 0:
                if (isVinyl) {
                    return titleOn;
                } else {
                    return titleOff;
                }
            case 1:
                return option1Title;
            case 2:
                return option2Title;
            case 3:
                return option3Title;
        }

        throw new IllegalStateException("Selected option title doesn't exist");
    }

    /**
     * Loads a drawable with the theme overload (passing no theme) on Lollipop and later, and with
     * the older overload below that; a resId of 0 is not a valid resource, so getDrawable throws
     * for it.
     */
    @SuppressLint("NewApi")
    private Drawable getDrawableCompat(Resources res, @DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(resId, null);
        } else {
            return res.getDrawable(resId);
        }
    }

    /**
     * Sizes the view from the height the parent gives: super.onMeasure supplies it,
     * verticalPadding comes off both ends, and half of the rest becomes outerRadius in both
     * states.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth;
        int desiredHeight;
        // For example, a measured height of 500 with verticalPadding 50 gives innerHeight 400 and
        // radius 200.
        int innerHeight = getMeasuredHeight() - verticalPadding * 2;
        final int radius = innerHeight / 2;

        // expend
        if (expandState != 0) {
            // With textOffset 100 and leftMargin 50, a radius of 200 gives a width of 450 and a
            // height of 400.
            desiredWidth = textOffset * 2 + radius + leftMargin;
            desiredHeight = innerHeight;

            desiredWidth = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
            desiredHeight = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

            int left = leftMargin;
            // Centers the main icon vertically within innerHeight, so a 60 px icon gets top 170
            // and bottom 230; the outline extends padding beyond it.
            int top = (innerHeight - mainIcon.getMinimumHeight()) / 2;
            int right = leftMargin + mainIcon.getMinimumWidth();
            int bottom = (innerHeight + mainIcon.getMinimumHeight()) / 2;

            mainIconBounds.set(left, top, right, bottom);
            mainIcon.setBounds(mainIconBounds);
            outerBounds.set(left - padding, top - padding, right + padding, bottom + padding);

            // The ring center is the icon's center: leftMargin 50 plus half of 60 gives centerX
            // 80, and centerY equals the radius, 200.
            centerX = leftMargin + mainIcon.getMinimumWidth() / 2;
            centerY = radius;

            // button shrink
        } else {
            // The collapsed size just fits the icon plus padding; centerX and centerY keep their
            // last expanded values.
            desiredWidth = leftMargin + mainIcon.getMinimumWidth() + padding;
            desiredHeight = padding * 2 + mainIcon.getMinimumHeight();

            desiredWidth = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
            desiredHeight = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

            int left = leftMargin;
            int top = padding;
            int right = leftMargin + mainIcon.getMinimumWidth();
            int bottom = padding + mainIcon.getMinimumHeight();

            mainIconBounds.set(left, top, right, bottom);
            mainIcon.setBounds(mainIconBounds);
            outerBounds.set(left - padding, top - padding, right + padding, bottom + padding);
        }

        // Updated in both branches, so the hit test and drawing use the radius from the latest
        // measure.
        outerRadius = radius;

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Restores the super state, translationY and isVinyl from the Bundle written by
     * onSaveInstanceState; any other parcel falls back to an empty base state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        if (parcel instanceof Bundle) {
            Bundle bundle = (Bundle) parcel;
            Parcelable parcelable = bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE");
            super.onRestoreInstanceState(parcelable);
            setTranslationY(bundle.getFloat("Bundle.Keys.TRANSLATION_Y"));
            isVinyl = bundle.getBoolean("Bundle.Keys.IS_VYNIL");
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    /**
     * Wraps the super state in a Bundle together with translationY and isVinyl; the keys must
     * match those read in onRestoreInstanceState.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", parcelable);
        bundle.putFloat("Bundle.Keys.TRANSLATION_Y", getTranslationY());
        bundle.putBoolean("Bundle.Keys.IS_VYNIL", isVinyl);
        return bundle;
    }

    /**
     * Drives the whole menu gesture: a press opens, a drag selects, a release activates and
     * closes, and a cancel closes without activating.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any press inside the view opens the menu; nothing checks whether it landed on
                // the icon.
                expandState = 1;

                if (menuListener != null) {
                    menuListener.onMenuOpened();
                }

                // The relayout makes onMeasure switch to the expanded size and recompute the ring
                // center while the grow animation runs.
                requestLayout();
                animateOpen();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Must run before selectedOption is cleared below, since it acts on the current
                // selection. A cancel is not a click.
                if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                    handleClick();
                }

                // Any nonzero state keeps onDraw drawing the ring while it shrinks. Only reset()
                // returns it to 0, when the close animation ends or when option 3 collapses at once.
                if (expandState != 0) {
                    expandState = -1;
                }
                // Clearing the selection removes the wedge and title from the closing ring.
                selectedOption = -1;
                animateClose();

                break;

            case MotionEvent.ACTION_MOVE:
                // Redraws only when a wedge is hit and it differs from the previous hit; moving
                // out of the ring redraws once through selectionChanged.
                if (updateSelectionFromTouch(event) && previousOption != selectedOption) {
                    invalidate();
                } else if (selectionChanged) {
                    invalidate();
                    selectionChanged = false;
                }

                break;

            default:
                // Other actions, such as extra pointers, go to the default handling, and its
                // result is returned.
                return super.onTouchEvent(event);
        }

        // Returning true for ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true;
    }

    /**
     * Grows the ring to full size from wherever the scale is now, cancelling a running close
     * first.
     */
    private void animateOpen() {
        if (ratioAnimator.isRunning()) {
            ratioAnimator.cancel();
        }

        // Because both values are given explicitly, the animator never has to read the property
        // through a getter.
        ratioAnimator.setFloatValues(getRationAnimation(), 1f);
        ratioAnimator.start();
    }

    /**
     * Shrinks the ring to 0. A running animation is cancelled and the close starts from the
     * current scale; otherwise the close starts from full size.
     */
    private void animateClose() {
        if (ratioAnimator.isRunning()) {
            ratioAnimator.cancel();

            ratioAnimator.setFloatValues(getRationAnimation(), 0f);
        } else {
            ratioAnimator.setFloatValues(1f, 0f);
        }

        ratioAnimator.start();
    }

    /**
     * Acts on the wedge under the finger at release, then notifies the listener with its index;
     * option 1 changes nothing locally.
     */
    private void handleClick() {
        if (selectedOption > -1) {
            switch (selectedOption) {
                case 0:
                    // Flips the on/off state, which changes both the icon and the option 0 title.
                    isVinyl = !isVinyl;
                    break;
                case 2:
                    timerValue = 0;
                    break;
                case 3:
                    // Collapses at once: expandState becomes 0, so the ring is no longer drawn,
                    // although the close animation still runs.
                    reset();
                    break;
            }

            if (menuListener != null) {
                menuListener.onOptionSelected(selectedOption);
            }
        }
    }

    /**
     * Returns to the collapsed state; requestLayout makes onMeasure shrink the view to the icon
     * size.
     */
    private void reset() {
        expandState = 0;

        requestLayout();
        invalidate();
    }

    /**
     * Flags a change only when a selection existed, so leaving the ring triggers one redraw rather
     * than one per move event.
     */
    private void clearSelection() {
        if (selectedOption != -1) {
            selectionChanged = true;
        }

        selectedOption = -1;
    }

    /**
     * Hit-tests a touch against the ring and stores the wedge it falls in, returning true only on
     * a hit. The radial test uses the scaled outer radius but compares against innerRadius as set,
     * without ratio.
     */
    private boolean updateSelectionFromTouch(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        // This is the distance from the ring center; with the center at (80, 200), a touch at
        // (230, 200) gives 150.
        final float dst = (float) Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2));
        final float arcRadius = ratio * outerRadius;

        // Check if inside the ring between the inner and the outer circle
        if (dst < arcRadius && dst > innerRadius) {
            // distance to the point of the outer circle on the horizontal axis
            final float left = (float) Math.sqrt(Math.pow(x - (centerX + arcRadius), 2) + Math.pow(y - centerY, 2));
            // Canvas y grows downward, so a smaller y means the touch is above the center.
            final boolean top = y < centerY;
            // angle to the horizontal axis, by the law of cosines
            final float angle = (float) Math.toDegrees(Math.acos(((dst * dst) + (arcRadius * arcRadius) - (left * left))
                    / (dst * 2 * arcRadius)));
            // acos yields 0 to 180 degrees from the positive x axis, with no sign, and top decides
            // up or down. With radius 200 and a touch 150 px straight right, left is 50 and the
            // cosine is (22500 + 40000 - 2500) / 60000 = 1. The angle is therefore 0, and since y
            // is not above center, option 2 is selected.
            if (angle <= 90 && angle >= 45) {
                previousOption = selectedOption;
                selectedOption = top ? 0 : 3;
                return true;
            } else if (angle < 45 && angle >= 0) {
                previousOption = selectedOption;
                selectedOption = top ? 1 : 2;
                return true;
            }
        }

        // Reached outside the band, or on the left half where the angle exceeds 90.
        clearSelection();
        return false;
    }

    /**
     * Only stores the flag; the handle changes its look on the next redraw, such as the next timer
     * tick.
     */
    public void setIsRecording(boolean recording) {
        isRecording = recording;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications, since every call site
     * checks for it.
     */
    public void setOnClickOnMenu(MenuListener listener) {
        menuListener = listener;
    }

    public interface MenuListener {
        /**
         * optionId is the wedge index, 0 to 3, reported after the view has applied its own change
         * for that option.
         */
        void onOptionSelected(int optionId);

        void onMenuOpened();
    }

    /**
     * Tells an open from a close by counting animations: toggled flips once per animation, whether
     * it ends or is cancelled, so it is true while a close is running. Only a close that runs to
     * its end calls reset.
     */
    private class AnimationEndListener implements Animator.AnimatorListener {

        private boolean toggled = false;
        private boolean cancelled = false;

        @Override
        public void onAnimationStart(Animator animation) {
            // nothing
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Animator.cancel also calls onAnimationEnd after onAnimationCancel; this skips that
            // second call so each animation flips toggled only once.
            if (cancelled) {
                cancelled = false;
                return;
            }

            // toggled being true means the animation that just ended was a close, so the view
            // collapses.
            if (toggled) {
                reset();
            }

            toggled = !toggled;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancelled animation still counts as one, so the next animation is read as open or
            // close correctly.
            cancelled = true;
            toggled = !toggled;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // nothing
        }
    }
}
