/*
 * Lists each tracked kind of event with the fixed name string that AdsKitEventTracker passes to
 * EventLogger.logEvent. Only getEventName is read, so renaming a constant changes no output, but
 * editing a string changes the name the logger receives. Every one of the eleven names ends in
 * _v2.
 */
package com.ralvalor.sdk.appkits_helper_adskit;

import androidx.annotation.NonNull;

enum AnalyticsEventType {
    AdSdkInterstitialSkipped("adsdk_interstitial_skipped_v2"),
    AdSdkRewardedVideoDisplayTimeout("adsdk_rewarded_video_display_timeout_v2"),
    AdMediationRequested("admediation_requested_v2"),
    AdMediationTryToDisplay("admediation_try_to_display_v2"),
    AdILRDImpressionData("adilrd_impression_data_v2"),
    AdILRDImpressionError("adilrd_impression_error_v2"),
    UserConsentPopUpDisplay("gdpr_popup_display_v2"),
    UserConsentPopUpClickYes("gdpr_popup_click_ok_v2"),
    UserConsentPopUpClickNo("gdpr_popup_click_no_thanks_v2"),
    UserConsentPopUpSkippedAlreadyValidated("gdpr_popup_skip_already_validate_v2"),
    UserConsentPopUpSkippedByMopub("gdpr_popup_skip_by_mopub_v2")
    ;

    private final String eventName;

    AnalyticsEventType(String eventName) {
        this.eventName = eventName;
    }

    @NonNull
    public String getEventName() {
        return eventName;
    }
}
