package com.belberio.android.sdk.multisource.core.error;

import android.util.Log;

import com.belberio.android.sdk.multisource.core.ErrorListener;

/**
 * Hands the errors of the music sources to the {@link ErrorListener} given to
 * MultiSourceLibrary.builder. Without a listener the error is only logged.
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private static ErrorListener errorListener;

    private ErrorReporter() {
    }

    public static void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public static void report(Throwable error) {
        ErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(error);
        } else {
            Log.e(TAG, "Unreported error", error);
        }
    }
}
