/*
 * Marker interface that declares no members for implementers to provide.
 */
package com.renvoza.core.locked_feature

interface LockedFeatureRegistry
