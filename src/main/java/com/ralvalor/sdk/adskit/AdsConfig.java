package com.ralvalor.sdk.adskit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sdk.core.common.base.BaseConfig;

import com.ralvalor.sdk.adskit.core.config.BannerConfig;
import com.ralvalor.sdk.adskit.config.InterstitialConfig;
import com.ralvalor.sdk.adskit.core.config.NativeAdsConfig;
import com.ralvalor.sdk.adskit.core.config.RewardedVideoConfig;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.util.Map;

/** Configuration for {@link AdsKit}. */
public class AdsConfig {

    /** Configuration of banners. */
    @Nullable private BannerConfig bannerConfig;

    /** Configuration of the meta placement. */
    @Nullable private final InterstitialConfig metaPlacement;

    /** Configuration of native ads. */
    @Nullable private NativeAdsConfig nativeAdsConfig;

    /** Configuration of rewarded videos. */
    @Nullable private RewardedVideoConfig rewardedVideoConfig;

    /** Base configuration, providing the application. */
    @NonNull private final BaseConfig baseConfig;

    private final boolean debugMode;
    /** @hide */
    @Nullable
    BannerConfig getBannerConfig() {
        return bannerConfig;
    }

    @NonNull
    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    /** @hide @see Builder#setMetaPlacement(int, Map) */
    @Nullable
    InterstitialConfig getMetaPlacement() {
        // AdsKit needs a non-null value here. Without setMetaPlacement on the builder, AdsKit.init
        // throws while picking the first placement.
        return metaPlacement;
    }

    /** @hide */
    @Nullable
    NativeAdsConfig getNativeAdsConfig() {
        return nativeAdsConfig;
    }

    /** @hide */
    @Nullable
    RewardedVideoConfig getRewardedVideoConfig() {
        return rewardedVideoConfig;
    }

    private AdsConfig(
            @Nullable BannerConfig bannerConfig,
            @NonNull BaseConfig baseConfig,
            @Nullable InterstitialConfig metaPlacement,
            @Nullable NativeAdsConfig nativeAdsConfig,
            @Nullable RewardedVideoConfig rewardedVideoConfig,
            boolean debugMode) {
        // The builder also checks this. getBaseConfig is declared non-null, and AdsKit reads the
        // Application from it before anything else.
        Precondition.checkNotNull(baseConfig);
        this.baseConfig = baseConfig;
        this.metaPlacement = metaPlacement;
        this.bannerConfig = bannerConfig;
        this.nativeAdsConfig = nativeAdsConfig;
        this.rewardedVideoConfig = rewardedVideoConfig;
        this.debugMode = debugMode;
    }

    /**
     * Use this builder to customize config for {@link AdsKit}.
     *
     * @see AdsKit#init(AdsConfig)
     */
    public static class Builder {

        @Nullable private BannerConfig bannerConfig;

        @Nullable private InterstitialConfig metaPlacement;

        @Nullable private NativeAdsConfig nativeAdsConfig;

        @Nullable private RewardedVideoConfig rewardedVideoConfig;

        private boolean debugMode = false;

        /**
         * Instantiate and return a new {@link AdsConfig}. Before {@link Builder#build(BaseConfig)}
         * is called, you must have called {@link Builder#setMetaPlacement(int, Map)}.
         *
         * @return configuration to pass to {@link AdsKit#init(AdsConfig)}
         */
        @NonNull
        public AdsConfig build(@NonNull BaseConfig baseConfig) {
            Precondition.checkNotNull(baseConfig);
            // Each call creates a new AdsConfig from the builder's current fields, so one builder
            // can produce several configs.
            return new AdsConfig(
                    this.bannerConfig,
                    baseConfig,
                    this.metaPlacement,
                    this.nativeAdsConfig,
                    this.rewardedVideoConfig,
                    this.debugMode);
        }

        /**
         * Add a {@link InterstitialConfig}, here structured in the context of Meta.
         *
         * @return current Builder.
         */
        public Builder setMetaPlacement(
                int delaySeconds, @NonNull Map<String, String> placements) {
            // A non-null but empty map is accepted here. AdsKit.init then fails with
            // NoSuchElementException when it takes the first placement value.
            Precondition.checkNotNull(placements);
            // A later call replaces the earlier meta placement rather than merging placements.
            this.metaPlacement = new InterstitialConfig(delaySeconds, placements);
            return this;
        }
    }
}
