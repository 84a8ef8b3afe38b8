/*
 * Holds the recording lock flag in memory; it starts false and no member of this class changes it,
 * so isRecordLocked returns false.
 */
package com.renvoza.core.locked_feature

class RecordLockStore : RecordLockSource {

    private val listeners = mutableListOf<RecordLockSource.RecordLockListener>()

    private var locked: Boolean = false

    override fun addListener(listener: RecordLockSource.RecordLockListener) {
        // A duplicate registration is ignored.
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    override fun removeListener(listener: RecordLockSource.RecordLockListener) {
        listeners.remove(listener)
    }

    override fun isRecordLocked(): Boolean = locked
}
