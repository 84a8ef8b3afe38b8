package com.renvoza.edjingexpert.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.belberio.apps.renvoza.expert.le.R;

/**
 * This class displays what's new in last update of the application
 */
public class WhatsNewActivity extends AppCompatActivity {

    private static final String TAG = "WhatsNewActivity";

    /**
     * Threshold for showing the screen. It is compared with the version code stored in the
     * preferences.
     */
    private static final int NEW_VERSION_CODE = 27;

    // Preferences constants assets
    private static final String PREFERENCES_NAME = "WhatsNewActivity";
    private static final String KEY_LAST_VERSION_CODE = "WhatsNewActivity.KEY_LAST_VERSION_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsnew);

        Button closeButton = (Button) findViewById(R.id.buttonOk);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Return true if the last version code stored in the preferences is lower than NEW_VERSION_CODE.
     * In that case, this method stores the current version code (at least NEW_VERSION_CODE) in the preferences.
     * @return true if the what's new activity has to been shown, false otherwise.
     */
    public static boolean hasToDisplayWhatsNewActivity(Context context) {
        // A null context throws instead of returning false.
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }

        try {
            // Clamped so the stored value is never below NEW_VERSION_CODE. After one true result,
            // later calls return false. For example, an installed versionCode of 20 stores 27.
            int currentVersionCode = Math.max(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, NEW_VERSION_CODE);
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            // With nothing stored, the default equals NEW_VERSION_CODE, so the first check returns
            // false. Only a stored value below it triggers display.
            int lastVersionCode = sharedPreferences.getInt(KEY_LAST_VERSION_CODE, NEW_VERSION_CODE);

            if (NEW_VERSION_CODE > lastVersionCode) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(KEY_LAST_VERSION_CODE, currentVersionCode);
                editor.apply();

                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, nothing is stored and the result is false.
            Log.e(TAG, e.toString());
        }

        return false;
    }

    public static void startFromActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WhatsNewActivity.class));
    }
}
