/*
 * Holds the click handler for a header view; the field is public and can be replaced.
 */
package com.renvoza.core.models;

import android.view.View;

public class SoundcloudHeader {

    public View.OnClickListener onClickListener;

    public SoundcloudHeader(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
