/*
 * Holds a final reference to a playlist list fragment for use as a track lock listener; declares
 * no methods here.
 */
package com.renvoza.core.fragments.commons;

import com.renvoza.core.locked_feature.TrackLockSource;

public final class PlaylistListUnlockListener implements TrackLockSource.TrackLockListener {

    public final PlaylistListFragment fragment;

    public PlaylistListUnlockListener(PlaylistListFragment fragment) {
        this.fragment = fragment;
    }

}
