/*
 * Contract for a single recording lock flag, with no id, plus listener registration.
 */
package com.renvoza.core.locked_feature

interface RecordLockSource {

    interface RecordLockListener

    fun addListener(listener: RecordLockListener)

    fun removeListener(listener: RecordLockListener)

    fun isRecordLocked(): Boolean
}
