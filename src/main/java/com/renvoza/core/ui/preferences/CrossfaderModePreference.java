package com.renvoza.core.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvoza.core.R;

/**
 * Settings row of the crossfader curve: its summary names the mode stored under the preference's
 * key (1 for the first entry of the modes list).
 */
@SuppressWarnings("deprecation")
public class CrossfaderModePreference extends Preference {

    public CrossfaderModePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateView(view);
    }

    /**
     * Shows the stored crossfader mode in the row's summary.
     */
    public void updateView(View view) {
        String[] modes = getContext().getResources().getStringArray(R.array.a);
        int mode = getSharedPreferences().getInt(getKey(), 1);
        String name = modes[Math.max(0, Math.min(modes.length - 1, mode - 1))];
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setText(name);
        summary.setVisibility(View.VISIBLE);
    }
}
