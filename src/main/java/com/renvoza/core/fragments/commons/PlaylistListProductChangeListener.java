/*
 * Holds a final reference to a playlist list fragment for use as a product manager listener;
 * declares no methods here.
 */
package com.renvoza.core.fragments.commons;

import com.renvoza.core.product.CoreProductManager;

public final class PlaylistListProductChangeListener implements CoreProductManager.Listener {

    public final PlaylistListFragment fragment;

    public PlaylistListProductChangeListener(PlaylistListFragment fragment) {
        this.fragment = fragment;
    }

}
