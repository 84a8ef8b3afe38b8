/*
 * Groups the lifecycle, activity-result and permission callbacks that an activity can forward to a
 * helper object implementing them.
 */
package com.renvoza.edjingexpert.helpers;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface ActivityLifecycleHandler {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void onStart();

    void onStop();

    void onCreate();

    void onDestroy();

}
