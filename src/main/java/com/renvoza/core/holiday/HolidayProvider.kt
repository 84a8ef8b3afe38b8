package com.renvoza.core.holiday

/**
 * Provide Holiday information...
 */
interface HolidayProvider {

}
