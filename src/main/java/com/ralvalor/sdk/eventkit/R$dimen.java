/*
 * Empty dimension resource holder; the private constructor prevents instantiation.
 */
package com.ralvalor.sdk.eventkit;

public final class R$dimen {
    private R$dimen() {
    }
}
