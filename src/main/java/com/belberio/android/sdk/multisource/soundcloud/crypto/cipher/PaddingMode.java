/*
 * Padding choices for CryptoProvider.createCipher: NO and PKCS5.
 */
package com.belberio.android.sdk.multisource.soundcloud.crypto.cipher;

public enum PaddingMode {
    NO,
    PKCS5
}
