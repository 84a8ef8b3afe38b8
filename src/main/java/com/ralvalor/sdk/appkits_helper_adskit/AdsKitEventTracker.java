/*
 * Turns AdsKit callbacks into named analytics events. registerListeners hands AdsKit one new
 * listener for each event kind: interstitial, banner, native ad, rewarded video, user consent and
 * ILRD impression data. Each listener filters on the event's status or type and passes the event
 * to a private helper. The helper checks and downcasts the event to the subclass it expects,
 * builds a JSON payload (through the small *Event classes or inline JSONObjects), and calls
 * EventLogger.logEvent with a name from AnalyticsEventType. The only shared state is the logger
 * captured by the listeners, plus the mediation id read from AdsKit.getMediation() each time an
 * event arrives. Events that arrive before registerListeners runs are not tracked.
 */
package com.ralvalor.sdk.appkits_helper_adskit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.AdsKit;
import com.ralvalor.sdk.adskit.banner.BannerEvent;
import com.ralvalor.sdk.adskit.banner.BannerListener;
import com.ralvalor.sdk.adskit.consent.UserConsentEvent;
import com.ralvalor.sdk.adskit.consent.UserConsentListener;
import com.ralvalor.sdk.adskit.ilrd.ILRDEventError;
import com.ralvalor.sdk.adskit.ilrd.ILRDEventErrorMediationMopub;
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionData;
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionDataMediationAbMob;
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionDataMediationMax;
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionDataMediationMopub;
import com.ralvalor.sdk.adskit.ilrd.ILRDListener;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEvent;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerAdMediation;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerSdkShowSkipped;
import com.ralvalor.sdk.adskit.interstitial.InterstitialListener;
import com.ralvalor.sdk.adskit.nativead.NativeAdEvent;
import com.ralvalor.sdk.adskit.nativead.NativeAdListener;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEvent;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEventLayerAdMediation;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEventLayerSdkTimeout;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoListener;
import com.ralvalor.sdk.eventkit.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registering all listeners on AdsKit and mapping every events into analytics events.
 */
public final class AdsKitEventTracker {

