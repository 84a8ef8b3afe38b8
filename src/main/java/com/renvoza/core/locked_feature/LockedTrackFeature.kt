/*
 * Describes a locked track preview. It passes its texts and R.string.Y2 to LockedFeature and keeps
 * non-null copies for its overrides. The presenter resolves trackUrl for playback and shows
 * coverUrl as the cover.
 */
package com.renvoza.core.locked_feature

import com.renvoza.core.R

class LockedTrackFeature(
  productId: String,
  featureName: String,
  information: String,
  trackUrl: String,
  coverUrl: String,
) :
  LockedFeature(
    productId,
    featureName,
    information,
    R.string.Y2,
  ) {

  private val productId: String = productId
  private val featureName: String = featureName
  private val information: String = information
  val trackUrl: String = trackUrl
  val coverUrl: String = coverUrl

  override val title: String
    get() = featureName

  override val subtitle: String
    get() = information

  override val description: String
    get() = productId
}
