/*
 * Holds one non-null Cipher and wraps output streams in a CipherOutputStream with it; the
 * package-private constructor means only this package's code can build one.
 */
package com.belberio.android.sdk.multisource.soundcloud.crypto.cipher;

import java.io.OutputStream;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

public class CipherStreamWrapper {

    private final Cipher cipher;

    CipherStreamWrapper(Cipher cipher) {
        Objects.requireNonNull(cipher);
        this.cipher = cipher;
    }

    public CipherOutputStream wrap(OutputStream outputStream) {
        return new CipherOutputStream(outputStream, cipher);
    }
}
