/*
 * Connects the AdsKitWrapper API to MoPub. initialize sets up the ILRD manager, starts MoPub SDK
 * initialization and creates the interstitial, rewarded video, banner and consent wrappers without
 * waiting for it to finish. MoPub's completion callback then computes the consent state, clears
 * isInitializing and calls the caller's callback. updateConsentState keeps ConsentManager in step
 * with MoPub's personal information manager, and its result is what shouldAskUserConsent returns
 * until the consent wrapper reports a change. The getters and listener methods read fields that
 * only initialize assigns, so initialize must run first.
 */
package com.ralvalor.sdk.adskit;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.ralvalor.sdk.adskit.consent.UserConsentEvent;
import com.ralvalor.sdk.adskit.ilrd.ILRDListener;
import com.ralvalor.sdk.adskit.internal.banner.BannerManagerWrapperMopub;
import com.ralvalor.sdk.adskit.internal.consent.ConsentActivity;
import com.ralvalor.sdk.adskit.internal.consent.ConsentManager;
import com.ralvalor.sdk.adskit.internal.consent.ConsentModule;
import com.ralvalor.sdk.adskit.internal.consent.ConsentWrapperMopub;
import com.ralvalor.sdk.adskit.internal.interstitial.InterstitialManagerWrapperMopub;
import com.ralvalor.sdk.adskit.internal.rewardedvideo.RewardedVideoManagerWrapperMopub;
import com.ralvalor.sdk.adskit.revenue.ilrd.ILRDManager;
import com.ralvalor.sdk.adskit.revenue.ilrd.ILRDModule;

/**
 * MoPub implementation of {@link AdsKitWrapper}.
 */
@Keep
public class AdsKitMopub implements AdsKitWrapper {

    private InterstitialManagerWrapperMopub interstitialManagerWrapperMopub;
    private RewardedVideoManagerWrapper rewardedVideoManagerWrapper;
    private ConsentWrapper consentWrapper;
    private BannerManagerWrapper bannerManagerWrapper;
    private ILRDManager ilrdManager;
    private boolean isInitializing;
    /**
     * Set from updateConsentState when MoPub finishes initializing and cleared by the consent
     * wrapper listener; it is false until then.
     */
    private boolean shouldAskUserContent = false;

    @NonNull
    @Override
    public InterstitialManagerWrapper getInterstitialManagerWrapper() {
        return interstitialManagerWrapperMopub;
    }

    @NonNull
    @Override
    public RewardedVideoManagerWrapper getRewardedVideoManagerWrapper() {
        return rewardedVideoManagerWrapper;
    }

    @Override
    public ConsentWrapper getConsentWrapper() {
        return consentWrapper;
    }

    @Override
    public BannerManagerWrapper getBannerManagerWrapper() {
        return bannerManagerWrapper;
    }

    @Override
    public void addILRDListener(ILRDListener listener) {
        // ilrdManager is assigned in initialize, so calling this earlier throws
        // NullPointerException.
        ilrdManager.addILRDListener(listener);
    }

    @Override
    public void removeILRDListener(ILRDListener listener) {
        ilrdManager.removeILRDListener(listener);
    }

    private ConsentWrapper.Listener createConsentWrapperListener() {
        return new ConsentWrapper.Listener() {
            @Override
            public void onUserConsentChanged(Boolean isUserConsentGiven) {
                // Consent was given or denied, so there is no need to ask for it anymore.
                shouldAskUserContent = false;
            }
        };
    }

