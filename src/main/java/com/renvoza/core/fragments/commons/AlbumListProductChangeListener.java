/*
 * Holds a final reference to an album list fragment for use as a product manager listener;
 * declares no methods here.
 */
package com.renvoza.core.fragments.commons;

import com.renvoza.core.product.CoreProductManager;

public final class AlbumListProductChangeListener implements CoreProductManager.Listener {

    public final AlbumListFragment fragment;

    public AlbumListProductChangeListener(AlbumListFragment fragment) {
        this.fragment = fragment;
    }

}
