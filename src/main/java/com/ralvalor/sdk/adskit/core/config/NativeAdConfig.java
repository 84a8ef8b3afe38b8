package com.ralvalor.sdk.adskit.core.config;

/**
 * Configuration of native ads, as the native ads module takes it.
 */
public class NativeAdConfig {
}
