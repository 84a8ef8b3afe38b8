package com.belberio.android.sdk.multisource.core.data;

import android.content.Context;

/**
 * The library's own data source: it keeps the application context the library was built with.
 */
public class DataSource {

    private final Context context;

    public DataSource(Context context) {
        this.context = context;
    }
}
