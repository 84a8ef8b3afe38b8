/*
 * A vertical view holding a title and two clickable text buttons, inflated from a layout resource.
 * Clicks from both buttons go through this view's own onClick to an optional listener, and
 * setColors tints the title and both buttons.
 */
package com.ralvalor.android.sdk.customer.support;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

class ActionsLayout extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView firstButton;
    private TextView secondButton;
    private ActionsListener listener;

    public ActionsLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflation must come before the findViewById calls, because the title and buttons are
        // children of the layout attached to this view.
        inflate(context, R.layout.support_c, this);
        setOrientation(VERTICAL);
        titleView = (TextView) findViewById(R.id.f);
        firstButton = (TextView) findViewById(R.id.e);
        firstButton.setOnClickListener(this);
        secondButton = (TextView) findViewById(R.id.d);
        secondButton.setOnClickListener(this);
    }

    void setColors(@ColorInt int primary, @ColorInt int accent) {
        titleView.setTextColor(primary);

        firstButton.setTextColor(accent);
        // mutate() gives this button its own drawable state, so the accent tint doesn't reach
        // other views sharing the same background drawable.
        firstButton.getBackground().mutate().setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);

        secondButton.setTextColor(accent);
        secondButton.getBackground().mutate().setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
    }

    void setListener(ActionsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both buttons share this handler, so the view id picks the callback. With no listener
        // set, clicks are ignored, and any other id throws.
        if (id == R.id.e) {
            if (listener != null) {
                listener.onFirstClick();
            }
        } else if (id == R.id.d) {
            if (listener != null) {
                listener.onSecondClick();
            }
        } else {
            throw new IllegalStateException("the id of view clicked isn't supported.");
        }
    }

    interface ActionsListener {
        void onFirstClick();
        void onSecondClick();
    }
}
