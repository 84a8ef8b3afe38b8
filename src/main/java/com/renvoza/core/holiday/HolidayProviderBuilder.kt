/*
 * Wires a HolidayPeriodTracker to a clock that reads the device's current hour, day and month on
 * each call, plus a poster from MainThreadPostFactory.
 */
package com.renvoza.core.holiday

import com.renvoza.core.threading.MainThreadPostFactory
import java.util.Calendar

/**
 * Builds the [HolidayProvider]: a [HolidayPeriodTracker] reading the device clock.
 */
class HolidayProviderBuilder {

    fun build(): HolidayProvider {
        val clock = object : HolidayPeriodTracker.DayClock {
            override fun getCurrentDay(): ChristmasPeriod.Day {
                val now = Calendar.getInstance()
                // Calendar months count from 0, hence the +1: 24 December at 18:00 gives Day(18,
                // 24, 12).
                return ChristmasPeriod.Day(now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1)
            }
        }
        return HolidayPeriodTracker(clock, MainThreadPostFactory().create())
    }
}
