/*
 * LRU cache from keys to downloaded files that deletes a file from disk whenever its entry leaves
 * the cache, whether by eviction, removal or replacement. Size counts entries, because sizeOf is
 * not overridden.
 */
package com.belberio.android.sdk.multisource.renridex.rest;

import android.util.Log;

import androidx.collection.LruCache;

import java.io.File;

/**
 * Cache for downloaded files
 */
public class DownloadedFileLruCache extends LruCache<String, File> {

    private static final String TAG = "DownloadedFileLruCache";

    /**
     * {@link DownloadedFileLruCache Constructor}
     *
     * @param maxSize The maximum size of the cache
     */
    public DownloadedFileLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, File oldValue, File newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Deletion happens on every removal, evicted or not. The log shows whether the file was
        // deleted or was already missing.
        if (oldValue.exists() && oldValue.delete()) {
            Log.d(TAG, "entryRemoved : " + key);
        } else {
            Log.d(TAG, "entry not removed : " + key + " - " + oldValue.exists());
        }
    }
}
