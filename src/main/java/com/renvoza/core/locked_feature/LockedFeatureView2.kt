/*
 * View contract for presenting a locked feature: showing its dialog or preview, starting and
 * pausing preview playback, and taking a PreviewState.
 */
package com.renvoza.core.locked_feature

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface LockedFeatureView2 {

    /**
     * A dialog cover is either a drawable resource or a URL string; the sealed class lets a when
     * over the two cases be exhaustive.
     */
    sealed class Cover {

      data class DrawableCover(@DrawableRes val drawableRes: Int) : Cover()

      data class UrlCover(val url: String) : Cover()
    }

    enum class FeatureType {
        HOT_CUES,
        FX,
        RECORD,
        TRACK,
        SAMPLE_PACK,
        SKIN
    }

  fun showFeature(lockedFeature: LockedFeature)

  fun play()

  fun pause()

  fun showDialog(
    title: String,
    description: String,
    @StringRes descriptionRes: Int,
    @StringRes labelRes: Int,
    cover: Cover,
    type: FeatureType
  )

  fun setState(state: PreviewState)

  fun reset()

  fun hide()

  fun showPreview(lockedFeature: LockedFeature)
}
