package com.renvoza.core.search.multisource;

import com.renvoza.core.locked_feature.TrackLockSource;

/**
 * A {@link TrackLockSource.TrackLockListener} bound to a {@link MultiSourceTrackResultPresenter}.
 */
public final class TrackLockListener implements TrackLockSource.TrackLockListener {
    /**
     * The {@link MultiSourceTrackResultPresenter} this listener belongs to.
     */
    public final MultiSourceTrackResultPresenter presenter;

    /**
     * Public constructor.
     *
     * @param presenter the {@link MultiSourceTrackResultPresenter} this listener belongs to.
     */
    public TrackLockListener(MultiSourceTrackResultPresenter presenter) {
        // Holds the presenter strongly. It is registered only between attach and detach, so the
        // lock source drops it on detach.
        this.presenter = presenter;
    }
}
