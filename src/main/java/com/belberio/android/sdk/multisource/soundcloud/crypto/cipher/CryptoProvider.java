/*
 * CryptoKeyManager delegates to this contract: generateKey returns raw key bytes for a KeySize,
 * and createCipher turns a direction, mode, padding and raw key into a CipherStreamWrapper,
 * reporting setup failures through checked exceptions.
 */
package com.belberio.android.sdk.multisource.soundcloud.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public interface CryptoProvider {

    byte[] generateKey(KeySize keySize) throws NoSuchAlgorithmException;

    CipherStreamWrapper createCipher(CipherDirection cipherDirection,
                                     CipherMode cipherMode,
                                     PaddingMode paddingMode,
                                     byte[] rawKey)
    throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException;
}
