/*
 * Navigation consumer that keeps a track list fragment. onNavigate returns false for every request
 * and uses neither the request nor the stored fragment.
 */
package com.renvoza.core.tidal;

import com.renvoza.core.activities.library.manager.LibraryManager;

public final class TidalNavigationConsumer implements LibraryManager.NavigationConsumer {
    public final TidalTrackListFragment fragment;

    public TidalNavigationConsumer(TidalTrackListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigate(LibraryManager.Navigate navigate) {
        return false;
    }
}
