/*
 * Holds a final reference to an artist list fragment for use as a product manager listener;
 * declares no methods here.
 */
package com.renvoza.core.fragments.commons;

import com.renvoza.core.product.CoreProductManager;

public final class ArtistListProductChangeListener implements CoreProductManager.Listener {

    public final ArtistListFragment fragment;

    public ArtistListProductChangeListener(ArtistListFragment fragment) {
        this.fragment = fragment;
    }

}
