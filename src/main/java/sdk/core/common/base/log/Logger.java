/*
 * Thin wrappers over logcat: debug messages go through log, and errors with their throwable
 * through logError.
 */
package sdk.core.common.base.log;

import android.util.Log;

/**
 * Logcat output shared by the kits.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
