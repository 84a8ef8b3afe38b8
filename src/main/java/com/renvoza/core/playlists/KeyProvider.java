/*
 * Declares a source of key bytes and keeps one process-wide instance in Holder, created lazily on
 * the first getInstance call as a SoundCloudKeyProvider around the shared CryptoKeyManager.
 */
package com.renvoza.core.playlists;

import android.annotation.SuppressLint;

import com.belberio.android.sdk.multisource.soundcloud.crypto.CryptoKeyManager;

public interface KeyProvider {

    class Holder {

        @SuppressLint("StaticFieldLeak")
        private static KeyProvider instance;

        public static KeyProvider getInstance() {

            if (instance == null) {
                instance = new SoundCloudKeyProvider(CryptoKeyManager.getInstance());
            }

            return instance;
        }
    }

    byte[] getKey();

}
