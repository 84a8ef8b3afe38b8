/*
 * Base for row holders with multi-selection: it keeps the listener given at construction and the
 * active and selected flags pushed in through setMultiSelectionInfos, which subclasses read in
 * onMultiSelectionClicked.
 */
package com.renvoza.core.viewholders;

import com.renvoza.core.listeners.TrackListener;

public abstract class MultiSelectionViewHolder {
    protected TrackListener mMultiSelectionTrackClickListener;

    protected boolean mIsMultiSelectionActive = false;
    protected boolean mIsSelected = false;

    public MultiSelectionViewHolder(TrackListener trackListener) {
        mMultiSelectionTrackClickListener = trackListener;
    }

    public void setMultiSelectionInfos(boolean isActive, boolean isSelected) {
        mIsMultiSelectionActive = isActive;
        mIsSelected = isSelected;
    }

    protected abstract void onMultiSelectionClicked();
}
