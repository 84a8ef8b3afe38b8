package com.belberio.android.mixfader.library.calibration;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.belberio.android.mixfader.library.R;

/**
 * A view showing the middle of calibration with progression indication.
 */
public class CalibrationProgressView extends LinearLayout {

    private TextView progressText;

    /**
     * Constructor of the calibration progress view.
     *
     * @param context The default context.
     */
    public CalibrationProgressView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.l, this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Looked up once; setTextProgress writes into it.
        progressText = findViewById(R.id.F);

        ProgressBar progressBar = findViewById(R.id.E);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.a), android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Define the progression text display for instructions.
     *
     * @param stringRes the string resource id to display.
     */
    public void setTextProgress(@StringRes int stringRes) {
        // Takes a resource id, not text; an id with no matching string throws
        // Resources.NotFoundException.
        progressText.setText(stringRes);
    }
}
