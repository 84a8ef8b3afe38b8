/*
 * Renders a toggle button, sized by the parent's aspect-ratio measuring, as bitmaps plus a line.
 * It draws a center icon, a toggle icon that is upright when unchecked and turned 180 degrees when
 * checked, and a vertical line down the left edge. The constructor reads colors and resources,
 * then builds every bitmap; setIsActive and reset rebuild them, tinting each icon with the tint
 * color while inactive and leaving it untinted while active. onMeasure places the toggle icon once
 * the size is known, and onDraw uses that position. Saved state wraps the parent's state in a
 * Bundle with the active, enabled, checked and translation values.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.renvoza.edjingexpert.R;

public class RatioOpenMenuButtonViewSmartphone extends RatioToggleButtonView
        implements BorderColorRefreshable {

    private static final int DEFAULT_ACTIVE_COLOR = Color.parseColor("#212224");
    private static final int DEFAULT_CHECKED_COLOR = Color.parseColor("#323337");
    private static final int DEFAULT_TINT_COLOR = Color.parseColor("#52545A");

    /**
     * Stroke paint for the left-edge line; its width comes from the layout attribute and is 0 when
     * no attributes are given.
     */
    private Paint linePaint;
    private Paint bitmapPaint;
    /**
     * Null means no center icon is drawn; setBitmap can replace or clear it, and each setIsActive
     * reload sets it again from checkedIconRes.
     */
    private Bitmap centerIcon = null;
    /**
     * False means every icon gets the tint color filter; it must be assigned before loadIcons and
     * loadCenterIcon run, since both read it.
     */
    private boolean active;

    private int uncheckedIconRes, checkedIconRes;
    private int activeColor, checkedColor, tintColor;
    private Bitmap checkedIcon;
    private Bitmap uncheckedIcon;
    /**
     * Top-left position of the toggle icon, computed in onMeasure and read by onDraw.
     */
    private int iconTop;
    private int iconLeft;

    public RatioOpenMenuButtonViewSmartphone(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Rasterizes a drawable at its intrinsic size into a new ARGB_8888 bitmap; the drawable needs
     * a positive intrinsic width and height, since createBitmap rejects zero or negative sizes.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap =
                Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; they span the whole bitmap so the image fills it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        int lineThickness = 0;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioOpenMenuButtonViewSmartphone);

            try {
                // Values are read by position in the styleable; missing color and thickness
                // entries fall back to the defaults above.
                uncheckedIconRes = a.getResourceId(0, 0);
                checkedIconRes = a.getResourceId(2, 0);
                activeColor = a.getColor(4, DEFAULT_ACTIVE_COLOR);
                checkedColor = a.getColor(5, DEFAULT_CHECKED_COLOR);
                tintColor = a.getColor(3, DEFAULT_TINT_COLOR);
                lineThickness = a.getDimensionPixelOffset(9, 2);
            } finally {
                // Recycled in finally so the TypedArray is released even when a read throws.
                a.recycle();
            }
        }

        Resources resources = getContext().getResources();

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint.setColor(activeColor);
        linePaint.setStrokeWidth(lineThickness);

        // Icons are first built in their tinted, inactive form.
        active = false;

        loadIcons(resources);
        loadCenterIcon(resources);
    }

    private void loadIcons(Resources resources) {
        Drawable unchecked = resources.getDrawable(uncheckedIconRes);
        if (!active) {
            unchecked.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            unchecked.clearColorFilter();
        }

        // Both toggle bitmaps come from the unchecked resource; the checked one is the same image
        // turned 180 degrees, so the two share width and height.
        uncheckedIcon = rotateIcon(unchecked, 0f);
        checkedIcon = rotateIcon(unchecked, 180f);
    }

    private void loadCenterIcon(Resources resources) {
        // The center icon comes from the checked resource and follows the same tint rule as the
        // toggle icons.
        Drawable centerIcon = resources.getDrawable(checkedIconRes);
        if (!active) {
            centerIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            centerIcon.clearColorFilter();
        }

        this.centerIcon = toBitmap(centerIcon);
    }

    private Bitmap rotateIcon(Drawable unchecked, float degrees) {
        Bitmap icon = toBitmap(unchecked);

        Matrix matrix = new Matrix();
        // Rotation is about the origin; createBitmap shifts the result into a bitmap that fits the
        // rotated image, which for 180 degrees keeps the original size.
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(
                icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
    }

    @Override
    public void refreshBorderColor() {
        // Has a visible effect only while unchecked, because onDraw recolors the line whenever the
        // button is checked.
        linePaint.setColor(activeColor);
        invalidate();
    }

    public void reset() {
        // active is cleared before setIsActive, which then reloads all icons in their tinted form.
        active = false;
        setIsActive(false);
        setEnabled(false);
        setChecked(false);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        //draw centered icon
        if (centerIcon != null) {
            // Centered by halving the free space; for example, a 200 px wide view with a 48 px
            // icon draws it at x = (200 - 48) / 2 = 76.
            canvas.drawBitmap(
                    centerIcon,
                    (getMeasuredWidth() - centerIcon.getWidth()) / 2,
                    (getMeasuredHeight() - centerIcon.getHeight()) / 2,
                    bitmapPaint);
        }

        //draw toggle icon, rotated when checked
        if (isChecked()) {
            canvas.drawBitmap(checkedIcon, iconLeft, iconTop, bitmapPaint);
            // The line color follows the checked state on each draw.
            linePaint.setColor(checkedColor);
        } else {
            canvas.drawBitmap(uncheckedIcon, iconLeft, iconTop, bitmapPaint);
            linePaint.setColor(activeColor);
        }

        //draw line
        canvas.drawLine(0, 0, 0, getMeasuredHeight(), linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's onMeasure has already applied the aspect-ratio fit, so the positions below
        // use the final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The toggle icon sits a tenth of the width from the left, for example 15 px in a 150 px
        // view, and is centered vertically; checkedIcon's height also serves the unchecked icon
        // since both are the same size.
        iconLeft = getMeasuredWidth() / 10;
        iconTop = (getMeasuredHeight() - checkedIcon.getHeight()) / 2;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // The parent's own state is nested under SAVED_INSTANCE and restored first.
            super.onRestoreInstanceState(bundle.getParcelable(Keys.SAVED_INSTANCE));

            setTranslationY(bundle.getFloat(Keys.TRANSLATION_Y));

            // active is stored before setIsActive so the reloaded icons use the saved tint state.
            active = bundle.getBoolean(Keys.IS_ACTIVE);
            setIsActive(active);

            setEnabled(bundle.getBoolean(Keys.IS_ENABLED));
            setChecked(bundle.getBoolean(Keys.IS_CHECKED));

        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Keys written here must match those read in onRestoreInstanceState.
        final Parcelable superState = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();

        bundle.putParcelable(Keys.SAVED_INSTANCE, superState);

        bundle.putBoolean(Keys.IS_ACTIVE, active);
        bundle.putBoolean(Keys.IS_ENABLED, isEnabled());
        bundle.putBoolean(Keys.IS_CHECKED, isChecked());

        bundle.putFloat(Keys.TRANSLATION_Y, getTranslationY());

        return bundle;
    }

    /**
     * Replaces the center icon with an untinted bitmap, or removes it for 0; a later setIsActive
     * or reset reloads it from checkedIconRes.
     */
    public void setBitmap(int iconRes) {
        if (iconRes != 0) {
            centerIcon = toBitmap(getContext().getResources().getDrawable(iconRes));
        } else {
            centerIcon = null;
        }
    }

    /**
     * Rebuilds all three icon bitmaps under the tint rule for the new state.
     */
    public void setIsActive(boolean isActive) {
        active = isActive;
        Resources resources = getResources();

        loadIcons(resources);
        loadCenterIcon(resources);
    }

    /**
     * Bundle keys shared by save and restore.
     */
    private interface Keys {
        String SAVED_INSTANCE = "Bundle.Keys.SAVED_INSTANCE";
        String IS_ACTIVE = "Bundle.Keys.IS_ACTIVE";
        String IS_ENABLED = "Bundle.Keys.IS_ENABLED";
        String IS_CHECKED = "Bundle.Keys.IS_CHECKED";
        String TRANSLATION_Y = "Bundle.Keys.TRANSLATION_Y";
    }
}
