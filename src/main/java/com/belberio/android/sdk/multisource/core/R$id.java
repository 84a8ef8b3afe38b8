/*
 * Empty id resource holder; its private constructor prevents any instances.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$id {
  private R$id() {}
}
