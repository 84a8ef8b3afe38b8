/*
 * Holds a placement and an int timeout duration for one rewarded video display that timed out, and
 * serializes them with the keys mwm_placement and timeout_duration. For example, ("home", 5) gives
 * {"mwm_placement":"home","timeout_duration":5}, written as a JSON number.
 */
package com.ralvalor.sdk.appkits_helper_adskit;

import org.json.JSONException;
import org.json.JSONObject;

class RewardedVideoTimeoutEvent {
    private final String placement;
    private final int timeoutDuration;

    RewardedVideoTimeoutEvent(String placement, int duration) {
        this.placement = placement;
        this.timeoutDuration = duration;
    }


    public String toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("mwm_placement", placement);
            json.put("timeout_duration", timeoutDuration);
            return json.toString();
        } catch (JSONException e) {
            // should not occur
            throw new IllegalStateException("Error when create JSONObject for EventAdSdkRewardedVideoDisplayTimeout event.");
        }
    }
}
