/*
 * Holds no values; the private constructor prevents creating an instance elsewhere.
 */
package com.belberio.android.sdk.intrusivestrategy;

public final class R$bool {
    private R$bool() {}
}
