/*
 * Shows the crossfader modes as a list with an icon per row; tapping a row saves the chosen mode
 * in default shared preferences, applies it to the first turntable controller and finishes with
 * RESULT_OK. The row position maps to the mode number by adding one, and the icon switch covers
 * only positions 0 to 7, so the string array must not have more than eight entries.
 */
package com.renvoza.core.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableInterface;
import com.renvoza.core.R;

public class CrossfaderSettingsActivity extends AppCompatActivity {


    /**
     * First controller of the shared SSTurntable instance, set in onCreate before any row can be
     * tapped.
     */
    private SSTurntableInterface mTurntable;

    private void initToolbar() {

        // Replaces the default action bar with the layout's toolbar so the home-as-up arrow can be
        // handled in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.V6);


        toolbar.setTitle(getResources().getString(R.string.y3));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Persists and applies the mode for a tapped row; preferences and the turntable receive the
     * same value.
     */
    private void onClickOnCrossfaderMode(int position) {

        // Modes are numbered from one: the first row (position 0) stores and sets mode 1, the
        // eighth row (position 7) mode 8.
        int mode = position + 1;

        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settingsPrefs.edit();
        editor.putInt(getResources().getString(R.string.E2), mode);
        // apply() writes asynchronously, so the turntable is updated without waiting for the disk
        // write.
        editor.apply();

        mTurntable.setCrossfaderMode(mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.f);

        // Uses the first controller only; mode changes here never reach other controllers.
        mTurntable = SSTurntable.getInstance().getTurntableControllers().get(0);

        initToolbar();

        // configure list of crossfader modes
        ListView listView = (ListView) findViewById(android.R.id.list);
        // Row order in this array defines the mode numbers and the icons chosen by position.
        String[] items = getResources().getStringArray(R.array.a);
        SettingsItemAdapter adapter = new SettingsItemAdapter(this, R.layout.n0, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                onClickOnCrossfaderMode(position);

                // The result intent carries no extras; the caller only learns that a mode was
                // picked, and can read the new value from the preferences.
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow closes the screen without changing the mode and without
            // setting a result.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class SettingsItemAdapter extends ArrayAdapter<String> {

        public SettingsItemAdapter(Context context, int resource, String[] objects) {

            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            String item = getItem(position);

            // reuse cached view if possible
            ViewHolder holder;
            // Holder caches the two child views in the row's tag so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.n0, null, false);
                holder = new ViewHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.U6);
                holder.iconView = (ImageView) convertView.findViewById(R.id.u1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // set title
            holder.titleView.setText(item);

            // set icon
            holder.iconView.setImageDrawable(getIconDrawable(position));

            return convertView;
        }

        @Nullable
        private Drawable getIconDrawable(int position) {

            // Icons are picked by row position, not by text; a ninth row would throw
            // IllegalStateException from getView.
            switch (position) {

                case 0:
                    return ContextCompat.getDrawable(getContext(), R.drawable.l);
                case 1:
                    return ContextCompat.getDrawable(getContext(), R.drawable.m);
                case 2:
                    return ContextCompat.getDrawable(getContext(), R.drawable.g);
                case 3:
                    return ContextCompat.getDrawable(getContext(), R.drawable.f);
                case 4:
                    return ContextCompat.getDrawable(getContext(), R.drawable.k);
                case 5:
                    return ContextCompat.getDrawable(getContext(), R.drawable.j);
                case 6:
                    return ContextCompat.getDrawable(getContext(), R.drawable.h);
                case 7:
                    return ContextCompat.getDrawable(getContext(), R.drawable.i);
                default:
                    throw new IllegalStateException("This position should not exist");
            }
        }

        private class ViewHolder {

            public TextView titleView;
            public ImageView iconView;
        }
    }
}
