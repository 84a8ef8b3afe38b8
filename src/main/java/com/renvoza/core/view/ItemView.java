/*
 * Views that bind a typed source result at a position, then clear.
 */
package com.renvoza.core.view;

import android.view.View;

import app.source.MusicSource;

public interface ItemView<T> {
    void bind(int position, MusicSource.SourceResult<T> result);

    void clear();

    View getView();
}
