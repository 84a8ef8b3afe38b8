package com.ralvalor.sdk.adskit.flags;

/**
 * Class containing every flag used in Ads in Kit.
 */
public final class AdsKitFlags {

    /**
     * Both flags are static and shared by the whole process. They start as false, the Java
     * default.
     */
    private static boolean consentGiven;
    private static boolean adsInitialized;

    /**
     * @return true if the user consent is given.
     */
    public static boolean getConsentGiven() {
        return consentGiven;
    }

    /**
     * @return true if Ads are initialized.
     */
    public static boolean getAdsInitialized() {
        return adsInitialized;
    }
}
