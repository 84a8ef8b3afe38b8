/*
 * Decides whether the extra source is available from the application type and a country code. Both
 * are evaluated once at construction, so a later change of either needs a new instance.
 */
package com.renvoza.core.tidal

import com.renvoza.core.CoreState

class CountryAvailability(applicationType: CoreState.ApplicationType, country: String) : Availability {

    private val isFreeApplication: Boolean = applicationType == CoreState.ApplicationType.FREE
    /**
     * The lookup is an exact, case-sensitive list match: "US" is listed, "us" is not.
     */
    private val isCountryAllowed: Boolean = isCountryListed(country)

    /**
     * True only when both checks hold, e.g. a FREE build in "FR"; any other application type gives
     * false whatever the country.
     */
    override val isExtraSourceAvailable: Boolean
        get() = isFreeApplication && isCountryAllowed

    private fun isCountryListed(countryIso2Code: String): Boolean {
        return TIDAL_SUPPORTED_COUNTRIES.contains(countryIso2Code)
    }

    companion object {

        private val TIDAL_SUPPORTED_COUNTRIES = listOf(
            "AL", "AD", "AR", "AU", "AT", "BE", "BA", "BR", "BG", "CA", "CL", "CO", "HR", "CY", "CZ", "DK",
            "DO", "EE", "FI", "FR", "DE", "GR", "HK", "HU", "IS", "IE", "IL", "IT", "JM", "LV", "LI", "LT",
            "LU", "MK", "MY", "MT", "MX", "MC", "ME", "NL", "NZ", "NG", "NO", "PE", "PL", "PT", "PR", "RO",
            "RS", "SG", "SK", "SI", "ZA", "ES", "SE", "CH", "TH", "TR", "UG", "UK", "GB", "US"
        )
    }
}
