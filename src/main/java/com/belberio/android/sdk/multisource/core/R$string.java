/*
 * Holds one string resource id constant; it cannot be instantiated.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$string {
  public static final int messageResId = 0x7f12020a;
  private R$string() {}
}
