/*
 * Signals a failed network send and can wrap the underlying cause, such as an I/O error.
 */
package com.ralvalor.sdk.adskit.network

class NetworkException(message: String, cause: Throwable? = null) : Exception(message, cause)
