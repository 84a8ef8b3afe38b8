/*
 * Common base holding the optional text and label string resource of a feature shown as locked.
 */
package com.renvoza.core.locked_feature

import androidx.annotation.StringRes

sealed class LockedFeature protected constructor(
  open val title: String?,
  open val subtitle: String?,
  open val description: String?,
    @StringRes open val labelRes: Int
)
