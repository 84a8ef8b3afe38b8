package com.renvoza.core.search.multisource;

import com.renvoza.core.product.CoreProductManager;

/**
 * A {@link CoreProductManager.Listener} bound to a {@link MultiSourceTrackResultPresenter}.
 */
public final class TrackSearchListener implements CoreProductManager.Listener {
    /**
     * The {@link MultiSourceTrackResultPresenter} this listener belongs to.
     */
    public final MultiSourceTrackResultPresenter presenter;

    /**
     * Public constructor.
     *
     * @param presenter the {@link MultiSourceTrackResultPresenter} this listener belongs to.
     */
    public TrackSearchListener(MultiSourceTrackResultPresenter presenter) {
        // Holds the presenter strongly. It is registered only between attach and detach, so the
        // manager's reference to it is dropped on detach.
        this.presenter = presenter;
    }
}
