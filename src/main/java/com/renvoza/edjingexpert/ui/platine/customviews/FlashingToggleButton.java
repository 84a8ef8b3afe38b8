/*
 * Toggle button that builds a ClickThrottle from two styled integer attributes at construction and
 * starts it, then forwards flashing start, state and stop requests to it.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.renvoza.core.ui.ClickThrottle;
import com.renvoza.edjingexpert.R;

public class FlashingToggleButton extends ToggleButton {
    ////////////////////////////////////////
    // Private attributes
    ////////////////////////////////////////

    private ClickThrottle blinker;

    ////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////

    public FlashingToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlinker(context, attrs);
    }

    ////////////////////////////////////////
    // Initialization
    ////////////////////////////////////////

    protected void initBlinker(Context context, AttributeSet attrs) {
        long interval;
        int count;


        // Read through the theme with no default style attribute or resource.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.FlashingToggleButton,
                0, 0
        );

        try {
            interval = attributes.getInteger(0, 1000);
            count = attributes.getInteger(1, -1);

            // the singular cycle should be half of interval
            interval /= 2;
            // if counts are specified, they are specifying visible/invisible blinks
            count = Math.max(count, count * 2);

            // With the defaults, interval becomes 500 and count stays -1, since max(-1, -2) is -1.
            // A count of 3 becomes 6, so negative counts are left as they are and positive ones
            // doubled.
            blinker = new ClickThrottle(interval, count);
        } finally {
            attributes.recycle();
        }

        if (blinker != null)
            blinker.start();
    }

    ////////////////////////////////////////
    // Public API
    ////////////////////////////////////////

    public void startFlashing() {
        // Passes this button to the throttle, which the constructor has already created and
        // started.
        blinker.handleClick(this);
    }

    public void setFlashing(int count, boolean selectCurrent) {
        blinker.startWithState(count, selectCurrent);
    }

    public void stopFlashing() {
        blinker.stop(this);
    }
}
