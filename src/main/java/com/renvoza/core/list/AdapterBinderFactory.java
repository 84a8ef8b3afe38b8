/*
 * Creates list binders for an Activity's ListView. Each of the four methods builds an
 * AdapterBinder with a null type, so each one attaches the adapter directly and ignores the
 * Activity.
 */
package com.renvoza.core.list;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AdapterBinderFactory {
    public AdapterBinder wrapListView(Activity activity, ListView listView, ListAdapter listAdapter) {
        return new AdapterBinder(null, listView, listAdapter);
    }

    /**
     * Same result as wrapListView: the footer name does not change how the adapter is bound.
     */
    public AdapterBinder createFooter(Activity activity, ListView listView, ListAdapter listAdapter) {
        return new AdapterBinder(null, listView, listAdapter);
    }

    public AdapterBinder createEmpty(Activity activity, ListView listView, ListAdapter listAdapter) {
        return new AdapterBinder(null, listView, listAdapter);
    }

    public AdapterBinder createLoading(Activity activity, ListView listView, ListAdapter listAdapter) {
        return new AdapterBinder(null, listView, listAdapter);
    }

}
