/*
 * An LRU map from keys to files that deletes a file from disk when its entry leaves the cache.
 * Because sizeOf keeps LruCache's default of 1 per entry, maxSize is an entry count.
 */
package com.belberio.android.sdk.multisource.deezer.rest.downloader;

import android.util.Log;

import androidx.collection.LruCache;

import java.io.File;

public class DownloadedFileLruCache extends LruCache<String, File> {

    private static final String TAG = "DownloadedFileLruCache";

    public DownloadedFileLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, File oldValue, File newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // The && short-circuits, so delete is tried only when the file exists. The else log
        // records whether the file is still there.
        if (oldValue.exists() && oldValue.delete()) {
            Log.d(TAG, "entryRemoved : " + key);
        } else {
            Log.d(TAG, "entry not removed : " + key + " - " + oldValue.exists());
        }
    }
}
