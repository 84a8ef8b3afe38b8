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
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True while the shared storage is present but still being checked.
     */
    boolean isScanning() {
        return Environment.MEDIA_CHECKING.equals(Environment.getExternalStorageState());
    }
}
