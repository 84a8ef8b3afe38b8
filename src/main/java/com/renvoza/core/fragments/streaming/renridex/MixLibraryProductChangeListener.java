package com.renvoza.core.fragments.streaming.renridex;

import com.renvoza.core.product.CoreProductManager;

/**
 * Listens to {@link CoreProductManager} changes on behalf of a {@link MixLibraryFragment}.
 */
public final class MixLibraryProductChangeListener implements CoreProductManager.Listener {
    //CHECKSTYLE.OFF: VisibilityModifier
    public final MixLibraryFragment fragment;
    //CHECKSTYLE.ON: VisibilityModifier

    public MixLibraryProductChangeListener(MixLibraryFragment fragment) {
        // Holds a strong reference to the fragment for as long as this listener stays registered.
        this.fragment = fragment;
    }
}
