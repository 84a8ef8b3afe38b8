/*
 * Loads and shows AppLovin MAX interstitials, keeping one state entry per loading key and retrying
 * failed loads with backoff. loadInterstitial stores a placeholder with no ad, creates a fresh
 * interstitial with its own listener and starts loading. A successful load replaces the
 * placeholder with the ad, so a key that exists but holds no ad means a load is still pending.
 * showInterstitial looks up that entry, checks that the ad is ready and shows it; hiding the ad or
 * a display failure removes the entry and destroys the ad. Events go to the single registered
 * listener and the ad event tracker, and revenue also goes to the impression publisher.
 */
package com.ralvalor.sdk.adskit.interstitial

import android.app.Activity
import android.os.Handler
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ralvalor.sdk.adskit.AdsKitWrapper
import com.ralvalor.sdk.adskit.flags.AdEventListener
import com.ralvalor.sdk.adskit.flags.AdEventListener.AdType
import com.ralvalor.sdk.adskit.impression.ImpressionDataPublisher
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionData
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionDataMediationMax
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * Interstitial manager. It will manage the ad implementation.
 */
internal class MaxInterstitialManager(
    private val adsTracker: AdEventListener,
    private val ilrdManager: ImpressionDataPublisher,
) : AdsKitWrapper.InterstitialManagerWrapper {

    private var listener: AdsKitWrapper.InterstitialManagerWrapper.Listener? = null
    /**
     * Counts consecutive load failures per ad unit; the count resets to 0 on a successful load and
     * after the retry limit is reached.
     */
    private val retryCounts = HashMap<String, Long>()

    // Mapping loading placement key -> LoadingContainer
    private val loadingContainers = HashMap<String, LoadingContainer>()

    /**
     * @param loadingPlacementKey: the key for this specific loading request's lifecycle. This is NOT the placement reported to outside listeners.
     * @param mediationPlacement: ad unit
     */
    override fun loadInterstitial(activity: Activity, metaPlacement: String, mediationPlacement: String, loadingPlacementKey: String, autoShow: Boolean): Boolean {
        // The placeholder comes first, so loadingPlacementsContainsKey is true while the load is
        // pending, but isInterstitialLoaded stays false until onAdLoaded runs.
        loadingContainers.put(loadingPlacementKey, LoadingContainer(null /* interstitialAd */))

        val interstitialAd = MaxInterstitialAd(/* adUnitId (mediationPlacement) = */ mediationPlacement, /* context = */ activity)
        interstitialAd.setListener(object : MaxAdListener {
            override fun onAdClicked(ad: MaxAd) {
                listener?.onInterstitialClicked()
            }

            override fun onAdLoaded(ad: MaxAd) {
                retryCounts.put(mediationPlacement, 0)
                // This also runs after a delayed retry succeeds, which restores the entry that the
                // earlier failure removed.
                loadingContainers.put(loadingPlacementKey, LoadingContainer(interstitialAd))
                adsTracker.onAdLoaded(AdType.INTERSTITIAL, mediationPlacement, ad)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                listener?.onInterstitialShown(metaPlacement)
                adsTracker.onAdImpression(AdType.INTERSTITIAL, mediationPlacement, ad)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                log("onAdFailedToShowFullScreenContent. " + error)
                loadingContainers.remove(loadingPlacementKey)
                interstitialAd.destroy()
                listener?.onInterstitialFailed()
            }

            override fun onAdHidden(ad: MaxAd) {
                // Dismissal ends this key's lifecycle, so a new load is needed before the next
                // show.
                loadingContainers.remove(loadingPlacementKey)
                interstitialAd.destroy()
                listener?.onInterstitialDismissed(metaPlacement)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                log("onAdFailedToLoad. " + error)
                loadingContainers.remove(loadingPlacementKey)
                listener?.onInterstitialFailed()
                adsTracker.onAdLoadFailed(AdType.INTERSTITIAL, adUnitId, error)

                // Adds this failure to the stored count: the first failure gives 1 and the
                // fourteenth gives 14. The fifteenth reaches 15, which resets the count, destroys
                // the ad and stops retrying.
                var retryCount: Long = 1
                if (retryCounts.containsKey(adUnitId)) {
                    retryCount += retryCounts[adUnitId]!!
                }
                if (retryCount >= 15) {
                    retryCounts.put(adUnitId, 0)
                    interstitialAd.destroy()
                    return
                }

                retryCounts.put(adUnitId, retryCount)
                // Exponential backoff: 2^retryCount seconds, capped at 2^6 seconds.
                val retryMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6L, retryCount).toDouble()).toLong())
                // The retry reuses the same ad object and listener. A retryCount of 3 waits 8000
                // ms, and counts from 6 through 14 each wait 64000 ms.
                Handler().postDelayed(
                    { reloadAd(interstitialAd) },
                    retryMillis,
                )
            }

            private fun reloadAd(ad: MaxInterstitialAd) {
                ad.loadAd()
            }
        })

        interstitialAd.loadAd()

        return true
    }

    private fun reportRevenue(interstitialAd: MaxInterstitialAd, ad: MaxAd) {
        val eventData = ILRDEventImpressionDataMediationMax(
            ILRDEventImpressionData.AdType.INTERSTITIAL,
            ad.revenuePrecision,
            ad.revenue,
        )
        ilrdManager.notifyImpression(eventData)

        // Send ads event.
        val adUnit = interstitialAd.adUnitId
        adsTracker.onAdPaid(AdType.INTERSTITIAL, adUnit, ad, eventData)
    }

    override fun onActivityCreated(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * The argument is a loading key, not an ad unit; this returns true only after onAdLoaded has
     * stored the ad.
     */
    override fun isInterstitialLoaded(placement: String): Boolean =
        loadingContainers[placement]?.interstitialAd != null

    override fun setListener(listener: AdsKitWrapper.InterstitialManagerWrapper.Listener) {
        this.listener = listener
    }

    override fun showInterstitial(activity: Activity, loadingPlacementKey: String, mediationPlacement: String): Boolean {
        // Returns false without showing in three cases: no entry, a load that is still pending, or
        // an ad that is not ready. None of these cases removes the entry.
        val loadingContainer = loadingContainers.get(loadingPlacementKey)
        if (loadingContainer == null) {
            log("showInterstitial. Fail because no loadingContainer")
            return false
        }

        val interstitialAd = loadingContainer.interstitialAd
        if (interstitialAd == null) {
            log("showInterstitial. Fail because no interstitialAd")
            return false
        }

        if (!interstitialAd.isReady) {
            log("showInterstitial. Fail because interstitial is not ready")
            return false
        }

        // The revenue listener is attached only here at show time, so paid events are reported
        // only for ads that this method shows.
        interstitialAd.setRevenueListener { ad -> reportRevenue(interstitialAd, ad) }
        interstitialAd.showAd()
        return true
    }

    override fun loadingPlacementsContainsKey(loadingPlacementKey: String): Boolean =
        loadingContainers.containsKey(loadingPlacementKey)

    private class LoadingContainer(val interstitialAd: MaxInterstitialAd?)

    companion object {
        private fun log(msg: String) {
            Log.e("AdsKit", ("Interstitial. " + msg))
        }
    }
}
