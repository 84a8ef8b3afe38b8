/*
 * Contains nothing; its private constructor keeps others from creating instances.
 */
package com.ralvalor.sdk.eventkit.gms;

public final class R$id {
    private R$id() {}
}
