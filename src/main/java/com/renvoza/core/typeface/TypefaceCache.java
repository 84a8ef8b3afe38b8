/*
 * Keeps one process-wide instance, created lazily by getInstance since the constructor is private,
 * that holds a nullable Typeface. getTypeface returns the field as held, so callers must handle
 * null.
 */
package com.renvoza.core.typeface;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TypefaceCache {

    @Nullable
    private static TypefaceCache instance;

    @Nullable
    private Typeface typeface;

    private TypefaceCache() {
    }

    @NonNull
    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }

        return instance;
    }

    @Nullable
    public Typeface getTypeface() {
        return typeface;
    }
}
