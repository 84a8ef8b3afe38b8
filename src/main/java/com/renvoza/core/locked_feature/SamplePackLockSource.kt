/*
 * Contract for asking whether a sample pack, identified by a string id, is locked, with listener
 * registration.
 */
package com.renvoza.core.locked_feature

interface SamplePackLockSource {

  interface SamplePackLockListener

  fun addListener(listener: SamplePackLockListener)

  fun removeListener(listener: SamplePackLockListener)

  fun isSamplePackLocked(samplePackId: String): Boolean
}
