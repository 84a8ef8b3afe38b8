package com.ralvalor.sdk.adskit;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.ilrd.ILRDListener;
import com.ralvalor.sdk.adskit.internal.banner.BannerContainer;

import java.util.Set;

/**
 * This interface is almost the same as {@link AdsKit} and is called internally by {@link AdsKit}.
 * Rather than doc for each method which would be mostly the same as {@link AdsKit} ones, please
 * refers to {@link AdsKit} doc first.
 *
 * <p>There are several specific implementations of {@link AdsKitWrapper}:
 *
 * <pre>
 *     com.ralvalor.sdk.adskit.AdsKitAdmob
 * </pre>
 */

// Since used by reflection
@Keep
public interface AdsKitWrapper {

    /**
     * Retrieve the {@link BannerManagerWrapper} that encapsulates all the initialization needed by
     * {@link AdsKitWrapper} to enable banners.
     */
    BannerManagerWrapper getBannerManagerWrapper();

    /**
     * Retrieve the {@link ConsentWrapper} that encapsulates all the initialization needed by {@link
     * AdsKitWrapper} to get user consent and manage it.
     */
    ConsentWrapper getConsentWrapper();

    /** @see AdsKit#getInitializationStatus() */
    AdsKit.InitializationStatus getInitializationStatus();

    /**
     * Retrieve the {@link InterstitialManagerWrapper} that encapsulates all the initialization
     * needed by {@link AdsKitWrapper} to manage the interstitial ads.
     */
    InterstitialManagerWrapper getInterstitialManagerWrapper();

    /**
     * Retrieve the {@link RewardedVideoManagerWrapper} that encapsulates all the initialization
     * needed by {@link AdsKitWrapper} to manage the rewarded video ads.
     */
    RewardedVideoManagerWrapper getRewardedVideoManagerWrapper();

    /** @see AdsKit#addILRDListener(ILRDListener) */
    void addILRDListener(ILRDListener listener);

    /** @see AdsKit#init(AdsConfig) */
    void initialize(
            String mediationId, AdsConfig config, InitializationCallback initializationCallback);

    /** @see AdsKit#removeILRDListener(ILRDListener)  */
    void removeILRDListener(ILRDListener listener);

    /** @see AdsKit#setMuted(boolean) */
    void setMuted(boolean muted);

    /** @return True if we should display consent activity to user. */
    boolean shouldAskUserConsent();

    /** @see AdsKit#showConsentActivity(Activity) */
    void showConsentActivity(@NonNull Activity activity);

    /** @see AdsKit#skipConsentCheckStep() */
    void skipConsentCheckStep();

    /** Specific mediation implementation of the consent mechanism. */
    @Keep
    interface ConsentWrapper {

        /** Set the consent as accepted */
        void grandConsent();

        /** Set the consent as revoked */
        void revokeConsent();

        /** Must ensure to call {@link Listener#onUserConsentChanged(Boolean)}. */
        void setListener(Listener listener);

        /**
         * Listener internal to the ads-kit library.
         *
         * <p>This allows to notify the user consent.
         */
        @Keep
        interface Listener {
            /**
             * Tells the last user consent related event (consent change or consent check).
             *
             * @param userConsent Boolean that tells the consent of the user.
             */
            void onUserConsentChanged(Boolean userConsent);
        }
    }

    /** Specific mediation implementation of the banner mechanism. */
    @Keep
    interface BannerManagerWrapper {

        /**
         * Return the Pixel height of a banner. Will vary depending on the mediation used.
         *
         * @return height in pixel of a banner.
         */
        int getBannerHeightPx(Activity activity);

        /**
         * Creates a banner container containing the ads.
         *
         * @param context activity of your game.
         */
        BannerContainer createBannerContainerView(
                @NonNull Context context,
                @NonNull String placement,
                @NonNull String metaPlacement,
                boolean needToListenToExternalEvents,
                int location);
    }

    /**
     * Specific mediation implementation of the initialization callback. Notifies {@link AdsKit}.
     *
     * @see AdsKitWrapper#initialize(String, AdsConfig, InitializationCallback)
     */
    @Keep
    interface InitializationCallback {

        /** @see AdsKit.InitialisationListener#onChanged() */
        void onInitializationStatusChanged();
    }

    /**
     * Specific mediation implementation of the rewarded video mechanism.
     */
    @Keep
    interface RewardedVideoManagerWrapper {

        boolean hasRewardedVideo(String placement);

        /**
         * The mute state is passed with each load, next to the placement and the ad unit id.
         */
        boolean loadRewardedVideo(String placement, String adUnitId, boolean mute);

        void setListener(RewardedVideoManagerWrapper.Listener listener);

        /**
         * Takes the ad unit id alongside the placement, as the load call does.
         */
        boolean showRewardedVideo(String placement, String rewardedAdUnitId);

        /** To honor Lifecycles defined by Activities */
        void onActivityDestroyed(Activity activity);

        /** To honor Lifecycles defined by Activities. */
        void onActivityCreated(Activity activity);

        /**
         * Kept like its enclosing interface, so implementations' callback methods keep their names
         * after shrinking.
         */
        @Keep
        interface Listener {
            /**
             * Reports a set of placement ids, so one completion callback may cover several
             * placements.
             */
            void onRewardedVideoCompleted(@NonNull final Set<String> finishedPlacemementIds);

            /**
             * The int error code comes from the mediation implementation; AdsKit gives it no
             * meaning of its own.
             */
            void onRewardedVideoLoadFailure(@NonNull String placement, int errorCode);

            void onRewardedVideoLoadSuccess(@NonNull String placement);

            void onRewardedVideoStarted(@NonNull String placement);
        }
    }

    /**
     * Specific mediation implementation of the interstitial mechanism.
     */
    @Keep
    interface InterstitialManagerWrapper {

        boolean isInterstitialLoaded(String placement);

        /**
         * Takes two placement names, the ad unit id, and the mute state for this single load.
         */
        boolean loadInterstitial(Activity activity,
                String metaPlacement, String mediationPlacement,
                String loadingPlacementKey, boolean mute);

        boolean loadingPlacementsContainsKey(String placement);

        void setListener(InterstitialManagerWrapper.Listener listener);

        boolean showInterstitial(Activity activity, String placement, String adUnitId);

        /** To honor Lifecycles defined by Activities. */
        void onActivityDestroyed(Activity activity);

        /** To honor Lifecycles defined by Activities. */
        void onActivityCreated(Activity activity);

        /**
         * Only onInterstitialDismissed and onInterstitialShown carry a placement. Clicked, failed
         * and loaded events cannot be traced to a placement from their arguments.
         */
        @Keep
        interface Listener {
            void onInterstitialClicked();

            void onInterstitialDismissed(String placement);

            void onInterstitialFailed();

            void onInterstitialLoaded();

            void onInterstitialShown(String placement);
        }
    }
}
