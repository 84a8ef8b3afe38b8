/*
 * Registry implementation whose only state is a private, untyped, mutable item list.
 */
package com.renvoza.core.locked_feature

class LockedFeatureRegistryImpl : LockedFeatureRegistry {

  private val items = mutableListOf<Any>()
}
