/*
 * Binds four automix settings to the default shared preferences. Each control is first set from
 * the stored value, and then a listener writes every user change straight back with apply(). The
 * two seek bars share bindSeconds, which maps a 0-based progress to 1-based seconds. The sync and
 * effect keys come from string resources, so they match whatever other code reads those keys.
 */
package com.renvoza.core.activities.automix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvoza.core.R;

import java.util.Arrays;

/**
 * Automix settings: the longest transition and the crossfade length (seconds, stored as floats),
 * continuous sync and the transition effect. AutomixManager reads them in loadPreferences, which
 * the automix screen calls when it resumes.
 */
public class AutomixSettingsActivity extends AppCompatActivity {

    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_automix_settings);
        // Every control below reads and writes this one preferences file.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored value defaults to 30 seconds, and the bar allows 1 to 60.
        bindSeconds(R.id.automix_settings_transition, R.id.automix_settings_transition_value,
                getString(R.string.T2), 30, 60);
        // The stored value defaults to 10 seconds, and the bar allows 1 to 30.
        bindSeconds(R.id.automix_settings_crossfade, R.id.automix_settings_crossfade_value,
                getString(R.string.I2), 10, 30);

        final String syncKey = getString(R.string.B2);
        CheckBox sync = (CheckBox) findViewById(R.id.automix_settings_sync);
        sync.setChecked(mPreferences.getBoolean(syncKey, false));
        sync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                mPreferences.edit().putBoolean(syncKey, checked).apply();
            }
        });

        final String effectKey = getString(R.string.C2);
        // The stored effect is the entry's text, not its index.
        final String[] effects = getResources().getStringArray(R.array.b);
        Spinner effect = (Spinner) findViewById(R.id.automix_settings_effect);
        effect.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, effects));
        // indexOf returns -1 when the stored text is not in the array; max turns that into the
        // first entry.
        effect.setSelection(Math.max(0, Arrays.asList(effects).indexOf(mPreferences.getString(effectKey, effects[0]))));
        effect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the text at the selected position, so the stored value always matches one
                // of the entries.
                mPreferences.edit().putString(effectKey, effects[position]).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Binds a seek bar (1 to max seconds) to a float preference and shows its value.
     */
    private void bindSeconds(int seekBarId, int valueId, final String key, float defaultValue, int max) {
        final TextView value = (TextView) findViewById(valueId);
        SeekBar seekBar = (SeekBar) findViewById(seekBarId);
        // Progress starts at 0 and one second is added back, so a max of 60 gives progress 0 to
        // 59, shown as 1 to 60 seconds.
        seekBar.setMax(max - 1);
        // The cast drops the fraction: a stored 12.7 shows as 12 seconds.
        int seconds = (int) mPreferences.getFloat(key, defaultValue);
        seekBar.setProgress(seconds - 1);
        value.setText(getString(R.string.automix_settings_seconds, seconds));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                value.setText(getString(R.string.automix_settings_seconds, progress + 1));
                // Only changes made by the user are saved; a programmatic setProgress updates the
                // label but does not overwrite the preference.
                if (fromUser) {
                    // Progress 9 is stored as 10.0f, the same float type that getFloat reads
                    // above.
                    mPreferences.edit().putFloat(key, progress + 1).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
