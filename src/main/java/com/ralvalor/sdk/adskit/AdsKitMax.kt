/*
 * Adapts the AppLovin MAX SDK to the AdsKitWrapper contract. initialize stores the config, builds
 * the event tracker and the rewarded manager, then starts the SDK. The SDK's completion callback
 * drives a one-way status machine through consent handling to the initialized state. Banner,
 * interstitial and consent wrappers are built lazily on first request, and the ad managers share
 * one tracker and one impression-data publisher. When consent is needed, the status pauses until
 * the app calls showConsentActivity or skipConsentCheckStep.
 */
package com.ralvalor.sdk.adskit

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.ralvalor.sdk.adskit.flags.AdEventListener
import com.ralvalor.sdk.adskit.flags.AdEventTrackerFactory
import com.ralvalor.sdk.adskit.ilrd.ILRDListener
import com.ralvalor.sdk.adskit.impression.ImpressionDataPublisher
import com.ralvalor.sdk.adskit.impression.ImpressionDataPublisherFactory
import com.ralvalor.sdk.adskit.interstitial.MaxInterstitialManager
import com.ralvalor.sdk.adskit.internal.banner.BannerManager
import com.ralvalor.sdk.adskit.internal.consent.MaxConsentWrapper
import com.ralvalor.sdk.adskit.internal.rewardedvideo.MaxRewardedVideoManager

@Keep
class AdsKitMax : AdsKitWrapper {
    /**
     * Assigned only inside initialize, because the rewarded manager needs the Application from the
     * config. Reading it earlier through getRewardedVideoManagerWrapper throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rewardedVideoManagerWrapperInternal:
        AdsKitWrapper.RewardedVideoManagerWrapper
    /**
     * One publisher is passed to all three ad managers, so listeners added through addILRDListener
     * receive impression data from banners, interstitials and rewarded ads alike.
     */
    private val ilrdManager: ImpressionDataPublisher by lazy {
        ImpressionDataPublisherFactory().createPublisher()
    }
    /**
     * Set during initialize by setupAdsPerformanceTrackingManagerField. It is read through
     * getAdsPerformanceTrackingManager, which throws while it is still null.
     */
    private var adsPerformanceTrackingManager: AdEventListener? = null
    private var adsConfig: AdsConfig? = null
    private var callback: AdsKitWrapper.InitializationCallback? = null

    /**
     * Only moves forward: setInitializationStatus rejects any status whose value is lower than the
     * current one.
     */
    private var initializationStatus: AdsKit.InitializationStatus =
        AdsKit.InitializationStatus.IDLE_0

    override fun getInitializationStatus() = initializationStatus

    override fun addILRDListener(listener: ILRDListener) {
        ilrdManager.addILRDListener(listener)
    }

    /**
     * Built on first access, and its factory reads the tracker, so calling getBannerManagerWrapper
     * before initialize throws. A Kotlin lazy whose initializer throws tries again on the next
     * access.
     */
    private val bannerManagerWrapperInternal: AdsKitWrapper.BannerManagerWrapper by lazy {
        createBannerManagerWrapper()
    }
    /**
     * Needs no tracker, so unlike the other wrappers it can be requested before initialize.
     */
    private val consentWrapperInternal: AdsKitWrapper.ConsentWrapper by lazy { createConsentWrapper() }
    /**
     * Like the banner wrapper, this needs initialize to have run first, or its creation throws.
     */
    private val interstitialManagerWrapperInternal: AdsKitWrapper.InterstitialManagerWrapper by lazy {
        createInterstitialManagerWrapper()
    }

    override fun getBannerManagerWrapper() = bannerManagerWrapperInternal
    override fun getConsentWrapper() = consentWrapperInternal
    override fun getInterstitialManagerWrapper() = interstitialManagerWrapperInternal
    override fun getRewardedVideoManagerWrapper() = rewardedVideoManagerWrapperInternal

    private fun createConsentWrapper(): AdsKitWrapper.ConsentWrapper {
        return MaxConsentWrapper()
    }

    private fun createInterstitialManagerWrapper(): AdsKitWrapper.InterstitialManagerWrapper {
        return MaxInterstitialManager(getAdsPerformanceTrackingManager(), ilrdManager)
    }

    private fun createRewardedVideoManagerWrapper(
        application: Application
    ): AdsKitWrapper.RewardedVideoManagerWrapper {
        return MaxRewardedVideoManager(getAdsPerformanceTrackingManager(), application, ilrdManager)
    }

    private fun createBannerManagerWrapper(): AdsKitWrapper.BannerManagerWrapper {
        return BannerManager(getAdsPerformanceTrackingManager(), ilrdManager)
    }

