/*
 * Attaches the given adapter straight to the ListView when no type is given; start and stop do
 * nothing.
 */
package com.renvoza.core.list;

import android.widget.ListAdapter;
import android.widget.ListView;

public class AdapterBinder {
    public AdapterBinder(String type, ListView listView, ListAdapter listAdapter) {
        if (type == null)
            listView.setAdapter(listAdapter);
    }

    public void start() {
    }

    public void stop() {
    }

}
