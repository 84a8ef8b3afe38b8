/*
 * Carries a library list's view state across stops: onStart restores the inherited state into
 * mListView, and onStop captures it and saves it with the order type.
 */
package com.renvoza.core.activities.library.utils;

import android.os.Parcelable;
import android.widget.ListView;

import com.renvoza.core.activities.library.AbstractLibraryActivity;

public abstract class LibListActivity extends AbstractLibraryActivity {

    @Override
    protected void onStart() {

        super.onStart();
        if(mListView != null && listState != null) {
            mListView.onRestoreInstanceState(listState);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        if(mListView != null) {
            // This local shadows the inherited listState.
            Parcelable listState = mListView.onSaveInstanceState();
            saveListState(listState);
            saveOrderType();
        }
    }

}
