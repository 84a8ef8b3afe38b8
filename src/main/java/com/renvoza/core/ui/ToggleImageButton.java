/*
 * Toggle button that, depending on its enabled, checked and pressed state, either draws one of two
 * bitmaps or, in text mode, only recolours its text. Attributes are read at construction into
 * colours, images and flags. Each non-zero colour becomes a LightingColorFilter, which onDraw
 * applies through one shared Paint. onMeasure sizes the view from the larger image plus padding
 * and stores the padded drawing rectangle in bounds for onDraw. Setters change a colour or image
 * and invalidate, and a colour of 0 means no filter.
 */
package com.renvoza.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.renvoza.core.R;

/**
 * Button view that can have diff "checked" image rather than just diff "selected" background.
 */
public class ToggleImageButton extends MyToggleButton {
    private BitmapDrawable imageOn;
    /**
     * Drawn both when unchecked and when disabled.
     */
    private BitmapDrawable imageOff;

    private Paint paint;

    private boolean textMode = false;
    private boolean stretchToBounds = true;

    private LightingColorFilter colorFilterOn;
    private LightingColorFilter colorFilterOff;
    private LightingColorFilter pressedFilter;
    private LightingColorFilter disabledFilter;

    private Rect bounds;

    private int colorOn = 0;
    private int colorOff = 0;
    private int pressedColor = 0;
    private int disabledColor = Color.GRAY;

    /**
     * -1 means no alpha attribute; otherwise a fraction applied only to the unchecked image.
     */
    private float alpha = -1;


