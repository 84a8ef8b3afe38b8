/*
 * Looks up the icon, title and subtitle views of one music-source settings row once from the row
 * view; sourceType is a public field the caller fills in.
 */
package com.renvoza.core.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoza.core.R;

public class MusicSourceSettingsViewHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView icon;

    public int sourceType;

    public MusicSourceSettingsViewHolder(View v) {
        icon = (ImageView) v.findViewById(R.id.O5);
        title = (TextView) v.findViewById(R.id.Q5);
        subtitle = (TextView) v.findViewById(R.id.N5);
    }
}
