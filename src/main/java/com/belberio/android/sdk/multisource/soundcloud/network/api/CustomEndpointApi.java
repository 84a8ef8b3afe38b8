package com.belberio.android.sdk.multisource.soundcloud.network.api;

/**
 * Defines the API; used to get/set custom endpoint.
 */
public interface CustomEndpointApi {
    // Declares no requests.
}
