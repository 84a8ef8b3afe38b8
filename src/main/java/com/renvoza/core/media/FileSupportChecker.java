package com.renvoza.core.media;

import android.os.Environment;

/**
 * Reads the state of the shared storage that holds the user's audio files.
 */
class FileSupportChecker {

    /**
     * True when the shared storage is mounted and readable.
     */
    boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True while the shared storage is present but still being checked.
     */
    boolean isScanning() {
        return Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState());
    }
}
