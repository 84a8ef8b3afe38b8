/*
 * Declares no calls; DeezerClient still builds a proxy for it.
 */
package com.belberio.android.sdk.multisource.deezer.client.service.api;

public interface DeezerBaseApi {
}
