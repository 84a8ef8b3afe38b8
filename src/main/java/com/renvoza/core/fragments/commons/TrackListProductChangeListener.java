package com.renvoza.core.fragments.commons;

import com.renvoza.core.product.CoreProductManager;

/**
 * Holds a final reference to a track list fragment for use as a product manager listener; declares
 * no methods here.
 */
public final class TrackListProductChangeListener implements CoreProductManager.Listener {

    public final TrackListFragment fragment;

    public TrackListProductChangeListener(TrackListFragment fragment) {
        this.fragment = fragment;
    }

}
