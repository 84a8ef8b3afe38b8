/*
 * Empty bool resource holder; its private constructor prevents any instances.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$bool {
  private R$bool() {}
}
