/*
 * Builds a new DefaultCryptoProvider on each createProvider call.
 */
package com.belberio.android.sdk.multisource.soundcloud.crypto.cipher;

public class CryptoProviderFactory {

    public CryptoProvider createProvider() {
        return new DefaultCryptoProvider();
    }
}
