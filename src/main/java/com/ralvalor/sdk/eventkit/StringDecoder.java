package com.ralvalor.sdk.eventkit;

import android.util.Base64;

/**
 * Turns Base64 text into a string by XOR-ing the bytes with a repeating key.
 */
final class StringDecoder {

    /**
     * Decode the Base64-encoded data in input and return the data in a new byte array.
     *
     * @param data the input data to decode
     * @throws RuntimeException when the decoder encounters an invalid character
     */
    private static byte[] decodeBase64(String data) {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // A malformed input is rethrown unchecked, so callers do not have to catch it.
            throw new RuntimeException(e);
        }
    }

    static String decrypt(String content, String key) {
        // Both conversions use the platform default charset.
        return new String(xor(decodeBase64(content), key.getBytes()));
    }

    /**
     * The key repeats across the input. For example, with a 5-byte input and a 2-byte key, key
     * bytes 0,1,0,1,0 are used. An empty key with a non-empty input throws ArithmeticException
     * from % 0.
     */
    private static byte[] xor(final byte[] input, final byte[] secret) {
        final byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; ++i) {
            output[i] = (byte) (input[i] ^ secret[i % secret.length]);
        }
        return output;
    }
}
