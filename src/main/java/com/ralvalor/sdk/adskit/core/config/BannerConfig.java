package com.ralvalor.sdk.adskit.core.config;

import com.ralvalor.sdk.adskit.config.UnusedConfigB;

/**
 * Configuration of banners, as the banner module takes it.
 */
public class BannerConfig extends UnusedConfigB {
}
