/*
 * Key lengths for CryptoProvider.generateKey; KEY_128 is the only one.
 */
package com.belberio.android.sdk.multisource.soundcloud.crypto.cipher;

public enum  KeySize {
    KEY_128
}
