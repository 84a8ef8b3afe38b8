/*
 * A MAX ad view whose auto-refresh follows its visibility: refresh runs only while the view is
 * VISIBLE and stops for INVISIBLE or GONE, checked at construction and on each visibility change.
 */
package com.ralvalor.sdk.adskit.internal.banner

import android.content.Context
import android.view.View
import com.applovin.mediation.ads.MaxAdView

internal class MwmMaxAdView(adUnitId: String, context: Context) : MaxAdView(adUnitId, context) {
    init {
        updateAutoRefresh(visibility)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateAutoRefresh(visibility)
    }

    private fun updateAutoRefresh(visibility: Int) {
        when (visibility) {
            VISIBLE -> startAutoRefresh()
            else -> stopAutoRefresh()
        }
    }
}
