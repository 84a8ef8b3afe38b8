/*
 * An LRU cache from file keys to files on disk that deletes a file whenever its entry leaves the
 * cache, whether by eviction, remove or replacement by put. Its size counts entries, since sizeOf
 * is not overridden.
 */
package com.belberio.android.sdk.multisource.soundcloud.download;

import android.util.Log;

import androidx.collection.LruCache;

import java.io.File;

public class DownloadedFileLruCache extends LruCache<String, File> {

    private static final String TAG = "DownloadedFileLruCache";

    public DownloadedFileLruCache(int size) {
        super(size);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, File oldValue, File newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);

        if (oldValue.exists() && oldValue.delete()) {
            Log.d(TAG, "entryRemoved : " + key);
        } else {
            Log.d(TAG, "entry not removed : " + key + " - " + oldValue.exists());
        }
    }
}
