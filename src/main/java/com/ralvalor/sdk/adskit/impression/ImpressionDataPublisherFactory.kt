/*
 * Supplies the listener-backed publisher; each call returns a new instance that starts with no
 * listeners.
 */
package com.ralvalor.sdk.adskit.impression

class ImpressionDataPublisherFactory {

    fun createPublisher(): ImpressionDataPublisher {
        return ListenerImpressionDataPublisher()
    }
}
