/*
 * Empty layout resource holder; its private constructor prevents any instances.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$layout {
  private R$layout() {}
}
