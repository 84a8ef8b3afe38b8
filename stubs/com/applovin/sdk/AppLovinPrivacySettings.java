// Stand-in for the AppLovin privacy settings (not served here): the user has not consented.
package com.applovin.sdk;

import android.content.Context;

/**
 * Consent given by the user.
 */
public class AppLovinPrivacySettings {

    public static boolean hasUserConsent(Context context) {
        return false;
    }
}
