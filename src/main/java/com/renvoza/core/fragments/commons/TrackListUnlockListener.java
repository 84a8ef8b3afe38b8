package com.renvoza.core.fragments.commons;

import com.renvoza.core.locked_feature.TrackLockSource;

/**
 * Holds a final reference to a track list fragment for use as a track lock listener; declares no
 * methods here.
 */
public final class TrackListUnlockListener implements TrackLockSource.TrackLockListener {

    public final TrackListFragment fragment;

    public TrackListUnlockListener(TrackListFragment fragment) {
        this.fragment = fragment;
    }

}
