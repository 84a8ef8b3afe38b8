package com.belberio.android.mixfader.library.calibration;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.belberio.android.mixfader.library.R;

/**
 * A view showing the end of calibration and allowing to go pass it with a click.
 */
public class CalibrationEndView extends LinearLayout implements View.OnClickListener {

    /**
     * May stay null; clicks are then ignored.
     */
    private EndCalibrationListener listener;

    /**
     * Constructor of the end calibration view.
     *
     * @param context The default context.
     */
    public CalibrationEndView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.j, this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Fills the parent's width, wraps its content's height and is centered.
        setLayoutParams(layoutParams);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        ImageView imageView = findViewById(R.id.D);
        // SRC_ATOP keeps the image's shape and alpha but replaces its color with the tint.
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.a), android.graphics.PorterDuff.Mode.SRC_ATOP);

        // The whole view is the click target, not a single button.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onEndCalibrationClicked(view);
        }
    }

    /**
     * Define the callback to be notified by a click on this view.
     *
     * @param listener the callback to set.
     */
    public void setEndCalibrationCallback(EndCalibrationListener listener) {
        // Passing null turns the callback off.
        this.listener = listener;
    }

    /**
     * Callback to know when this view is clicked.
     */
    interface EndCalibrationListener {

        /**
         * Be notified when end calibration view is clicked.
         *
         * @param v the view that was clicked.
         */
        void onEndCalibrationClicked(View v);
    }
}