    public ToggleImageButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Called a second time because the super constructor's call to this override ran before
        // this class's field initializers, which then reset textMode, stretchToBounds, the colours
        // and alpha to their declared values; this call reloads the attributes over them.
        applyCustomFont(context, attrs);
    }


    @Override
    protected void applyCustomFont(final Context context, final AttributeSet attrs) {

        // Applies the font attributes first, as handled by MyToggleButton.
        super.applyCustomFont(context, attrs);

        loadAttributes(context, attrs);

        if (!textMode) {

            // Outside text mode both images are required, and the texts are cleared so only the
            // bitmap shows.
            if (imageOn == null || imageOff == null) {
                throw new IllegalStateException(" the imageOn and/or imageOff is null!");
            }
            this.setText(null);
            this.setTextOn(null);
            this.setTextOff(null);

            // Only non-zero colours get a filter; a null filter leaves that state's bitmap
            // untinted.
            if (colorOn != 0) {
                colorFilterOn = new LightingColorFilter(colorOn, 1);
            }
            if (colorOff != 0) {
                colorFilterOff = new LightingColorFilter(colorOff, 1);
            }

        } else {
            // textMode == true
            if (colorOn != 0) {
                // Both colours set the text colour here, so when both are given, colorOff is
                // applied last; onDraw recolours by state anyway.
                setTextColor(colorOn);
            }
            if (colorOff != 0) {
                setTextColor(colorOff);
            }
        }

        // disabledColor defaults to gray, so a disabled filter exists unless the attribute is
        // explicitly 0.
        if (disabledColor != 0) {
            disabledFilter = new LightingColorFilter(disabledColor, 1);
        }


        if (pressedColor != 0) {
            pressedFilter = new LightingColorFilter(pressedColor, 1);
        }


        // bounds stays empty until onMeasure fills it, and onMeasure only does so when both images
        // are set.
        bounds = new Rect();
        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Current field values serve as the attribute defaults, and the TypedArray is recycled even if
     * a read throws.
     */
    protected void loadAttributes(final Context context, final AttributeSet attrs) {
        // Custom attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ToggleImageButton, 0, 0);
        try {
            textMode = a.getBoolean(R.styleable.ToggleImageButton_textMode, textMode);
            stretchToBounds = a.getBoolean(R.styleable.ToggleImageButton_stretchToBounds, stretchToBounds);

            // first get the images
            imageOn = (BitmapDrawable) a.getDrawable(R.styleable.ToggleImageButton_imageOn);
            // Both image attributes must resolve to bitmap drawables, or the casts throw
            // ClassCastException; an absent attribute leaves the field null.
            imageOff = (BitmapDrawable) a.getDrawable(R.styleable.ToggleImageButton_imageOff);

            alpha = a.getFloat(R.styleable.ToggleImageButton_alpha, alpha);

            // color filters
            // each color is specified by the R.styleable.{label}, where the label is colorFilter+{On|Off|Pressed|Disabled}
            colorOn = a.getColor(R.styleable.ToggleImageButton_colorFilterOn, colorOn);
            colorOff = a.getColor(R.styleable.ToggleImageButton_colorFilterOff, colorOff);
            pressedColor = a.getColor(R.styleable.ToggleImageButton_colorFilterPressed, pressedColor);
            disabledColor = a.getColor(R.styleable.ToggleImageButton_colorFilterDisabled, disabledColor);
        } finally {
            a.recycle();
        }
    }


    public int getColorFilterOff() {
        return colorOff;
    }

    /**
     * The colour setters share one rule: 0 clears the filter, any other colour builds a new one,
     * and the view then redraws.
     */
    public void setColorFilterOff(final int c) {
        this.colorOff = c;

        if (c == 0) {
            colorFilterOff = null;
        } else {
            colorFilterOff = new LightingColorFilter(colorOff, 1);
        }

        invalidate();
    }

    public int getColorFilterOn() {
        return colorOn;
    }

    public void setColorFilterOn(final int c) {
        this.colorOn = c;

        if (c == 0) {
            colorFilterOn = null;
        } else {
            colorFilterOn = new LightingColorFilter(colorOn, 1);
        }

        invalidate();
    }


    public int getDisabledColor() {
        return disabledColor;
    }

    public void setDisabledColor(final int c) {
        this.disabledColor = c;

        if (this.disabledColor == 0) {
            this.disabledFilter = null;
        } else {
            this.disabledFilter = new LightingColorFilter(this.disabledColor, 1);
        }

        invalidate();
    }

    public BitmapDrawable getImageOff() {
        return imageOff;
    }

    /**
     * Only invalidates, so an image of a different size keeps the old bounds until the next layout
     * pass.
     */
    public void setImageOff(final BitmapDrawable image) {
        this.imageOff = image;
        invalidate();
    }

    public BitmapDrawable getImageOn() {
        return imageOn;
    }

    public void setImageOn(final BitmapDrawable image) {
        this.imageOn = image;
        invalidate();
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public void setPressedColor(final int c) {
        this.pressedColor = c;

        if (pressedColor == 0) {
            this.pressedFilter = null;
        } else {
            this.pressedFilter = new LightingColorFilter(pressedColor, 1);
        }

        invalidate();
    }


    public void setColorFilterOnResource(final int resId) {
        // Resolves the colour resource through ContextCompat, then follows setColorFilterOn's rule
        // that 0 means no filter.
        setColorFilterOn(ContextCompat.getColor(getContext(), resId));
    }

    public void setColorFilterOffResource(final int resId) {
        setColorFilterOff(ContextCompat.getColor(getContext(), resId));
    }

    public void setDisabledColorResource(final int resId) {
        setDisabledColor(ContextCompat.getColor(getContext(), resId));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!textMode) {

            // The Paint is shared across states, so its filter is reset on each draw before the
            // current state's filter is chosen.
            paint.setColorFilter(null);
            Bitmap bitmap;


            // States are checked in order: enabled and checked uses imageOn, enabled and unchecked
            // uses imageOff, and disabled uses imageOff with the disabled filter whatever the
            // checked state.
            if (isEnabled() && isChecked()) {
                //Selected
                // set color
                if ((isPressed()) && pressedFilter != null) {
                    // When a pressed filter exists, it takes priority over the on colour.
                    paint.setColorFilter(pressedFilter);
                } else if (colorFilterOn != null) {
                    paint.setColorFilter(colorFilterOn);
                }

                // set alpha
                if (alpha != -1) {
                    // With an alpha attribute set, the checked image is drawn fully opaque, and
                    // the fraction applies only to the unchecked one.
                    paint.setAlpha(255);
                }

                // set the bitmap
                bitmap = imageOn.getBitmap();

            } else if (isEnabled() && !isChecked()) {
                //Not selected
                if ((isPressed()) && pressedFilter != null) {
                    paint.setColorFilter(pressedFilter);
                } else if (colorFilterOff != null) {
                    paint.setColorFilter(colorFilterOff);
                }

                if (alpha != -1) {
                    // Example: alpha 0.4 gives (int)(255 * 0.4) = 102.
                    paint.setAlpha((int) (255.0f * alpha));
                }

                bitmap = imageOff.getBitmap();
            } else {
                // Disabled
                if (disabledFilter != null) {
                    paint.setColorFilter(disabledFilter);
                }

                bitmap = imageOff.getBitmap();
            }

            if (!stretchToBounds) {
                // Unstretched, the bitmap is drawn at its own pixel size, centred in bounds: with
                // the centre at (40, 30), a 24x24 bitmap draws at (28, 18).
                canvas.drawBitmap(bitmap,
                        bounds.centerX() - (bitmap.getWidth() / 2),
                        bounds.centerY() - (bitmap.getHeight() / 2), paint);
            } else {
                // This should handle dpi scaling and such
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }


        } else {
            // textMode == true
            if (isEnabled() && isChecked() && colorOn != 0) {
                // Text mode recolours on each draw, and a state whose colour is 0 falls through to
                // disabledColor.
                setTextColor(colorOn);
            } else if (isEnabled() && !isChecked() && colorOff != 0) {
                setTextColor(colorOff);
            } else {
                setTextColor(disabledColor);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measures normally first, so without both images the default button size stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (imageOn == null || imageOff == null) {
            return;
        }

        // The minimum is the larger intrinsic size plus padding: images 48 and 40 wide with 8 px
        // padding on each side give 64.
        final int minWidth = Math.max(imageOn.getIntrinsicWidth(), imageOff.getIntrinsicWidth())
                + getPaddingRight() + getPaddingLeft();

        final int minHeight = Math.max(imageOn.getIntrinsicHeight(), imageOff.getIntrinsicHeight())
                + getPaddingTop() + getPaddingBottom();

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth = minWidth;
        int measuredHeight = minHeight;

        // EXACTLY takes the parent's size, AT_MOST caps the minimum (64 under a 50 limit gives
        // 50), and UNSPECIFIED keeps the minimum.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(minWidth, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(minHeight, heightSize);
        }

        setMeasuredDimension(measuredWidth, measuredHeight);

        // The drawing rectangle is the measured area inset by the padding; 64 wide with 8 px
        // padding spans 8 to 56.
        bounds.set(getPaddingLeft(), getPaddingTop(), measuredWidth - getPaddingRight(), measuredHeight - getPaddingBottom());
    }

    @Override
    public void setChecked(final boolean checked) {
        super.setChecked(checked);
        // Redraws so onDraw picks the image and filter for the new checked state.
        invalidate();
    }


}
