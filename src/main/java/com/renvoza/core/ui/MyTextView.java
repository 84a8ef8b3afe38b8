/*
 * Text view that swaps in a custom typeface when the force_custom_font resource is true or the
 * device runs below Lollipop. A font named in the layout attribute is loaded from the assets fonts
 * folder; without one, the shared typeface from TypefaceCache is used.
 */
package com.renvoza.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvoza.core.R;
import com.renvoza.core.typeface.TypefaceCache;

public class MyTextView extends TextView {

    private Typeface typeface;


    public MyTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);

    }

    private void applyCustomFont(final Context context, final AttributeSet attrs) {


        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyTextView, 0, 0);

        final boolean forceCustomFont = context.getResources().getBoolean(R.bool.force_custom_font) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        // Skipped when isInEditMode is true, so layout editor previews keep the default typeface
        // and load no assets.
        if (!this.isInEditMode() && forceCustomFont) {

            //use typeface, if not set, default to the app font
            try {
                final String font = a.getString(R.styleable.MyTextView_font);
                if (font != null) {
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
                } else {
                    typeface = TypefaceCache.getInstance().getTypeface();
                }
            } finally {
                // Recycles even when createFromAsset throws; the else branch covers the path where
                // no font is applied.
                a.recycle();
            }

            setTypeface(typeface);
        } else {
            a.recycle();
        }
    }
}
