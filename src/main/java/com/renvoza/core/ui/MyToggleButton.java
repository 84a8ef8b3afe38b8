/*
 * Toggle button that applies a custom typeface when the force_custom_font resource is true or the
 * device runs below Lollipop. It reads the MyButton styleable and its font attribute, so it takes
 * the same layout attribute as MyButton. applyCustomFont is protected and runs from the
 * constructor, so an override such as ToggleImageButton's runs before the subclass's field
 * initializers.
 */
package com.renvoza.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.renvoza.core.R;
import com.renvoza.core.typeface.TypefaceCache;

public class MyToggleButton extends ToggleButton {

    private Typeface typeface;

    public MyToggleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    protected void applyCustomFont(final Context context, final AttributeSet attrs) {

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyButton, 0, 0);

        final boolean forceCustomFont = context.getResources().getBoolean(R.bool.force_custom_font) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        if (forceCustomFont) {
            //use typeface, if not set, default to the app font
            try {
                final String font = a.getString(R.styleable.MyButton_font);
                if (font != null) {
                    // A named font is loaded from assets/fonts; with no font attribute the cached
                    // app typeface is used.
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
                } else {
                    typeface = TypefaceCache.getInstance().getTypeface();
                }
            } finally {
                // The TypedArray is recycled on both branches, and here even if the asset load
                // throws.
                a.recycle();
            }

            setTypeface(typeface);
        } else {
            a.recycle();
        }

    }
}
