/*
 * Holds one drawable resource id constant; it cannot be instantiated.
 */
package com.belberio.android.sdk.multisource.core;

public final class R$drawable {
  public static final int iconResId = 0x7f080246;
  private R$drawable() {}
}
