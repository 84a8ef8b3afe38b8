/*
 * Empty integer resource holder; its private constructor prevents any instances.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$integer {
  private R$integer() {}
}
