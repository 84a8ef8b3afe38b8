/*
 * Builds AES keys and ciphers with the platform's javax.crypto and wraps each initialized Cipher
 * in a CipherStreamWrapper.
 */
package com.belberio.android.sdk.multisource.soundcloud.crypto.cipher;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link CryptoProvider} on the platform's AES implementation.
 */
class DefaultCryptoProvider implements CryptoProvider {

    private static final String ALGORITHM = "AES";

    @Override
    public byte[] generateKey(KeySize keySize) throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
        // The generated key is always 128 bits long.
        generator.init(128);
        return generator.generateKey().getEncoded();
    }

    @Override
    public CipherStreamWrapper createCipher(CipherDirection cipherDirection,
                                            CipherMode cipherMode,
                                            PaddingMode paddingMode,
                                            byte[] rawKey)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        // PKCS5 selects PKCS5Padding, and any other padding mode gives NoPadding.
        String padding = paddingMode == PaddingMode.PKCS5 ? "PKCS5Padding" : "NoPadding";
        // The mode enum's constant name goes straight into the transformation; for example, CBC
        // with PKCS5 builds "AES/CBC/PKCS5Padding".
        Cipher cipher = Cipher.getInstance(ALGORITHM + "/" + cipherMode.name() + "/" + padding);
        // CRYPT encrypts, and every other direction decrypts.
        int opmode = cipherDirection == CipherDirection.CRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        // The raw bytes are used directly as the key, so their length must be a valid AES key
        // length or init throws InvalidKeyException.
        cipher.init(opmode, new SecretKeySpec(rawKey, ALGORITHM));
        return new CipherStreamWrapper(cipher);
    }
}
