/*
 * Button that, when the force_custom_font resource is true or the device runs below Lollipop,
 * replaces its typeface. It uses the font named in its layout attribute, loaded from the assets
 * fonts folder, or the app-wide typeface from TypefaceCache when no font is named. Otherwise the
 * platform typeface is kept.
 */
package com.renvoza.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.renvoza.core.R;
import com.renvoza.core.typeface.TypefaceCache;

public class MyButton extends Button {
    private Typeface typeface;


    public MyButton(final Context context, final AttributeSet attrs) {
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
                    // The attribute value is a path relative to assets/fonts, so font "a.ttf"
                    // loads "fonts/a.ttf".
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
                } else {
                    typeface = TypefaceCache.getInstance().getTypeface();
                }
            } finally {
                // finally recycles the TypedArray even if loading the asset throws; the else
                // branch recycles it when no custom font is applied.
                a.recycle();
            }

            setTypeface(typeface);
        } else {
            a.recycle();
        }

    }
}
