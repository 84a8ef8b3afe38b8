package com.ralvalor.sdk.adskit.core.config;

/**
 * Configuration of native ads held by the ads config.
 */
public class NativeAdsConfig extends NativeAdConfig {
}
