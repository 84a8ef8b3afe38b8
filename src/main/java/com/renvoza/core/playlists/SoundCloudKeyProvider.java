/*
 * Produces key bytes from a CryptoKeyManager once and caches them in key, so later getKey calls
 * return the same array without calling the manager again.
 */
package com.renvoza.core.playlists;

import com.belberio.android.sdk.multisource.soundcloud.crypto.CryptoKeyManager;

import java.security.NoSuchAlgorithmException;
import java.util.Objects;

class SoundCloudKeyProvider implements KeyProvider {

    private final CryptoKeyManager source;
    private byte[] key;

    SoundCloudKeyProvider(CryptoKeyManager source) {
        // Fails fast with NullPointerException, so a missing manager surfaces at construction
        // rather than on the first getKey.
        Objects.requireNonNull(source);
        this.source = source;
    }

    @Override
    public byte[] getKey() {

        if (key == null) {

            try {
                key = source.generateKey();
            } catch (NoSuchAlgorithmException ignore) {
                // fallback key used when the key cannot be generated
                key = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                 0x00, 0x00, 0x00};
            }
        }

        return key;
    }

}
