/*
 * Loads and shows AppLovin MAX rewarded ads per placement and forwards their lifecycle to a
 * listener, a performance tracker and an impression publisher. A lifecycle tracker registered at
 * construction keeps a weak reference to the resumed activity, which loading requires. Loading
 * gets the MAX ad for the ad unit, attaches one callback object and starts the request; a
 * successful load stores a container under the meta placement, and failures are retried with
 * growing delays. Showing takes that container out, attaches a revenue listener that reports paid
 * impressions, and shows the ad.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.ralvalor.sdk.adskit.AdsKitWrapper
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionData
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionDataMediationMax
import com.ralvalor.sdk.adskit.impression.ImpressionDataPublisher
import com.ralvalor.sdk.adskit.flags.AdEventListener
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

internal class MaxRewardedVideoManager(
    private val performanceTracker: AdEventListener,
    application: Application,
    private val ilrdManager: ImpressionDataPublisher
) : AdsKitWrapper.RewardedVideoManagerWrapper {

    companion object {
        private fun log(message: String) {
            Log.e("AdsKit", "RewardVideo. $message")
        }
    }

    /**
     * Stays null until setListener is called, so load, start and reward events raised before then
     * are dropped.
     */
    private var listener: AdsKitWrapper.RewardedVideoManagerWrapper.Listener? = null

    /**
     * Keyed by meta placement; holds only ads that finished loading and have neither been shown
     * nor failed a later load.
     */
    private val rewardedAdContainers = HashMap<String, RewardedAdContainer>()
    /**
     * Counts consecutive load failures per ad unit; a successful load and the fifteenth failure
     * both reset the count to zero.
     */
    private val retryCounts = HashMap<String, Long>()

    /**
     * Weak so the manager does not keep an activity alive; it is empty while no activity is
     * resumed, which makes loadRewardedVideo return false.
     */
    private var currentActivity: WeakReference<Activity?> =
        WeakReference(null)

    /**
     * Keeps the ad unit placement next to the meta placement so hasRewardedVideo can search by ad
     * unit even though the map is keyed by meta placement.
     */
    private data class RewardedAdContainer(
        val placement: String,
        val metaPlacement: String,
        val rewardedAd: com.applovin.mediation.ads.MaxRewardedAd
    )

    init {
        // Without this registration currentActivity never gets set and no load can ever start.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }

    /**
     * Report revenue
     * @param rewardedAd MaxRewardedAd
     * @param ad MaxAd
     */
    private fun reportRevenue(rewardedAd: com.applovin.mediation.ads.MaxRewardedAd, ad: MaxAd) {
        // One impression record is built and passed to both the publisher and the tracker, so both
        // see the same revenue and precision.
        val ilrdData = ILRDEventImpressionDataMediationMax(
            ILRDEventImpressionData.AdType.REWARDED,
            ad.revenuePrecision,
            ad.revenue
        )
        ilrdManager.notifyImpression(
            ilrdData
        )

        performanceTracker.onAdPaid(
            AdEventListener.AdType.REWARDED,
            rewardedAd.adUnitId,
            ad,
            ilrdData
        )
    }

    /**
     * Has placement
     * @param placement String
     * @return Boolean
     */
    override fun hasRewardedVideo(placement: String): Boolean {
        // Matches on the ad unit placement rather than the map key, so an ad loaded under any meta
        // placement for that unit counts.
        return rewardedAdContainers.values
            .filter { it.placement == placement }
            .any()
    }

    /**
     * Load placement
     * @param placement String
     * @param metaPlacement String
     * @param forceLoad Boolean
     * @return Boolean
     */
    override fun loadRewardedVideo(
        placement: String,
        metaPlacement: String,
        forceLoad: Boolean
    ): Boolean {
        // MAX needs an activity to create the ad, so with none resumed nothing is requested and
        // false is returned.
        val activity = currentActivity.get() ?: return false

        val rewardedAd =
            com.applovin.mediation.ads.MaxRewardedAd.getInstance(placement, activity)
        // Each call replaces the ad's listener; the callbacks capture this call's placement and
        // meta placement.
        rewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // Clearing the count makes the next chain of failures start again from a
                // two-second delay.
                retryCounts[placement] = 0L
                rewardedAdContainers[metaPlacement] =
                    RewardedAdContainer(
                        placement = placement,
                        metaPlacement = metaPlacement,
                        rewardedAd = rewardedAd
                    )
                listener?.onRewardedVideoLoadSuccess(placement)

                performanceTracker.onAdLoaded(
                    AdEventListener.AdType.REWARDED,
                    placement,
                    ad
                )
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                log("onAdFailedToLoad. $error")
                // Drops any ad loaded earlier under this meta placement, so hasRewardedVideo turns
                // false after a failed reload.
                rewardedAdContainers.remove(metaPlacement)
                listener?.onRewardedVideoLoadFailure(placement, error.code)

                performanceTracker.onAdLoadFailed(
                    AdEventListener.AdType.REWARDED,
                    adUnitId,
                    error
                )

                // Retry with exponential backoff, giving up after 15 attempts
                val retryCount = retryCounts.getOrDefault(adUnitId, 0L) + 1
                // Example: failures 1 to 14 schedule retries after 2, 4, 8, 16 and 32 seconds,
                // then 64 seconds each time; the fifteenth failure resets the count and schedules
                // nothing.
                if (retryCount >= 15L) {
                    retryCounts[adUnitId] = 0
                    return
                }
                retryCounts[adUnitId] = retryCount

                // Delay doubles with each retry, capped at 64 seconds
                val retryDelaySeconds =
                    Math.pow(2.0, Math.min(6L, retryCount).toDouble()).toLong()
                val retryDelayMillis = TimeUnit.SECONDS.toMillis(retryDelaySeconds)
                // The retry reuses the same ad object, so its result comes back through this
                // listener again.
                Handler().postDelayed(
                    {
                        reloadAd(rewardedAd)
                    },
                    retryDelayMillis
                )
            }

            override fun onRewardedVideoStarted(ad: MaxAd) {
                // No Op
            }

            override fun onRewardedVideoCompleted(ad: MaxAd) {
                // No Op
            }

            // The impression is counted when the ad is displayed, not when it loads.
            override fun onAdDisplayed(ad: MaxAd) {
                performanceTracker.onAdImpression(
                    AdEventListener.AdType.REWARDED,
                    placement,
                    ad
                )
            }

            // A display failure is only logged; the container was already removed when showing
            // began, so the caller has to load again.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                log("onAdFailedToShowFullScreenContent. $error")
            }

            override fun onAdClicked(ad: MaxAd) {
                // No Op
            }

            override fun onAdHidden(ad: MaxAd) {
                // No Op
            }

            // The listener's completion is driven by the reward callback, so a video that ends
            // without granting a reward reports nothing.
            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                listener?.onRewardedVideoCompleted(setOf(placement))
            }

            private fun reloadAd(ad: com.applovin.mediation.ads.MaxRewardedAd) {
                ad.loadAd()
            }
        })

        // Returning true means the request was started; success or failure arrives later through
        // the callbacks.
        rewardedAd.loadAd()

        return true
    }

    /**
     * Set listener
     * @param listener RewardedVideoManagerWrapper.Listener
     */
    override fun setListener(listener: AdsKitWrapper.RewardedVideoManagerWrapper.Listener) {
        this.listener = listener
    }

    /**
     * Show placement
     * @param placement String
     * @param metaPlacement String
     * @return Boolean
     */
    override fun showRewardedVideo(placement: String, metaPlacement: String): Boolean {
        // A container exists only after a successful load that has not yet been shown.
        if (!rewardedAdContainers.containsKey(metaPlacement)) {
            log("showRewardedVideo. Fail because no rewardedAdContainer")
            return false
        }

        val rewardedAd = rewardedAdContainers.getValue(metaPlacement).rewardedAd

        // Returning here leaves the container stored, so a later call can try the same ad again.
        if (!rewardedAd.isReady) {
            log("showRewardedVideo. Fail because reward ad not ready")
            return false
        }

        // Removing before showing makes hasRewardedVideo return false and forces a new load before
        // a second show.
        rewardedAdContainers.remove(metaPlacement)
        // Every paid event for this ad is reported through reportRevenue, which feeds both the
        // publisher and the tracker.
        rewardedAd.setRevenueListener {
            reportRevenue(rewardedAd, it)
        }

        rewardedAd.showAd()

        // Start is reported as soon as showAd is called, without waiting for onAdDisplayed.
        listener?.onRewardedVideoStarted(placement)

        return true
    }

    /**
     * @suppress
     */
    override fun onActivityCreated(activity: Activity) {
        // No Op
    }

    /**
     * @suppress
     */
    override fun onActivityDestroyed(activity: Activity) {
        // No Op
    }

    /**
     * Declared inner so it can replace the manager's currentActivity.
     */
    private inner class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
            // Clears only when the paused activity is the tracked one, so a pause from another
            // activity does not drop the one that resumed.
            if (currentActivity.get() == activity) {
                currentActivity = WeakReference(null)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // Each resume replaces the reference, so loads always use the most recently resumed
            // activity.
            currentActivity = WeakReference(activity)
        }

        // no-op methods
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}
    }
}
