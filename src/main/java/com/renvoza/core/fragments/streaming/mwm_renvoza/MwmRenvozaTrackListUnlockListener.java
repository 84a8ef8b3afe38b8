/*
 * Track lock listener bound to one track list fragment, added to the TrackLockSource in
 * onCreateView and removed again in onDestroyView.
 */
package com.renvoza.core.fragments.streaming.mwm_renvoza;

import androidx.annotation.NonNull;

import com.renvoza.core.locked_feature.TrackLockSource;

public final class MwmRenvozaTrackListUnlockListener implements TrackLockSource.TrackLockListener {

    @NonNull
    public final MwmRenvozaTrackListFragment fragment;

    public MwmRenvozaTrackListUnlockListener(@NonNull MwmRenvozaTrackListFragment fragment) {
        this.fragment = fragment;
    }
}
