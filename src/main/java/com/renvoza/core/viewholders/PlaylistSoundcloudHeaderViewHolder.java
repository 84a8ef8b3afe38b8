/*
 * Looks up the constraint-layout container and label of the SoundCloud playlist header once from
 * the given view.
 */
package com.renvoza.core.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvoza.core.R;

public class PlaylistSoundcloudHeaderViewHolder {

    public ConstraintLayout container;
    public TextView label;

    public PlaylistSoundcloudHeaderViewHolder(View v) {

        container = (ConstraintLayout) v.findViewById(R.id.Z1);
        label = (TextView) v.findViewById(R.id.a2);


    }
}
