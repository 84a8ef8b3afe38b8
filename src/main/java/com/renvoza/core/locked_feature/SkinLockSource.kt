/*
 * Contract for asking whether a skin id is locked, with listener registration.
 */
package com.renvoza.core.locked_feature

interface SkinLockSource {

    interface SkinLockListener

    fun addListener(listener: SkinLockListener)

    fun removeListener(listener: SkinLockListener)

    fun isSkinLocked(skinId: String): Boolean
}
