/*
 * A Button whose measured size is passed through AspectRatioHelper.fit, with an optional font from
 * the assets and its selected flag kept in saved instance state.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Button;

import com.belberio.apps.renvoza.expert.le.R;

public class RatioButtonView extends Button {

    protected AspectRatioHelper measurer;

    public RatioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        measurer = new AspectRatioHelper(context, attrs);

        if (attrs != null) {
            // The font is loaded from assets/fonts/ only on tablets or before Lollipop; elsewhere
            // the default typeface stays.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.RatioButtonView);
            try {
                String fontFileName = typedArray.getString(0);
                if (fontFileName != null) {
                    if (context.getResources().getBoolean(R.bool.isTablet)
                            || Build.VERSION_CODES.LOLLIPOP > android.os.Build.VERSION.SDK_INT) {
                        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFileName);
                        setTypeface(font);
                    }
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMeasured = getMeasuredWidth();
        int heightMeasured = getMeasuredHeight();

        // fit gets the measured width and height, and the first two elements it returns become the
        // new width and height.
        int[] dimensions = measurer.fit(widthMeasured, heightMeasured);

        setMeasuredDimension(dimensions[0], dimensions[1]);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; the cast fails for any other state.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setSelected(savedState.checked);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The selected flag is saved under the field name checked.
        boolean isChecked = isSelected();
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, isChecked);
    }

    private static class SavedState extends BaseSavedState {

        /**
         * Lets the framework rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public boolean checked;

        /**
         * Reads in the order writeToParcel wrote: the superclass part first, then one byte where 1
         * means checked and any other value unchecked.
         */
        private SavedState(Parcel source) {
            super(source);
            byte checkedByte = source.readByte();
            checked = checkedByte == 1;
        }

        public SavedState(Parcelable superState, boolean checked) {
            super(superState);
            this.checked = checked;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (checked ? 1 : 0));
        }
    }
}
