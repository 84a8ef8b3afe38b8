/*
 * Defines the contract for passing impression-level revenue data to registered listeners and for
 * managing which listeners are registered.
 */
package com.ralvalor.sdk.adskit.impression

import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionData
import com.ralvalor.sdk.adskit.ilrd.ILRDListener

interface ImpressionDataPublisher {

    fun notifyImpression(ilrdEventImpressionData: ILRDEventImpressionData)

    fun addILRDListener(listener: ILRDListener)

    fun removeILRDListener(listener: ILRDListener)
}
