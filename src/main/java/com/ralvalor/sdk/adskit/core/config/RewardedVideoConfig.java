package com.ralvalor.sdk.adskit.core.config;

/**
 * Configuration of rewarded videos.
 */
public class RewardedVideoConfig {
}
