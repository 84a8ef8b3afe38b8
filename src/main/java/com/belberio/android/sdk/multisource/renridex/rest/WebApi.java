package com.belberio.android.sdk.multisource.renridex.rest;

/**
 * client to communicate with the website servers
 */
public interface WebApi {
}