    /**
     * Registering all listeners on AdsKit and mapping every events into analytics events.<p>
     * A call of this method is needed to enable the tracking of the different analytics events.
     *
     * @param context A valid Context
     * @param logger  A valid EventLogger
     */
    public static void registerListeners(Context context, EventLogger logger) {
        // Both arguments are checked before any listener is added. A null argument therefore fails
        // here, instead of AdsKit holding listeners that would later call into a null logger.
        sdk.core.common.base.Preconditions.checkNotNull(context);
        sdk.core.common.base.Preconditions.checkNotNull(logger);

        //Register Interstitial listener
        AdsKit.addInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialEventReceived(InterstitialEvent interstitialEvent) {
                // Interstitial statuses are compared as raw ints here. Only 1000, 2000 and 2001
                // produce an event, and any other status is dropped silently.
                switch (interstitialEvent.getStatus()) {
                    case 1000:
                        // AdsKit has skipped the interstitial that we try to show
                        sendInterstitialSkipped(logger, interstitialEvent);
                        break;
                    // Statuses 2000 and 2001 build identical payloads; only the event name sent
                    // with them differs.
                    case 2000:
                        //Calling mediation for an interstitial
                        sendInterstitialMediationRequested(logger, interstitialEvent);
                        break;
                    case 2001:
                        //Mediation is trying to show an interstitial
                        sendInterstitialMediationTryToDisplay(logger, interstitialEvent);
                        break;
                    default:
                        //Do nothing
                        break;
                }
            }
        });

        //Register Banner listener
        AdsKit.addBannerListener(new BannerListener() {
            @Override
            public void onBannerEventReceived(@NonNull BannerEvent bannerEvent) {
                // Banner events are not tracked
                bannerEvent.getStatus();
            }
        });

        //Register NativeAd listener
        AdsKit.addNativeAdListener(new NativeAdListener() {
            @Override
            public void onNativeAdEventReceived(NativeAdEvent nativeAdEvent) {
                // NativeAd events are not tracked
                nativeAdEvent.getStatus();
            }
        });

        //Register RewardedVideo listener
        AdsKit.addRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoEventReceived(@NonNull RewardedVideoEvent rewardedVideoEvent) {
                // Unlike the interstitial switch, this one uses RewardedVideoEvent constants. Each
                // handler still throws IllegalStateException from inside this callback if the
                // event is not the subclass it casts to.
                switch (rewardedVideoEvent.getStatus()) {
                    case RewardedVideoEvent.AD_SDK_TIMEOUT:
                        //The display of a RewardedVideo timed out
                        sendRewardedVideoDisplayTimeout(logger, rewardedVideoEvent);
                        break;
                    case RewardedVideoEvent.AD_MEDIATION_LOAD:
                        //Calling mediation for an RewardedVideo
                        sendRewardedMediationRequested(logger, rewardedVideoEvent);
                        break;
                    case RewardedVideoEvent.AD_MEDIATION_TRY_TO_DISPLAY:
                        //Try to show an RewardedVideo
                        sendRewardedMediationTryToDisplay(logger, rewardedVideoEvent);
                        break;
                    default:
                        //Do nothing
                        break;
                }

            }
        });

        //Register UserConsent listener
        AdsKit.addUserConsentListener(new UserConsentListener() {
            @Override
            public void onUserConsentEventReceived(@NonNull UserConsentEvent userConsentEvent) {
                // The payload is built once, before the switch, so every consent event type logs
                // the same body holding only med_id, read from AdsKit's current mediation. If the
                // put fails, the method returns and no consent event is logged at all.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("med_id", AdsKit.getMediation().getMediationId());
                } catch (JSONException e) {
                    return;
                }
                String strJson = jsonObject.toString();
                // Consent events are told apart by getEventType, not getStatus. Any event type not
                // listed below logs nothing.
                switch (userConsentEvent.getEventType()) {
                    case UserConsentEvent.TYPE_CONSENT_SCREEN_DISPLAYED:
                        logger.logEvent(AnalyticsEventType.UserConsentPopUpDisplay.getEventName(), strJson);
                        break;
                    case UserConsentEvent.TYPE_CONSENT_SCREEN_BTN_ACCEPT_CLICKED:
                        logger.logEvent(AnalyticsEventType.UserConsentPopUpClickYes.getEventName(), strJson);
                        break;
                    case UserConsentEvent.TYPE_CONSENT_SCREEN_BTN_DECLINE_CLICKED:
                        logger.logEvent(AnalyticsEventType.UserConsentPopUpClickNo.getEventName(), strJson);
                        break;
                    case UserConsentEvent.TYPE_CONSENT_SCREEN_SKIPPED_ALREADY_ACCEPTED:
                        logger.logEvent(AnalyticsEventType.UserConsentPopUpSkippedAlreadyValidated.getEventName(), strJson);
                        break;
                    case UserConsentEvent.TYPE_CONSENT_SCREEN_SKIPPED_BY_MOPUB:
                        logger.logEvent(AnalyticsEventType.UserConsentPopUpSkippedByMopub.getEventName(), strJson);
                        break;
                    default:
                        //Do nothing
                        break;
                }
            }
        });

        //Register ILRD listener
        AdsKit.addILRDListener(new ILRDListener() {
            // Impression data and impression errors go to separate helpers. Each helper throws
            // IllegalStateException for an event subclass it does not handle, and that exception
            // escapes this listener.
            @Override
            public void onImpressionData(@NonNull ILRDEventImpressionData event) {
                sendIlrdImpressionData(logger, event);
            }

            @Override
            public void onImpressionError(@NonNull ILRDEventError event) {
                sendIlrdImpressionError(logger, event);
            }
        });
    }

    /**
     * Gives the string used in the nested "type" field of ILRD impression payloads. REWARDED
     * becomes "REWARD", matching the literal used by the rewarded mediation events, so a rewarded
     * impression carries "type":"REWARD". Any other enum value throws IllegalStateException. That
     * is not a JSONException, so sendIlrdImpressionData's catch does not stop it.
     */
    private static String adTypeToString(ILRDEventImpressionData.AdType data) {
        switch (data) {
            case BANNER:
                return "BANNER";
            case INTERSTITIAL:
                return "INTERSTITIAL";
            case REWARDED:
                return "REWARD";
            default:
                throw new IllegalStateException("ILRDEventImpressionData.AdType not managed: " + data);
        }
    }

    /**
     * AdsKit has skipped the display of an interstitial placement; the skip reason is sent along.
     */
    private static void sendInterstitialSkipped(EventLogger logger, InterstitialEvent interstitialEvent) {
        // Called only for interstitial status 1000. This check turns an event of the wrong type
        // into a descriptive IllegalStateException instead of a ClassCastException at the cast
        // below.
        if (!(interstitialEvent instanceof InterstitialEventLayerSdkShowSkipped)) {
            throw new IllegalStateException("An InterstitialEvent with this status should be of type InterstitialEventLayerSdkShowSkipped");
        }
        InterstitialEventLayerSdkShowSkipped interstitialEventLayerSdkShowSkipped = (InterstitialEventLayerSdkShowSkipped) interstitialEvent;
        InterstitialSkippedEvent eventInterstitialSkipped = new InterstitialSkippedEvent(
                interstitialEventLayerSdkShowSkipped.getMetaPlacement(),
                interstitialEventLayerSdkShowSkipped.getReason()
        );
        // The payload holds only mwm_placement and reason; InterstitialSkippedEvent.toJson throws
        // IllegalStateException rather than returning a partial string.
        logger.logEvent(AnalyticsEventType.AdSdkInterstitialSkipped.getEventName(), eventInterstitialSkipped.toJson());
    }

    /**
     * Silences deprecation warnings for the calls made inside this method.
     */
    @SuppressWarnings("deprecation")
    private static void sendIlrdImpressionData(EventLogger logger, ILRDEventImpressionData ilrdEventImpressionData) {
        // The concrete subclass decides which nested object is written (admob_content, max_content
        // or mopub_content) and which fields it holds. All three share the top-level med_id and
        // the adilrd_impression_data_v2 event name, so a reader can tell the mediations apart only
        // by which nested key is present.
        try {
            if (ilrdEventImpressionData instanceof ILRDEventImpressionDataMediationAbMob) {
                ILRDEventImpressionDataMediationAbMob admob = (ILRDEventImpressionDataMediationAbMob) ilrdEventImpressionData;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("med_id", AdsKit.getMediation().getMediationId());
                JSONObject admobContentJson = new JSONObject();
                // adTypeToString can throw IllegalStateException here, before anything is logged
                // for this impression.
                admobContentJson.put("type", adTypeToString(admob.getAdType()));
                admobContentJson.put("precision_type", admob.getPrecisionType());
                admobContentJson.put("currency_code", admob.getCurrencyCode());
                // The micros value is passed on exactly as the event returns it, with no unit
                // conversion.
                admobContentJson.put("value_micros", admob.getValueMicros());
                jsonObject.put("admob_content", admobContentJson);
                logger.logEvent(AnalyticsEventType.AdILRDImpressionData.getEventName(), jsonObject.toString());
            } else if (ilrdEventImpressionData instanceof ILRDEventImpressionDataMediationMax) {
                ILRDEventImpressionDataMediationMax max = (ILRDEventImpressionDataMediationMax) ilrdEventImpressionData;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("med_id", AdsKit.getMediation().getMediationId());
                JSONObject maxContentJson = new JSONObject();
                maxContentJson.put("type", adTypeToString(max.getAdType()));
                maxContentJson.put("revenue_precision", max.getRevenuePrecision());
                // revenue and revenue_precision are copied unchanged from the event.
                maxContentJson.put("revenue", max.getRevenue());
                jsonObject.put("max_content", maxContentJson);
                logger.logEvent(AnalyticsEventType.AdILRDImpressionData.getEventName(), jsonObject.toString());
            } else if (ilrdEventImpressionData instanceof ILRDEventImpressionDataMediationMopub) {
                ILRDEventImpressionDataMediationMopub mopub = (ILRDEventImpressionDataMediationMopub) ilrdEventImpressionData;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("med_id", AdsKit.getMediation().getMediationId());
                JSONObject mopubContentJson = new JSONObject();
                mopubContentJson.put("mopub_sdk_version", mopub.getMopubSdkVersion());
                // The impression data object from the event is nested unchanged under "data", next
                // to the SDK version.
                mopubContentJson.put("data", mopub.getImpressionData());
                jsonObject.put("mopub_content", mopubContentJson);
                logger.logEvent(AnalyticsEventType.AdILRDImpressionData.getEventName(), jsonObject.toString());
            } else {
                // This IllegalStateException is outside the JSONException catch, so it propagates
                // to whoever called onImpressionData.
                throw new IllegalStateException("sendILRDImpressionData not supported for this mediation: " + ilrdEventImpressionData.getClass().getName());
            }
        } catch (JSONException ignored) {
            //should not occurs
        }
    }

    /**
     * Handles only the ILRDEventErrorMediationMopub subclass and logs med_id plus a mopub_content
     * object holding the SDK version and error message. Any other ILRDEventError subclass throws
     * IllegalStateException.
     */
    private static void sendIlrdImpressionError(EventLogger logger, ILRDEventError ilrdEventError) {
        if (ilrdEventError instanceof ILRDEventErrorMediationMopub) {
            ILRDEventErrorMediationMopub mopub = (ILRDEventErrorMediationMopub) ilrdEventError;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("med_id", AdsKit.getMediation().getMediationId());
                JSONObject mopubContentJson = new JSONObject();
                mopubContentJson.put("mopub_sdk_version", mopub.getMopubSdkVersion());
                mopubContentJson.put("error_message", mopub.getErrorMessage());
                jsonObject.put("mopub_content", mopubContentJson);
                // A JSONException from any earlier put skips this call, so the error event is
                // dropped silently.
                logger.logEvent(AnalyticsEventType.AdILRDImpressionError.getEventName(), jsonObject.toString());
            } catch (JSONException ignored) {
                //should not occurs
            }
        } else {
            throw new IllegalStateException("sendILRDImpressionError not supported for this mediation: " + ilrdEventError.getClass().getName());
        }
    }

    /**
     * AdsKit will try to fetch an interstitial and its reenlisting with mediation
     * Param mwm_placement: AdsKit placement for interstitial.<br>
     * Param type: fixed with “INTERSTITIAL” string here to indicate interstitial type.<br>
     * Param med_id: The mediation id used by AdsKit.<br>
     * Param med_placement: The mediation AD_UNIT_ID used by AdsKit.<br>
     */
    private static void sendInterstitialMediationRequested(EventLogger logger, InterstitialEvent interstitialEvent) {
        // Called for interstitial status 2000. A mismatched event type throws here rather than at
        // the cast.
        if (!(interstitialEvent instanceof InterstitialEventLayerAdMediation)) {
            throw new IllegalStateException("An InterstitialEvent with this status should be of type InterstitialEventLayerAdMediation");
        }
        InterstitialEventLayerAdMediation interstitialEventLayerAdMediation = (InterstitialEventLayerAdMediation) interstitialEvent;
        // The type field is the fixed literal "INTERSTITIAL". The placement, mediation id and
        // mediation placement come from the event itself, not from AdsKit.getMediation().
        AdMediationRequestedEvent eventAdMediationRequested = new AdMediationRequestedEvent(
                interstitialEventLayerAdMediation.getMetaPlacement(),
                "INTERSTITIAL",
                interstitialEventLayerAdMediation.getAdMediationId(),
                interstitialEventLayerAdMediation.getAdMediationPlacement()
        );
        logger.logEvent(
                AnalyticsEventType.AdMediationRequested.getEventName(),
                eventAdMediationRequested.toJson()
        );
    }

    /**
     * AdsKit has received the interstitial and will try to show it.
     * Param mwm_placement: AdsKit placement for interstitial.<br>
     * Param type: fixed with “INTERSTITIAL” string here to indicate interstitial type.<br>
     * Param med_id: The mediation id used by AdsKit.<br>
     * Param med_placement: The mediation AD_UNIT_ID used by AdsKit.<br>
     */
    private static void sendInterstitialMediationTryToDisplay(EventLogger logger, InterstitialEvent interstitialEvent) {
        // Called for interstitial status 2001. Its checks are the same as
        // sendInterstitialMediationRequested's.
        if (!(interstitialEvent instanceof InterstitialEventLayerAdMediation)) {
            throw new IllegalStateException("An InterstitialEvent with this status should be of type InterstitialEventLayerAdMediation");
        }
        InterstitialEventLayerAdMediation interstitialEventLayerAdMediation = (InterstitialEventLayerAdMediation) interstitialEvent;
        // Builds the same AdMediationRequestedEvent payload as a mediation request; only the event
        // name passed to logEvent below tells the two apart.
        AdMediationRequestedEvent eventAdMediationRequested = new AdMediationRequestedEvent(
                interstitialEventLayerAdMediation.getMetaPlacement(),
                "INTERSTITIAL",
                interstitialEventLayerAdMediation.getAdMediationId(),
                interstitialEventLayerAdMediation.getAdMediationPlacement()
        );
        logger.logEvent(
                AnalyticsEventType.AdMediationTryToDisplay.getEventName(),
                eventAdMediationRequested.toJson()
        );
    }


    /**
     * AdsKit will try to fetch a rewarded video and its reenlisting with mediation
     * Param mwm_placement: AdsKit placement for rewarded video.<br>
     * Param type: fixed with “REWARD” string here to indicate rewarded video type.<br>
     * Param med_id: The mediation id used by AdsKit.<br>
     * Param med_placement: The mediation AD_UNIT_ID used by AdsKit.<br>
     */
    private static void sendRewardedMediationRequested(EventLogger logger, RewardedVideoEvent rewardedVideoEvent) {
        // Called for RewardedVideoEvent.AD_MEDIATION_LOAD. Events of any other subclass throw
        // IllegalStateException.
        if (!(rewardedVideoEvent instanceof RewardedVideoEventLayerAdMediation)) {
            throw new IllegalStateException("An RewardedVideoEvent with this status should be of type RewardedVideoEventLayerAdMediation");
        }
        RewardedVideoEventLayerAdMediation rewardedVideoEventLayerAdMediation = (RewardedVideoEventLayerAdMediation) rewardedVideoEvent;
        // "REWARD" is the same string adTypeToString produces for REWARDED impressions, so both
        // kinds of rewarded event share one type value.
        AdMediationRequestedEvent eventAdMediationRequestedRewarded = new AdMediationRequestedEvent(
                rewardedVideoEventLayerAdMediation.getMetaPlacement(),
                "REWARD",
                rewardedVideoEventLayerAdMediation.getAdMediationId(),
                rewardedVideoEventLayerAdMediation.getAdMediationPlacement()
        );
        logger.logEvent(
                AnalyticsEventType.AdMediationRequested.getEventName(),
                eventAdMediationRequestedRewarded.toJson()
        );
    }

    /**
     * AdsKit has received the rewarded and will try to show it.
     * Param mwm_placement: AdsKit placement for rewarded video.<br>
     * Param type: fixed with “REWARD” string here to indicate rewarded video type.<br>
     * Param med_id: The mediation id used by AdsKit.<br>
     * Param med_placement: The mediation AD_UNIT_ID used by AdsKit.<br>
     */
    private static void sendRewardedMediationTryToDisplay(EventLogger logger, RewardedVideoEvent rewardedVideoEvent) {
        // Called for RewardedVideoEvent.AD_MEDIATION_TRY_TO_DISPLAY. Events of any other subclass
        // throw IllegalStateException.
        if (!(rewardedVideoEvent instanceof RewardedVideoEventLayerAdMediation)) {
            throw new IllegalStateException("An RewardedVideoEvent with this status should be of type RewardedVideoEventLayerAdMediation");
        }
        RewardedVideoEventLayerAdMediation rewardedVideoEventLayerAdMediation = (RewardedVideoEventLayerAdMediation) rewardedVideoEvent;
        // Same payload as sendRewardedMediationRequested; only the AdMediationTryToDisplay event
        // name differs.
        AdMediationRequestedEvent eventAdMediationRequestedRewarded = new AdMediationRequestedEvent(
                rewardedVideoEventLayerAdMediation.getMetaPlacement(),
                "REWARD",
                rewardedVideoEventLayerAdMediation.getAdMediationId(),
                rewardedVideoEventLayerAdMediation.getAdMediationPlacement()
        );
        logger.logEvent(
                AnalyticsEventType.AdMediationTryToDisplay.getEventName(),
                eventAdMediationRequestedRewarded.toJson()
        );
    }

    /**
     * The display of a rewarded video placement timed out; the timeout duration is sent along.
     */
    private static void sendRewardedVideoDisplayTimeout(EventLogger logger, RewardedVideoEvent rewardedVideoEvent) {
        // Called for RewardedVideoEvent.AD_SDK_TIMEOUT. The event must be a
        // RewardedVideoEventLayerSdkTimeout to supply getTimeoutDuration.
        if (!(rewardedVideoEvent instanceof RewardedVideoEventLayerSdkTimeout)) {
            throw new IllegalStateException("An RewardedVideoEvent with this status should be of type RewardedVideoEventLayerSdkTimeout");
        }
        RewardedVideoEventLayerSdkTimeout rewardedVideoEventLayerSdkTimeout = (RewardedVideoEventLayerSdkTimeout) rewardedVideoEvent;
        // The int timeout duration is copied unchanged into the timeout_duration field.
        RewardedVideoTimeoutEvent eventAdSdkRewardedVideoDisplayTimeout = new RewardedVideoTimeoutEvent(
                rewardedVideoEventLayerSdkTimeout.getMetaPlacement(),
                rewardedVideoEventLayerSdkTimeout.getTimeoutDuration()
        );
        logger.logEvent(
                AnalyticsEventType.AdSdkRewardedVideoDisplayTimeout.getEventName(),
                eventAdSdkRewardedVideoDisplayTimeout.toJson()
        );
    }


}
