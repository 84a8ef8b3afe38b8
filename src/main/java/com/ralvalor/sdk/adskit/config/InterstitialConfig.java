package com.ralvalor.sdk.adskit.config;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration holder for interstitial placements.
 */
@SuppressWarnings("WeakerAccess")
public class InterstitialConfig {

    /**
     * Not validated. Zero or a negative value means shows are never skipped for timing.
     */
    private final int delaySeconds;
    private final Map<String, String> placements;

    /**
     * Constructs a new interstitial manager configuration.
     */
    public InterstitialConfig(int delaySeconds, Map<String, String> placements) {
        Precondition.checkNotNull(placements);
        this.delaySeconds = delaySeconds;
        // The map is stored as given. Later changes made by the caller through their own reference
        // are visible here.
        this.placements = placements;
    }

    /**
     * @return a copy of the placements.
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    public Map<String, String> getPlacements() {
        // Each call returns a new copy, so callers cannot change the stored placements through the
        // result.
        return new HashMap<>(placements);
    }

    /**
     * @return The mininum delay between two displayed Interstitial, in seconds
     */
    public int getDelaySeconds() {
        return delaySeconds;
    }
}
