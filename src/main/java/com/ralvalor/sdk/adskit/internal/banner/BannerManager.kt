/*
 * Builds AppLovin MAX adaptive banner views, routes their load, impression and revenue callbacks
 * to the ad event tracker and impression publisher, and returns each view wrapped in a container.
 * createBannerContainerView builds and sizes the view, attaches both listeners and wraps it, but
 * does not load it; loading starts only when the caller invokes loadAd on the container. Revenue
 * events carry the placement given at creation, while load and impression events use the ad unit
 * that the ad reports.
 */
package com.ralvalor.sdk.adskit.internal.banner

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.ralvalor.sdk.adskit.AdsKitWrapper
import com.ralvalor.sdk.adskit.flags.AdEventListener
import com.ralvalor.sdk.adskit.flags.AdEventListener.AdType
import com.ralvalor.sdk.adskit.impression.ImpressionDataPublisher
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionData
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionDataMediationMax

/**
 * Banner manager. It will manage the ad implementation.
 */
internal class BannerManager(
    private val adsTracker: AdEventListener,
    private val ilrdManager: ImpressionDataPublisher,
) : AdsKitWrapper.BannerManagerWrapper {

    /**
     * Builds one impression record from the ad's revenue and precision, then sends that same
     * record to the impression publisher and, with the ad unit, to the tracker's paid event.
     */
    private fun reportRevenue(adUnit: String, ad: MaxAd) {
        val eventData = ILRDEventImpressionDataMediationMax(
            ILRDEventImpressionData.AdType.BANNER,
            ad.revenuePrecision,
            ad.revenue,
        )
        ilrdManager.notifyImpression(eventData)
        adsTracker.onAdPaid(AdType.BANNER, adUnit, ad, eventData)
    }

    private fun createBannerView(context: Context, placement: String, location: Int): MaxAdView {
        val bannerView = MwmMaxAdView(/* adUnitId (mediationPlacement) = */ placement, /* context = */ context)
        // The location supplies the vertical position and this method always adds horizontal
        // centering; for example, Gravity.BOTTOM becomes BOTTOM or CENTER_HORIZONTAL.
        bannerView.gravity = location or Gravity.CENTER_HORIZONTAL
        // The view spans the full width and takes the adaptive banner height in pixels; the
        // context is cast to Activity for that height lookup.
        bannerView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            getBannerHeightPx(context as Activity),
        )
        bannerView.setExtraParameter("adaptive_banner", "true")
        bannerView.setBackgroundColor(Color.TRANSPARENT)
        return bannerView
    }

    private fun createAdListener(): MaxAdViewAdListener =
        object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                val adUnit = ad.adUnitId
                adsTracker.onAdLoaded(AdType.BANNER, adUnit, ad)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                adsTracker.onAdLoadFailed(AdType.BANNER, adUnitId, error)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                val adUnit = ad.adUnitId
                adsTracker.onAdImpression(AdType.BANNER, adUnit, ad)
            }

            override fun onAdClicked(ad: MaxAd) {}
            override fun onAdExpanded(ad: MaxAd) {}
            override fun onAdCollapsed(ad: MaxAd) {}
            override fun onAdHidden(ad: MaxAd) {}
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
        }

    override fun createBannerContainerView(context: Context, placement: String, metaPlacement: String, autoRefresh: Boolean, location: Int): BannerContainer {
        val banner = createBannerView(context, placement, location)
        banner.setListener(createAdListener())
        banner.setRevenueListener { maxAd -> reportRevenue(placement, maxAd) }
        return AdViewContainer(banner)
    }

    /**
     * Height in pixels of the adaptive banner for the given activity.
     */
    override fun getBannerHeightPx(activity: Activity) =
        AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).height)

    // Type for the adView which is used as a BannerContainer.
    class AdViewContainer(private val adView: MaxAdView) : BannerContainer {
        override fun getView(): View = adView

        override fun loadAd() = adView.loadAd()

        // Destroys the ad first, then detaches the view if it still has a ViewGroup parent; a view
        // that was never added to a layout returns early.
        override fun destroy() {
            adView.destroy()
            val parent = adView.parent ?: return
            if (parent is ViewGroup) {
                parent.removeView(adView)
            }
        }
    }
}
