/*
 * Holds the four values of one ad mediation event and turns them into a flat JSON string.
 * AdsKitEventTracker builds one for every interstitial or rewarded mediation request or display
 * attempt. For example, ("home", "REWARD", "id1", "unit1") gives an object with mwm_placement
 * "home", type "REWARD", med_id "id1" and med_placement "unit1".
 */
package com.ralvalor.sdk.appkits_helper_adskit;

import org.json.JSONException;
import org.json.JSONObject;

class AdMediationRequestedEvent {
    private final String placement;
    private final String type;
    private final String mediationId;
    private final String mediationPlacement;

    AdMediationRequestedEvent(String mwmPlacement, String type, String mediationId, String mediationPlacement) {
        this.placement = mwmPlacement;
        this.type = type;
        this.mediationId = mediationId;
        this.mediationPlacement = mediationPlacement;
    }

    /**
     * In org.json, putting a null value removes the key, so a null field is left out of the JSON
     * rather than written as null.
     */
    public String toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("mwm_placement", placement);
            json.put("type", type);
            json.put("med_id", mediationId);
            json.put("med_placement", mediationPlacement);
            return json.toString();
        } catch (JSONException e) {
            // should not occur
            throw new IllegalStateException("Error when create JSONObject for EventAdMediationRequested event.");
        }
    }
}
