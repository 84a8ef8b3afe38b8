/*
 * Keeps registered listeners in an in-memory list and forwards each impression to them, in the
 * order they were added.
 */
package com.ralvalor.sdk.adskit.impression

import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionData
import com.ralvalor.sdk.adskit.ilrd.ILRDListener

class ListenerImpressionDataPublisher : ImpressionDataPublisher {

    private val listeners = mutableListOf<ILRDListener>()

    override fun notifyImpression(ilrdEventImpressionData: ILRDEventImpressionData) {
        listeners.forEach { listener -> listener.onImpressionData(ilrdEventImpressionData) }
    }

    /**
     * Duplicates are detected by equality, so a listener added twice is notified only once, and a
     * single remove call fully unregisters it.
     */
    override fun addILRDListener(listener: ILRDListener) {
        val exists = listeners.contains(listener)
        if (exists) {
            return
        }
        listeners.add(listener)
    }

    override fun removeILRDListener(listener: ILRDListener) {
        listeners.remove(listener)
    }
}
