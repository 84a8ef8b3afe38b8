/*
 * Defines two fixed holiday windows as enum entries bounded by Day values (hour, day of month,
 * month) with no year. Day checks its fields when it is built. Its companion gives ordering
 * helpers, so callers can test whether a Day falls inside a window, including a window that wraps
 * past 31 December.
 */
package com.renvoza.core.holiday

import androidx.annotation.IntRange

/**
 * Represents a Christmas period (reminder: a period can overlap 2 year).
 */
enum class ChristmasPeriod(val start: Day, val end: Day) {

    /**
     * Start (hour 23 on 19 December) is earlier than end (hour 0 on 23 December), so isBetween
     * takes the non-wrapping branch, and both ends count as inside.
     */
    CHRISTMAS_PERIOD_1(start = Day(23, 19, 12), end = Day(0, 23, 12)),
    CHRISTMAS_PERIOD_2(start = Day(23, 24, 12), end = Day(11, 28, 12));

    data class Day(
            @IntRange(from = 0, to = 23) val hourZeroBased: Int,
            @IntRange(from = 1, to = 31) val dayNonZeroBased: Int,
            @IntRange(from = 1, to = 12) val monthNonZeroBased: Int
    ) {
        init {
            // check throws IllegalStateException on an out-of-range field; the day is not checked
            // against its month, so day 31 in month 2 passes.
            hourZeroBased.checkRange(0, 23)
            dayNonZeroBased.checkRange(1, 31)
            monthNonZeroBased.checkRange(1, 12)
        }

        companion object DayRangeHelper {
            /**
             * Compares month first, then day, then hour, so hour 0 on 24 December is later than
             * hour 23 on 23 December.
             */
            private fun Day.isEarlier(other: Day): Boolean {
                if (this == other) return false

                if (monthNonZeroBased < other.monthNonZeroBased) return true
                if (monthNonZeroBased > other.monthNonZeroBased) return false
                if (dayNonZeroBased != other.dayNonZeroBased) return dayNonZeroBased < other.dayNonZeroBased
                if (hourZeroBased != other.hourZeroBased) return hourZeroBased < other.hourZeroBased

                return false
            }

            private fun Day.isLater(other: Day): Boolean {
                if (this == other) return false

                if (monthNonZeroBased > other.monthNonZeroBased) return true
                if (monthNonZeroBased < other.monthNonZeroBased) return false
                if (dayNonZeroBased != other.dayNonZeroBased) return dayNonZeroBased > other.dayNonZeroBased
                if (hourZeroBased != other.hourZeroBased) return hourZeroBased > other.hourZeroBased

                return false
            }

            /**
             * Both bounds are inclusive. Example with PERIOD_2: hour 5 on 26 December is later
             * than day1 (hour 23, 24 Dec) and earlier than day2 (hour 11, 28 Dec), so the result
             * is true. When day1 equals day2, every Day returns true.
             */
            fun Day.isBetween(day1: Day, day2: Day): Boolean {
                if (this == day1 || this == day2) return true
                if (day1.isEarlier(day2)) {
                    return isLater(day1) && isEarlier(day2)
                }

                // The period wraps around the end of the year
                return isEarlier(day2) || isLater(day1)
            }
        }

        private fun Int.checkRange(min: Int, max: Int) {
            check(this >= min) { "Must be bigger-non-strict that $min. Here it's: $this" }
            check(this <= max) { "Must be lower-non-strict that $max. Here it's: $this" }
        }
    }
}
