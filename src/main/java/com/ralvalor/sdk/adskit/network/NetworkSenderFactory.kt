/*
 * Supplies the OkHttp-backed sender; each call builds a new sender with its own client.
 */
package com.ralvalor.sdk.adskit.network

class NetworkSenderFactory {

    fun createSender(): NetworkSender {
        return OkHttpNetworkSender()
    }
}
