/*
 * Empty interpolator resource holder; its private constructor prevents any instances.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$interpolator {
  private R$interpolator() {}
}
