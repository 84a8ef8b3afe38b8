/*
 * Extends ToggleButton so that its measured size passes through an AspectRatioHelper, whose fitted
 * width and height become the final size. Construction builds the helper from the layout
 * attributes and may apply a font from assets. The selected flag is added to the saved state
 * through a nested Parcelable, while the checked state is left to the superclass.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.belberio.apps.renvoza.expert.le.R;

/**
 * ToggleButton view that keeps its aspect ratio
 */
public class RatioToggleButtonView extends ToggleButton {

    /**
     * Aspect ratio helper
     */
    protected AspectRatioHelper sizer;

    public RatioToggleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizer(context, attrs);
    }

    /**
     * Initialize the sizer and the typeface.
     *
     * @param context the used Context
     * @param attrs   the AttributeSet used for initialization
     */
    protected void initSizer(Context context, AttributeSet attrs) {
        // Created before the attrs check, so the sizer exists even without attributes.
        sizer = new AspectRatioHelper(context, attrs);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    com.renvoza.edjingexpert.R.styleable.RatioToggleButtonView);
            String fontPath;

            fontPath = a.getString(0);
            if (fontPath != null) {
                // The font is applied only on tablets or before Lollipop; elsewhere the default
                // typeface remains.
                if (context.getResources().getBoolean(R.bool.isTablet)
                        || Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
                    setTypeface(
                            Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontPath));
                }
            }
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // fit returns the width at index 0 and the height at index 1, replacing the size the
        // superclass measured.
        int[] sizes = sizer.fit(measuredWidth, measuredHeight);

        setMeasuredDimension(sizes[0], sizes[1]);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes a state built by onSaveInstanceState below; any other Parcelable type
        // raises ClassCastException.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        setSelected(ss.selected);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        boolean selected = isSelected();

        Parcelable superState = super.onSaveInstanceState();

        return new SavedState(superState, selected);
    }

    private static class SavedState extends BaseSavedState {
        /**
         * Parcelable requires this CREATOR to rebuild the state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public boolean selected;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Stored as one byte, 1 for selected and 0 otherwise, after the superclass fields; the
            // Parcel constructor reads it back in the same order.
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        public SavedState(Parcelable superState, boolean selected) {
            super(superState);
            this.selected = selected;
        }

        private SavedState(Parcel in) {
            super(in);
            this.selected = in.readByte() == 1;
        }
    }
}
