/*
 * Tells a CryptoProvider which way a created cipher works.
 */
package com.belberio.android.sdk.multisource.soundcloud.crypto.cipher;

public enum CipherDirection {
    CRYPT,
    DECRYPT
}
