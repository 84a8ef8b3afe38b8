package com.ralvalor.sdk.adskit.rewardedvideo;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base abstract class describing a {@link RewardedVideoEvent}. All events can inherit from this
 * class.
 */
public abstract class RewardedVideoEvent {

    /**
     * Source retention only, and the annotation lists no allowed values, so it documents status
     * parameters without limiting which ints are accepted. The constants below are grouped by
     * layer: 1000s for the SDK, 2000s for the ad mediation and 3000s for the ad network. The
     * network group starts at 3001, not 3000.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RewardedVideoStatus {
    }

    /**
     * Status for instance of {@link RewardedVideoEventLayerSdk} and its subclasses, representing
     * the ad display request by the SDK.
     */
    public static final int AD_SDK_SHOW = 1000;

    /**
     * Status for instance of {@link RewardedVideoEventLayerSdkTimeout} and its subclasses,
     * representing the timeout of the rewarded video SDK.
     */
    public static final int AD_SDK_TIMEOUT = 1001;

    /**
     * Status for instance of {@link RewardedVideoEventLayerSdk} and its subclasses, representing
     * the success of the rewarded video SDK.
     */
    public static final int AD_SDK_COMPLETED = 1002;

    /**
     * Status for instance of {@link RewardedVideoEventLayerSdk} and its subclasses, representing
     * the ad force reload by the SDK.
     */
    public static final int AD_SDK_FORCE_RELOAD = 1003;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdMediation} and its subclasses,
     * representing the loading of an ad mediation.
     */
    public static final int AD_MEDIATION_LOAD = 2000;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdMediation} and its subclasses,
     * representing the success of the load of an ad mediation.
     */
    public static final int AD_MEDIATION_LOAD_SUCCESS = 2001;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdMediation} and its subclasses,
     * representing the failure of the load of an ad mediation.
     */
    public static final int AD_MEDIATION_LOAD_FAIL = 2002;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdMediation} and its subclasses,
     * representing the time at which an ad mediation is starting.
     */
    public static final int AD_MEDIATION_STARTED = 2003;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdMediation} and its subclasses,
     * representing the time at which the ad mediation tries to display an ad.
     */
    public static final int AD_MEDIATION_TRY_TO_DISPLAY = 2004;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdNetwork} and its subclasses,
     * representing the loading of an ad network.
     */
    public static final int AD_NETWORK_LOAD = 3001;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdNetwork} and its subclasses,
     * representing the display of an ad network.
     */
    public static final int AD_NETWORK_SHOWN = 3002;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdNetwork} and its subclasses,
     * representing the success of an ad network.
     */
    public static final int AD_NETWORK_COMPLETED = 3003;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdNetwork} and its subclasses,
     * representing the timeout of an ad network.
     */
    public static final int AD_NETWORK_TIMEOUT = 3004;

    /**
     * Status for instance of {@link RewardedVideoEventLayerAdNetwork} and its subclasses,
     * representing an error of an ad network.
     */
    public static final int AD_NETWORK_ERROR = 3005;

    /**
     * The status of the {@link RewardedVideoEvent}. It conforms to the
     * {@link RewardedVideoStatus}
     */
    private final int status;

    /**
     * The meta placement.
     */
    @NonNull
    private final String metaPlacement;

    /**
     * Constructs a {@link RewardedVideoEvent} given its required properties.
     *
     * @param status        the status of the {@link RewardedVideoEvent}.
     * @param metaPlacement the meta placement.
     */
    public RewardedVideoEvent(@RewardedVideoStatus int status, @NonNull String metaPlacement) {
        // Only metaPlacement is checked. Status gets no range check, so any int, including one
        // outside the constants above, is stored as given.
        Precondition.checkNotNull(metaPlacement);

        // Both fields are final and assigned once, so an event never changes after it is built.
        this.status = status;
        this.metaPlacement = metaPlacement;
    }

    /**
     * Gets the meta placement.
     *
     * @return the meta placement.
     */
    @NonNull
    public String getMetaPlacement() {
        return metaPlacement;
    }

    /**
     * Gets the rewarded video status.
     *
     * @return the rewarded video status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Every subclass overrides this with its own prefix and repeats the base fields rather than
     * calling super.toString(), so a new base field must be added to each override.
     */
    @Override
    public String toString() {
        return "RewardedVideoEvent: { status: " + getStatus() + ", metaPlacement: " + getMetaPlacement() + " }";
    }
}
