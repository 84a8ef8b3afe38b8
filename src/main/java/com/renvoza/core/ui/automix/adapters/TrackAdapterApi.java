/*
 * Gives callers the adapter's track positions, counts and cover geometry, and drives the cover
 * text animation; in TrackAdapter, initDimension must run before any dimension is applied.
 */
package com.renvoza.core.ui.automix.adapters;

import androidx.recyclerview.widget.RecyclerView;

public interface TrackAdapterApi {

    float getAngleFirstCover();

    int getFirstTrackPosition();

    int getItemCount();

    int getLastTrackPosition();

    int getShiftFirstCover();

    int getTrackCount();

    void initDimension(int widthPlayerView);

    /**
     *
     * @param ratio ratio between 0 and 1
     * @param viewHolder the ViewHolder
     */
    void setAnimationText(float ratio, RecyclerView.ViewHolder viewHolder);
}
