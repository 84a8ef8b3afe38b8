/*
 * Same shape as the details variant: non-null title, subtitle and description passed up to the
 * base, plus a drawable icon resource.
 */
package com.renvoza.core.locked_feature

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class LockedFeatureInfo protected constructor(
    override val description: String,
    override val title: String,
    override val subtitle: String,
    @DrawableRes val iconRes: Int,
    @StringRes override val labelRes: Int
) : LockedFeature(title, subtitle, description, labelRes)