    /**
     * Initializes the ads SDK. Does nothing if initialization was already started.
     *
     * @param mediationPlacement Mediation placement, not used by this implementation.
     * @param adsConfig The ad module config.
     * @param callback Callback to receive initialization status changes.
     */
    override fun initialize(
        mediationPlacement: String,
        adsConfig: AdsConfig,
        callback: AdsKitWrapper.InitializationCallback
    ) {
        // Only the first call, made while the status is IDLE, proceeds. Later calls are ignored,
        // even with a different config or callback.
        if (initializationStatus != AdsKit.InitializationStatus.IDLE_0) {
            return
        }

        this.adsConfig = adsConfig
        this.callback = callback

        // The tracker must exist before the rewarded manager is created below, since its factory
        // reads it. This first status change is muted, so the callback first hears of a later
        // step.
        setupAdsPerformanceTrackingManagerField(adsConfig)
        setInitializationStatus(AdsKit.InitializationStatus.INITIALIZING_GDPR_1, true)

        val application = adsConfig.baseConfig.application
        rewardedVideoManagerWrapperInternal = createRewardedVideoManagerWrapper(application)
        // Starts the SDK last. Its completion callback moves the status on, and the installation
        // id becomes the SDK user identifier.
        initializeMediation(application, adsConfig.baseConfig.installationId)
    }

    override fun removeILRDListener(listener: ILRDListener) {
        ilrdManager.removeILRDListener(listener)
    }

    override fun setMuted(muted: Boolean) {
        // Throws until initialize has stored a config, because the SDK instance is looked up from
        // the config's application.
        val adsConfig = adsConfig ?: throw NullPointerException("Initialize adsKit first")
        AppLovinSdk.getInstance(adsConfig.baseConfig.application).settings.isMuted = muted
    }

    /**
     * True only while initialization is paused for the app to decide about consent. That happens
     * after the SDK reports that consent applies and none was given.
     */
    override fun shouldAskUserConsent() =
        initializationStatus == AdsKit.InitializationStatus.INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2

    override fun showConsentActivity(activity: Activity) {
        // Not muted, so the callback hears that the dialog is showing. When the dialog closes, its
        // callback finishes initialization.
        setInitializationStatus(
            AdsKit.InitializationStatus.INITIALIZING_GDPR_DISPLAYING_3,
            false
        )

        val userService = AppLovinSdk.getInstance(activity).userService
        userService.preloadConsentDialog()
        userService.showConsentDialog(activity) {
            notifySdkInitializationEnded()
        }
    }

    override fun skipConsentCheckStep() {
        // Throws IllegalStateException in any other status, so the app cannot end initialization
        // twice or before the SDK has answered.
        check(initializationStatus == AdsKit.InitializationStatus.INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2) {
            "You must call \"skipConsentCheckStep\" only when initialization status is \"INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2\""
        }
        notifySdkInitializationEnded()
    }

    private fun getAdsPerformanceTrackingManager(): AdEventListener {
        return adsPerformanceTrackingManager
            ?: throw NullPointerException("adsPerformanceTrackingManager null. Call initialize first.")
    }

    private fun initializeMediation(context: Context, userIdentifier: String) {
        val appLovinSdk = AppLovinSdk.getInstance(context)
        appLovinSdk.userIdentifier = userIdentifier
        appLovinSdk.mediationProvider = "max"
        // The callback picks the next status from the consent dialog state that the SDK reports.
        appLovinSdk.initializeSdk { configuration: AppLovinSdkConfiguration ->
            when (configuration.consentDialogState) {
                AppLovinSdkConfiguration.ConsentDialogState.APPLIES -> {
                    // Without a previous consent, wait for the app to check it
                    if (AppLovinPrivacySettings.hasUserConsent(context)) {
                        notifySdkInitializationEnded()
                    } else {
                        setInitializationStatus(
                            AdsKit.InitializationStatus.INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2
                        )
                    }
                }
                // Every state other than APPLIES ends initialization straight away.
                AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY -> {
                    notifySdkInitializationEnded()
                }
                else -> {
                    notifySdkInitializationEnded()
                }
            }
        }
    }

    /**
     * Passes through INITIALIZING_MEDIATION_4 to INITIALIZED_5 and fires the callback once for
     * each, so a listener sees two changes.
     */
    private fun notifySdkInitializationEnded() {
        setInitializationStatus(AdsKit.InitializationStatus.INITIALIZING_MEDIATION_4)
        setInitializationStatus(AdsKit.InitializationStatus.INITIALIZED_5)
    }

    private fun setInitializationStatus(
        newInitializationStatus: AdsKit.InitializationStatus,
        muteCallback: Boolean = false,
    ) {
        val previousInitializationStatus = initializationStatus
        // Equal values pass, so setting the current status again is allowed. A lower value throws
        // IllegalStateException naming both statuses.
        check(
            newInitializationStatus.value >=
                previousInitializationStatus.value
        ) {
            "Wrong status set. previousInitializationStatus:${previousInitializationStatus} initializationStatus:${newInitializationStatus}"
        }

        initializationStatus = newInitializationStatus
        if (!muteCallback) {
            // The callback receives no status argument, so listeners read the new status through
            // getInitializationStatus.
            callback?.onInitializationStatusChanged()
        }
    }

    private fun setupAdsPerformanceTrackingManagerField(adsConfig: AdsConfig) {
        // Keeps the first tracker. With the IDLE guard in initialize, this runs at most once per
        // instance.
        if (this.adsPerformanceTrackingManager != null) {
            return
        }

        val adsPerformanceTrackingManager = AdEventTrackerFactory(adsConfig).createTracker()
        this.adsPerformanceTrackingManager = adsPerformanceTrackingManager
    }
}
