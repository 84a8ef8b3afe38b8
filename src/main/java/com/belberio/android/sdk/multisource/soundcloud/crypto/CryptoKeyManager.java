/*
 * Keeps one shared manager that hands key generation and cipher creation to a CryptoProvider from
 * CryptoProviderFactory, and stores a nullable key for other code to read. The download task reads
 * that stored key and passes it back to createCipher, so whatever setKey holds when a download
 * starts decides whether its file is encrypted.
 */
package com.belberio.android.sdk.multisource.soundcloud.crypto;

import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.CipherDirection;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.CipherMode;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.CipherStreamWrapper;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.CryptoProvider;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.CryptoProviderFactory;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.KeySize;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.PaddingMode;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class CryptoKeyManager {

    /**
     * Created by the first getInstance call and returned by every later one, so the stored key is
     * shared by all callers.
     */
    private static CryptoKeyManager instance;

    private final CryptoProvider provider;

    /**
     * Null until setKey is called; a null key makes downloads write plain bytes.
     */
    @Nullable
    private byte[] key;

    private CryptoKeyManager(CryptoProvider provider) {
        this.provider = provider;
    }

    public static CryptoKeyManager getInstance() {
        if (instance == null) {
            CryptoProviderFactory factory = new CryptoProviderFactory();
            CryptoProvider provider = factory.createProvider();
            instance = new CryptoKeyManager(provider);
        }
        return instance;
    }

    public byte[] generateKey() throws NoSuchAlgorithmException {
        // The key length is fixed to KEY_128 here; callers cannot choose another.
        return provider.generateKey(KeySize.KEY_128);
    }

    public CipherStreamWrapper createCipher(CipherDirection cipherDirection,
                                            CipherMode cipherMode,
                                            PaddingMode paddingMode,
                                            byte[] key)
            throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        return provider.createCipher(cipherDirection, cipherMode, paddingMode, key);
    }

    @Nullable
    public byte[] getKey() {
        return key;
    }

    public void setKey(@Nullable byte[] key) {
        this.key = key;
    }
}
