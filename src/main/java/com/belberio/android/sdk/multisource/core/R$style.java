/*
 * Empty style resource holder; its private constructor prevents any instances.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$style {
  private R$style() {}
}
