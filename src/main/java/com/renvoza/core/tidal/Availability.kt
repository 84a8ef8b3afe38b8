/*
 * Exposes one flag telling callers whether the extra source may be offered.
 */
package com.renvoza.core.tidal

interface Availability {

    val isExtraSourceAvailable: Boolean
}
