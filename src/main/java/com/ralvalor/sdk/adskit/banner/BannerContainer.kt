package com.ralvalor.sdk.adskit.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.ralvalor.sdk.adskit.AdsKit
import com.ralvalor.sdk.adskit.R
import com.ralvalor.sdk.adskit.internal.banner.BannerModule
import com.ralvalor.sdk.adskit.internal.banner.BannerSource
import com.ralvalor.sdk.adskit.internal.banner.BannerContainer as InternalBannerContainer

/**
 * A container view you can add and control from your layout.
 *
 * You can call [setMetaPlacement] at any moment. If you never call [destroy] the banner will be kept
 * after view destruction.
 *
 * This class should not be manually extended.
 */
class BannerContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Resolved on first use, when the first banner is created, rather than when the view is
     * inflated.
     */
    private val bannerManager: BannerSource by lazy {
        BannerModule.provideBannerManager()
    }
    /**
     * Read once at construction, with a default of Gravity.BOTTOM, and only passed on when a
     * banner is created. The typed array is recycled right after the read.
     */
    private val bannerGravityVertical: Int =
        context.obtainStyledAttributes(
            attrs,
            R.styleable.BannerContainer
        ).run { getInt(R.styleable.BannerContainer_bannerGravityVertical, Gravity.BOTTOM).also { recycle() } }
    private var banner: InternalBannerContainer? = null
    private var metaPlacement: String? = null

    private fun isBannerVisible(): Boolean {
        return banner?.view?.visibility == View.VISIBLE
    }

    /**
     * Reuses the existing banner even if the meta-placement changed since it was created. A new
     * one can only be built after setMetaPlacement, otherwise this throws IllegalStateException.
     */
    private fun getBannerFromShowBanner(): InternalBannerContainer {
        val currentBanner = banner
        if (currentBanner != null) return currentBanner
        val localMetaPlacement = metaPlacement ?: error("You must call setMetaPlacement() first")
        return bannerManager.createContainer(
            context = context,
            placement = bannerManager.getAdUnitId(localMetaPlacement)!!,
            metaPlacement = localMetaPlacement,
            location = bannerGravityVertical
        ).also { newBanner ->
            banner = newBanner
            addView(newBanner.view)
        }
    }

    /**
     * Destroys the banner inside the container.
     */
    fun destroy() {
        // The meta-placement is cleared too, so showBanner throws until setMetaPlacement is called
        // again.
        banner?.destroy()
        banner = null
        metaPlacement = null
    }

    /**
     * Hide the banner inside the container.
     */
    fun hideBanner() {
        // INVISIBLE keeps the layout space, and the banner is kept so that showBanner reuses it.
        banner?.view?.visibility = View.INVISIBLE
    }

    /**
     * Changes / sets the meta-placement of the banner
     *
     * This method can be called at any moment.
     * When changing meta-placement while a banner is visible, a new banner will be loaded.
     *
     * @param metaPlacement The meta-placement of the banner.
     * @see [showBanner]
     */
    fun setMetaPlacement(metaPlacement: String) {
        val previousMetaPlacement = this.metaPlacement
        // The same placement is a no-op, so the current banner and its ad are kept.
        if (previousMetaPlacement == metaPlacement) {
            return
        }

        // Captured before destroying, because the old banner's visibility is lost afterwards.
        val wasVisible = isBannerVisible()
        val previousBanner = banner
        // Stored before showBanner so the replacement banner is built with the new placement.
        this.metaPlacement = metaPlacement

        // With no banner yet, only the placement is stored and nothing is created until
        // showBanner.
        previousBanner?.let {
            it.destroy()
            banner = null
            if (wasVisible) {
                showBanner()
            }
        }
    }

    /**
     * Shows the banner inside the container.
     *
     * Creates the banner if there is none yet, makes it visible and starts loading an ad.
     *
     * AdsKit must be initialized before making this call.
     */
    fun showBanner() {
        val initializationStatus = AdsKit.getInitializationStatus()
        // Throws IllegalStateException before any banner is created.
        check(initializationStatus == AdsKit.InitializationStatus.INITIALIZED_5) {
            "AdsKit must be initialized. initializationStatus: $initializationStatus"
        }
        getBannerFromShowBanner().apply {
            view.visibility = View.VISIBLE
            // Runs on every call, even when the banner is already visible.
            loadAd()
        }
    }
}
