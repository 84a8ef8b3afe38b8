package com.belberio.android.mixfader.library.calibration;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belberio.android.mixfader.library.R;

/**
 * A view showing the beginning of calibration and allowing to start calibration with a click.
 */
public class CalibrationInitialView extends LinearLayout implements View.OnClickListener {

    private View startButton;
    private View secondaryView;
    private TextView titleText;

    private StartCalibrationListener listener;

    /**
     * Constructor of the initial calibration view.
     *
     * @param context The default context.
     */
    public CalibrationInitialView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.k, this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        startButton = findViewById(R.id.A);
        startButton.setOnClickListener(this);
        // Initial state has the button shown and the secondary view hidden; onClick swaps them.
        startButton.setVisibility(VISIBLE);

        secondaryView = findViewById(R.id.B);
        secondaryView.setVisibility(GONE);

        titleText = findViewById(R.id.C);
        titleText.setText(R.string.h);
    }

    @Override
    public void onClick(View view) {
        // Without a listener a click changes nothing and the button stays visible.
        if (listener != null) {
            // The listener runs before the UI switches, so if it throws, the view keeps its
            // initial state.
            listener.onStartCalibrationButtonClicked(view);
            // Hiding the button keeps this view from starting calibration a second time.
            startButton.setVisibility(GONE);
            titleText.setText(R.string.i);
            secondaryView.setVisibility(VISIBLE);
        }
    }

    /**
     * Define the callback to be notified by a click on this button.
     *
     * @param listener the callback to set.
     */
    public void setStartCalibrationButtonCallback(StartCalibrationListener listener) {
        this.listener = listener;
    }

    /**
     * Callback to know when this button is clicked.
     */
    interface StartCalibrationListener {

        /**
         * Be notified when start button is clicked.
         *
         * @param v the view that was clicked.
         */
        void onStartCalibrationButtonClicked(View v);
    }
}
