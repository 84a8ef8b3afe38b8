/*
 * Product listener that holds the track list fragment it was created for; the fragment registers
 * it in onCreateView and removes it in onDestroyView.
 */
package com.renvoza.core.fragments.streaming.mwm_renvoza;

import androidx.annotation.NonNull;

import com.renvoza.core.product.CoreProductManager;

public final class MwmRenvozaTrackListProductListener implements CoreProductManager.Listener {

    @NonNull
    public final MwmRenvozaTrackListFragment fragment;

    public MwmRenvozaTrackListProductListener(@NonNull MwmRenvozaTrackListFragment fragment) {
        this.fragment = fragment;
    }
}
