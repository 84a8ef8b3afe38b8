/*
 * Finds which ChristmasPeriod, if any, contains the current Day reported by the injected DayClock.
 * The period is computed once, during construction.
 */
package com.renvoza.core.holiday

import com.renvoza.core.threading.MainThreadPost

/**
 * Helper to track if the system is in a [ChristmasPeriod] or not.
 */
class HolidayPeriodTracker(
        private val delegate: DayClock,
        private val mainThreadPost: MainThreadPost
) : HolidayProvider {

    private val observers = LinkedHashSet<Any>()
    private var currentPeriod: ChristmasPeriod? = findCurrentPeriod()

    interface DayClock {
        fun getCurrentDay(): ChristmasPeriod.Day
    }

    private fun findCurrentPeriod(): ChristmasPeriod? {
        val today = delegate.getCurrentDay()

        // Returns the first period in declaration order that contains today, or null when none
        // does.
        return ChristmasPeriod.values().firstOrNull {
            with(ChristmasPeriod.Day) { today.isBetween(it.start, it.end) }
        }
    }
}
