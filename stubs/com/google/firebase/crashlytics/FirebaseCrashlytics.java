// Stand-in for Firebase Crashlytics (not served here): no crash reporting service; log lines and
// recorded exceptions go to logcat only.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Process-wide crash reporter stand-in.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(@NonNull String message) {
        Log.d(TAG, message);
    }

    public void recordException(@NonNull Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
    }
}
