/*
 * Builds the Availability service from the application type and the country code of the device's
 * default locale, using CountryAvailability.
 */
package com.renvoza.core.tidal;

import com.renvoza.core.CoreState;

import java.util.Locale;

public class TidalModule {

    public Availability provideService() {
        CoreState.ApplicationType applicationType = CoreState.getApplicationType();
        String  country = Locale.getDefault().getCountry();

        return new CountryAvailability(applicationType, country);
    }

}
