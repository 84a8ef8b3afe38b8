/*
 * Describes a locked record. Title, subtitle and description come from private fields. The
 * presenter shows recordIndex as a drawable cover.
 */
package com.renvoza.core.locked_feature

class LockedRecordFeature protected constructor() : LockedFeature(null, null, null, 0) {

  private var productId: String? = null
  private var featureName: String? = null
  private var information: String? = null
  val recordIndex: Int = 0
    get() = field

  override val title: String?
    get() = featureName

  override val subtitle: String?
    get() = information

  override val description: String?
    get() = productId
}
