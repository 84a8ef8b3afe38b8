/*
 * Empty color resource holder; its private constructor prevents any instances.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$color {
  private R$color() {}
}