    @Override
    public void initialize(@NonNull Application application,
                           @NonNull String projectId,
                           @NonNull InitializationCallback callback) {
        // Set first so isInitializing reports true for the whole setup, until MoPub's completion
        // callback clears it.
        isInitializing = true;
        // Initialize ILRD manager:
        ILRDModule.initialize();
        ilrdManager = ILRDModule.provideILRDManager();

        SdkConfiguration mopubConfiguration = new SdkConfiguration.Builder(projectId).build();
        MoPub.initializeSdk(application, mopubConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Consent is evaluated here, after MoPub has finished initializing, because
                // updateConsentState needs its personal information manager and throws without it.
                // The flag is set before the caller's callback, so shouldAskUserConsent is already
                // current when the caller is notified.
                shouldAskUserContent = updateConsentState();
                isInitializing = false;
                callback.onInitializationFinished();
            }
        });
        // Initialize interstitial:
        interstitialManagerWrapperMopub = new InterstitialManagerWrapperMopub();
        // Initialize rewarded video:
        rewardedVideoManagerWrapper = new RewardedVideoManagerWrapperMopub(mopubConfiguration);
        // Initialize banner:
        bannerManagerWrapper = new BannerManagerWrapperMopub();
        // Initialize consent:
        consentWrapper = new ConsentWrapperMopub();
        // Every consent change the wrapper reports clears the ask flag.
        consentWrapper.setListener(createConsentWrapperListener());
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // If MoPub returns no manager here, no listener is subscribed and later MoPub status
        // changes are not saved to ConsentManager.
        if (personalInfoManager != null) {
            personalInfoManager.subscribeConsentStatusChangeListener(createConsentStatusChangeListener());
        }
    }

    @Override
    public boolean isInitializing() {
        return isInitializing;
    }

    /**
     * Update internal consent data with MoPub consent state.
     *
     * @return boolean value indicating whether showing the consent screen is required or not
     */
    private boolean updateConsentState() {
        final PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        if (personalInfoManager == null) {
            throw new IllegalStateException("MoPub personal information isn't initialized");
        }
        final ConsentManager consentManager = ConsentModule.provideConsentManager();
        final Boolean gdprApplies = personalInfoManager.gdprApplies();
        // When GDPR does not apply or MoPub cannot tell (null), MoPub's own
        // canCollectPersonalInformation answer is saved. A UserConsentEvent(5) is sent and no
        // consent screen is needed.
        if (gdprApplies == null || gdprApplies == Boolean.FALSE) {
            final boolean canCollectPersonalInformation = MoPub.canCollectPersonalInformation();
            consentManager.saveStatus(canCollectPersonalInformation);
            consentManager.notifyUserConsentListeners(new UserConsentEvent(5));
            return false;
        } else {
            final ConsentStatus consentStatus = personalInfoManager.getPersonalInfoConsentStatus();
            // Do Not Track is stored as refused consent, with the same event and no screen.
            if (consentStatus == ConsentStatus.DNT) {
                consentManager.saveStatus(false);
                consentManager.notifyUserConsentListeners(new UserConsentEvent(5));
                return false;
            } else if (consentManager.getStatus()) {
                consentManager.notifyUserConsentListeners(new UserConsentEvent(4));
                if (consentStatus != ConsentStatus.EXPLICIT_YES) {
                    personalInfoManager.grantConsent();
                }
                return false;
            }
            // Ask for consent only when MoPub says the consent dialog should be shown:
            if (personalInfoManager.shouldShowConsentDialog()) {
                // This is the only path that returns true, and no event is sent on it. For
                // example, GDPR applies, the status is not DNT, no consent is saved, and MoPub
                // asks for the dialog.
                return true;
            }
        }
        // Reached when GDPR applies, no consent is saved and MoPub needs no dialog. The saved
        // status is left unchanged.
        consentManager.notifyUserConsentListeners(new UserConsentEvent(5));
        return false;
    }

    @Override
    public boolean shouldAskUserConsent() {
        return shouldAskUserContent;
    }

    @Override
    public void showConsentActivity(@NonNull Context context) {
        // Opens the consent screen with the consent text from this library's string resources.
        ConsentActivity.startActivity(context, context.getString(R.string.mwm_adskit_consent_content));
    }

    /**
     * Creates a callback for {@link PersonalInfoManager#subscribeConsentStatusChangeListener(ConsentStatusChangeListener)}. It saves
     * the new consent status in the consent manager.
     */
    private ConsentStatusChangeListener createConsentStatusChangeListener() {
        return new ConsentStatusChangeListener() {
            @Override
            public void onConsentStateChange(@NonNull ConsentStatus oldConsentStatus,
                                             @NonNull ConsentStatus newConsentStatus,
                                             boolean canCollectPersonalInformation) {
                // Every MoPub status change overwrites the saved status with
                // canCollectPersonalInformation. The ask flag is not touched here.
                ConsentManager consentManager = ConsentModule.provideConsentManager();
                consentManager.saveStatus(canCollectPersonalInformation);
            }
        };
    }
}
