/*
 * Implements every lifecycle hook with an empty body, so forwarding calls to it has no effect. The
 * constructor neither uses nor keeps its activity and fragment arguments.
 */
package com.renvoza.edjingexpert.helpers;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.renvoza.edjingexpert.activities.ProSettingsActivity;

public class ProSettingsHandler implements ActivityLifecycleHandler {

    public ProSettingsHandler(Activity activity, ProSettingsActivity.ProSettingsFragment fragment) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {
        //Stub
    }

    @Override
    public void onStop() {
        //Stub
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Stub
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Stub
    }

}
