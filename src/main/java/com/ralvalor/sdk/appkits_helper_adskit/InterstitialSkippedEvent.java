/*
 * Holds a placement and a skip reason for one skipped interstitial and serializes them to JSON
 * with the keys mwm_placement and reason. AdsKitEventTracker logs that string under
 * adsdk_interstitial_skipped_v2, and a null field is left out of the output.
 */
package com.ralvalor.sdk.appkits_helper_adskit;

import org.json.JSONException;
import org.json.JSONObject;

class InterstitialSkippedEvent {
    private final String placement;
    private final String reason;

    InterstitialSkippedEvent(String mwmPlacement, String reason) {
        this.placement = mwmPlacement;
        this.reason = reason;
    }


    public String toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("mwm_placement", placement);
            json.put("reason", reason);
            return json.toString();
        } catch (JSONException e) {
            // should not occur
            throw new IllegalStateException("Error when create JSONObject for EventAdSdkInterstitialSkipped event.");
        }
    }
}
