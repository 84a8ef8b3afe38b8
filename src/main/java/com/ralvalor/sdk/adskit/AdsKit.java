package com.ralvalor.sdk.adskit;

import static com.ralvalor.sdk.adskit.AdsKit.InitializationStatus.INITIALIZED_5;
import static com.ralvalor.sdk.adskit.AdsKit.InitializationStatus.INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.banner.BannerEvent;
import com.ralvalor.sdk.adskit.banner.BannerListener;
import com.ralvalor.sdk.adskit.consent.UserConsentEvent;
import com.ralvalor.sdk.adskit.consent.UserConsentListener;
import com.ralvalor.sdk.adskit.config.AdMobExtensions;
import com.ralvalor.sdk.adskit.config.InterstitialConfig;
import com.ralvalor.sdk.adskit.interstitial.InterstitialManager;
import com.ralvalor.sdk.adskit.interstitial.InterstitialManagerProvider;
import com.ralvalor.sdk.adskit.lifecycle.ActivityLifecycleTracker;
import com.ralvalor.sdk.adskit.ilrd.ILRDListener;
import com.ralvalor.sdk.adskit.internal.banner.BannerModule;
import com.ralvalor.sdk.adskit.internal.banner.BannerSource;
import com.ralvalor.sdk.adskit.internal.consent.ConsentManager;
import com.ralvalor.sdk.adskit.internal.consent.ConsentModule;
import com.ralvalor.sdk.adskit.internal.event.InternalEventBridge;
import com.ralvalor.sdk.adskit.internal.nativead.NativeAdsManager;
import com.ralvalor.sdk.adskit.internal.nativead.NativeAdsModule;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;
import com.ralvalor.sdk.adskit.internal.rewardedvideo.LoadingRewardedVideoActivity;
import com.ralvalor.sdk.adskit.internal.rewardedvideo.RewardedVideoManager;
import com.ralvalor.sdk.adskit.internal.rewardedvideo.RewardedVideoModule;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEvent;
import com.ralvalor.sdk.adskit.interstitial.InterstitialListener;
import com.ralvalor.sdk.adskit.nativead.NativeAdEvent;
import com.ralvalor.sdk.adskit.nativead.NativeAdListener;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEvent;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Main entry point of Ads-Kit */
public class AdsKit {

    /** Tag for logging */
    public static final String LOGCAT_TAG = "AdsKit";
    /**
     * List of {@link InitialisationListener} that listen to initialization status change (see {@link
     * #getInitializationStatus()}).
     */
    private final List<InitialisationListener> initialisationListeners = new ArrayList<>();

    /** Unique instance of AdsKit. */
    private static AdsKit sInstance;

    /** Android Application. */
    private final Application application;
    /**
     * Wrapper of the mediation specific implementation (like {@link com.ralvalor.sdk.adskit.AdsKitAdmob}
     * for admob as mediation).
     */
    private final AdsKitWrapper adsKitWrapper;

    /** Consent manager provided by the injection module of Consent. */
    private final ConsentManager consentManager;

    /** Banner manager provided by the injection module of Banner. */
    private final BannerSource bannerManager;

    /** Interstitial ad manager provided by the injection module of Interstitial. */
    private final InterstitialManager interstitialManager;

    /** Rewarded Video manager provided by the injection module of Rewarded Video. */
    private final RewardedVideoManager rewardedVideoManager;

    /** Native ads manager provided by injection module of Native ads. */
    private final NativeAdsManager nativeAdsManager;

    /**
     * @hide Instantiate internal dependencies, init them if needed and initialize integration with
     *     {@link AdsKitWrapper} by calling its method {@link AdsKitWrapper#initialize(String,
     *     AdsConfig, AdsKitWrapper.InitializationCallback)}.
     */
    private AdsKit(@NonNull AdsKitWrapper adsKitWrapper, @NonNull AdsConfig config) {
        // Both checks run before any module or the event bridge is touched, so a null argument
        // fails with nothing installed.
        Precondition.checkNotNull(adsKitWrapper);
        Precondition.checkNotNull(config);
        // The Application is kept, not a shorter-lived context, and every module below receives
        // this same instance.
        this.application = config.getBaseConfig().getApplication();
        this.adsKitWrapper = adsKitWrapper;

        // The bridge is installed before the manager fields are assigned. The delegate reads those
        // fields when an event is sent, not when it is installed, so an event sent before this
        // constructor finishes would find them still null.
        InternalEventBridge.install(
                new InternalEventBridge.EventDelegate() {
                    @Override
                    public void sendNativeAdEvent(NativeAdEvent event) {
                        nativeAdsManager.notifyNativeAdListeners(event);
                    }

                    @Override
                    public void sendRewardedVideoEvent(RewardedVideoEvent event) {
                        rewardedVideoManager.dispatchEvent(event);
                    }

                    @Override
                    public void sendInterstitialEvent(InterstitialEvent event) {
                        interstitialManager.dispatchEvent(event);
                    }

                    @Override
                    public void sendBannerEvent(BannerEvent event) {
                        bannerManager.sendEvent(event);
                    }
                });

        // Mediation initialization starts here, before the feature modules are built. The first
        // argument is the value of the first meta placement entry, not a Mediation id.
        adsKitWrapper.initialize(
                getFirstMediationPlacement(config),
                config,
                new AdsKitWrapper.InitializationCallback() {
                    @Override
                    public void onInitializationStatusChanged() {
                        // Listeners can only be registered once sInstance is set, which happens
                        // after this constructor returns, so status changes reported during
                        // construction reach no listener.
                        for (InitialisationListener initialisationListener :
                                new ArrayList<>(initialisationListeners)) {
                            initialisationListener.onChanged();
                        }
                    }
                });

        // One tracker instance is shared by the interstitial and rewarded video modules.
        ActivityLifecycleTracker activityLifecycleTracker =
                ActivityLifecycleTracker.getInstance(application);

        AdMobExtensions.initAdMobExtension(application);
        // The consent module must be initialized, and its manager obtained, before the banner,
        // interstitial and rewarded video modules, which all take consentManager as input.
        ConsentModule.init(application, adsKitWrapper.getConsentWrapper());
        consentManager = ConsentModule.provideConsentManager();

        BannerModule.init(
                application,
                consentManager,
                adsKitWrapper.getBannerManagerWrapper(),
                config.getBannerConfig());
        // Each provide or get call comes after its module's init call; swapping them would read a
        // manager before its module is set up.
        bannerManager = BannerModule.provideBannerManager();

        InterstitialManagerProvider.init(
                application,
                adsKitWrapper.getInterstitialManagerWrapper(),
                activityLifecycleTracker,
                consentManager,
                config.getMetaPlacement());
        interstitialManager = InterstitialManagerProvider.getInstance();

        RewardedVideoModule.init(
                application,
                adsKitWrapper.getRewardedVideoManagerWrapper(),
                activityLifecycleTracker,
                consentManager,
                config.getRewardedVideoConfig());
        rewardedVideoManager = RewardedVideoModule.getManager();

        NativeAdsModule.init(application, config.getNativeAdsConfig());
        nativeAdsManager = NativeAdsModule.provideNativeAdsManager();
    }
    /**
     * Register to listen to banners events. Can only be called after {@link
     * #init(AdsConfig)}, otherwise it throws.
     *
     * @param listener Listener to register for banners events.
     * @see BannerListener
     */
    public static void addBannerListener(@NonNull BannerListener listener) {
        ensureInitCalled();
        sInstance.bannerManager.addListener(listener);
    }

    /**
     * Register a {@link ILRDListener} to listen to ILRD events.
     *
     * <p>Can only be called after {@link #init(AdsConfig)}, otherwise it throws.
     *
     * @param listener Listener to register for ILRD paid events that are dispatched by mediation
     *     SDK.
     * @see #removeILRDListener(ILRDListener)
     * @see #init(AdsConfig)
     * @see ILRDListener
     */
    public static void addILRDListener(@NonNull ILRDListener listener) {
        ensureInitCalled();
        sInstance.adsKitWrapper.addILRDListener(listener);
    }

    /**
     * Register to listen to initialization status changes. Must be called after {@link #init(
     * AdsConfig)}.
     *
     * @param listener Listener to register for initialization status changes.
     * @see InitialisationListener
     * @see #removeInitialisationListener(InitialisationListener)
     */
    public static void addInitialisationListener(@NonNull InitialisationListener listener) {
        sInstance.addInitialisationListenerInternal(listener);
    }

    private void addInitialisationListenerInternal(InitialisationListener listener) {
        // Registration is idempotent: a listener already present, by equals, is not added again,
        // so it is notified once per status change.
        if (initialisationListeners.contains(listener)) {
            return;
        }
        initialisationListeners.add(listener);
    }

    /**
     * Register a {@link InterstitialListener} for interstitials. Can only be called after {@link
     * #init(AdsConfig)}, otherwise it throws.
     *
     * @param listener Listener to register for interstitials events.
     * @see InterstitialListener
     */
    public static void addInterstitialListener(@NonNull InterstitialListener listener) {
        ensureInitCalled();
        sInstance.addInterstitialListenerInternal(listener);
    }

    private void addInterstitialListenerInternal(InterstitialListener listener) {
        interstitialManager.addListener(listener);
    }

    /**
     * Register to listen to native ad events. Can only be called after {@link #init(AdsConfig)},
     * otherwise it throws.
     *
     * @param listener listener to register for native ads events.
     * @see NativeAdListener
     * @see #removeNativeAdListener(NativeAdListener)
     */
    public static void addNativeAdListener(@NonNull NativeAdListener listener) {
        ensureInitCalled();
        sInstance.nativeAdsManager.addNativeAdListener(listener);
    }

    /**
     * Register to listen to rewarded video events. Can only be called after {@link #init(
     * AdsConfig)}, otherwise it throws.
     *
     * @param listener Listener to register for rewarded video events.
     * @see RewardedVideoListener
     * @see #removeRewardedVideoListener(RewardedVideoListener)
     */
    public static void addRewardedVideoListener(@NonNull RewardedVideoListener listener) {
        ensureInitCalled();
        sInstance.rewardedVideoManager.addListener(listener);
    }

    /**
     * Register to listen to user consent changes. Can only be called after {@link #init(
     * AdsConfig)}, otherwise it throws.
     *
     * @param listener Listener to register for user consent changes.
     * @see UserConsentListener
     * @see #removeUserConsentListener(UserConsentListener)
     */
    public static void addUserConsentListener(@NonNull UserConsentListener listener) {
        ensureInitCalled();
        sInstance.consentManager.addUserConsentListener(listener);
    }

    /** @hide Returns the class of a fully qualified class name (FQN), or null if it does not exist. */
    private static Class<?> classForNameOrNull(String fqn) {
        try {
            // When found, the class is also initialized, so its static initializers run during
            // this probe.
            return Class.forName(fqn);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** @hide Checks if {@link AdsKit} is initialized. */
    private static void ensureInitCalled() {
        // This is the only guard against use before init; sInstance is assigned once and never
        // cleared.
        if (sInstance == null) {
            throw new IllegalStateException("AdsKit.init never called.");
        }
    }

    /** @hide Throws if the current initialization status has not reached the given one. */
    private static void ensureReachInitializationStatus(
            String errorMessage, InitializationStatus initializationStatusToReach) {
        InitializationStatus currentInitializationStatus = getInitializationStatus();

        // Statuses are compared by numeric value, so any later step also satisfies the check. For
        // a required INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2 (2), INITIALIZED_5 (5) passes and
        // INITIALIZING_GDPR_1 (1) throws.
        if (currentInitializationStatus.value < initializationStatusToReach.value) {
            String error =
                    "Wrong initializationStatus."
                            + " currentInitializationStatus: "
                            + currentInitializationStatus
                            + "."
                            + " initializationStatusToReach: "
                            + initializationStatusToReach
                            + "."
                            + " "
                            + errorMessage;
            throw new IllegalStateException(error);
        }
    }

    /** @hide Value of the first key in key set of map. */
    private static String extractFirstElement(Map<String, String> map) {
        // "First" follows the map's own iteration order, which for a HashMap is not insertion
        // order. An empty map makes next() throw NoSuchElementException.
        return map.get(map.keySet().iterator().next());
    }

    /**
     * Requires init only, not any particular initialization status.
     */
    public static int getBannerHeightPx(Activity activity) {
        ensureInitCalled();
        return sInstance.getBannerHeightPxInternal(activity);
    }

    private int getBannerHeightPxInternal(Activity activity) {
        return bannerManager.getBannerHeightPx(activity);
    }

    private String getFirstMediationPlacement(AdsConfig config) {
        // Only the meta placement can supply the value handed to the wrapper; when it is null,
        // every path below throws.
        InterstitialConfig interstitial = config.getMetaPlacement();
        if (interstitial != null) {
            return extractFirstElement(interstitial.getPlacements());
        }

        // Configs other than the meta placement provide no placement.
        if (config.getRewardedVideoConfig() != null) {
            throw null;
        }

        if (config.getBannerConfig() != null) {
            throw null;
        }

        if (config.getNativeAdsConfig() != null) {
            throw null;
        }

        // Reached when the config holds none of the four configurations.
        throw new IllegalStateException(
                "There is no metaPlacement in config AdsConfig which can "
                        + "be used.");
    }

    /**
     * Get current initialization status.
     *
     * <p>Can only be called after {@link #init(AdsConfig)}, otherwise it throws.
     *
     * @return Current initialization status.
     */
    @NonNull
    public static InitializationStatus getInitializationStatus() {
        ensureInitCalled();
        return sInstance.adsKitWrapper.getInitializationStatus();
    }

    /**
     * Return Mediation found on user's classpath.
     *
     * <p>Can be called before {@link #init(AdsConfig)}.
     *
     * @return Mediation found on user classpath
     */
    @NonNull
    public static Mediation getMediation() {
        // Every known mediation is probed, so both zero and several wrapper classes on the
        // classpath are rejected; exactly one must be present.
        Mediation result = null;
        Mediation[] mediations = Mediation.values();
        for (Mediation mediation : mediations) {
            if (classForNameOrNull(mediation.wrapperFullClassName) != null) {
                if (result != null) {
                    // Several mediation have been found.
                    throw new IllegalStateException(
                            "Your application cannot depends "
                                    + "several implementation of ads-kit: Admob, HMS (Huawei) or "
                                    + "GMS (mopub)");
                }
                result = mediation;
            }
        }
        if (result == null) {
            // No mediation found.
            throw new IllegalStateException(
                    "No mediation supported. "
                            + "Check your dependencies. You should depend on one mediation: "
                            + "Admob, HMS (Huawei) or GMS (mopub)");
        }
        return result;
    }

    /**
     * Initializes AdsKit. Later calls are ignored.
     *
     * @param config Information about the application and device. You need to set at least a Meta
     *     placement.
     */
    public static void init(@NonNull AdsConfig config) {
        Precondition.checkNotNull(config);
        // Only the first call builds the instance, and later calls keep the first config and
        // wrapper. If the constructor throws, sInstance stays null, so a later call tries again.
        if (sInstance == null) {
            AdsKitWrapper adsKitWrapper = instantiateAdsKitWrapper();
            sInstance = new AdsKit(adsKitWrapper, config);
        }
    }

    private static AdsKitWrapper instantiateAdsKitWrapper() {
        // getMediation throws unless exactly one wrapper class loads, so this lookup is expected
        // to succeed.
        String fullQualifiedName = getMediation().wrapperFullClassName;
        Class<?> adsKitWrapperClass = classForNameOrNull(fullQualifiedName);
        if (adsKitWrapperClass == null) {
            throw new IllegalStateException("Internal adsKit issue. getMediation() should have" +
                    " thrown");
        }

        return instantiateAdsKitWrapper(adsKitWrapperClass);
    }

    /**
     * @param placement Identifier of an interstitial.
     */
    public static boolean isInterstitialLoaded(@NonNull Activity activity, @NonNull String placement) {
        // Needs init only; unlike loading and showing, this does not wait for INITIALIZED_5.
        ensureInitCalled();
        return sInstance.isInterstitialLoadedInternal(activity, placement);
    }

    private boolean isInterstitialLoadedInternal(Activity activity, String placement) {
        return interstitialManager.isInterstitialLoaded(activity, placement);
    }

    /**
     * Indicates if a Rewarded Video is loaded
     *
     * @param placement String identifier of a Rewarded Video.
     * @return True if a rewarded video is loaded for this placement.
     */
    public static boolean isRewardedVideoLoaded(@NonNull String placement) {
        // Needs init only; unlike loading and showing, this does not wait for INITIALIZED_5.
        ensureInitCalled();
        return sInstance.isRewardedVideoLoadedInternal(placement);
    }

    private boolean isRewardedVideoLoadedInternal(String rewardedVideoPlacement) {
        return rewardedVideoManager.isAvailable(rewardedVideoPlacement);
    }

    /**
     * Asks the manager to load a specific placement.
     *
     * <p>Can only be called after initialization step {@link InitializationStatus#INITIALIZED_5} is
     * reached (event {@link InitialisationListener} or {@link #getInitializationStatus()}),
     * otherwise {@link IllegalStateException} is thrown.
     *
     * @param placement Identifier of an interstitial.
     */
    public static boolean loadInterstitial(@NonNull Activity activity, @NonNull String placement) {
        ensureInitCalled();

        // Throws IllegalStateException until the status reaches INITIALIZED_5, even though init
        // has already returned.
        ensureReachInitializationStatus(
                "loadInterstitial(" + placement + ") failed", INITIALIZED_5);

        return sInstance.loadInterstitialInternal(activity, placement);
    }

    private boolean loadInterstitialInternal(Activity activity, String placement) {
        return interstitialManager.loadInterstitial(activity, placement);
    }

    /**
     * Ask the Rewarded Video manager to load a specific rewarded video placement.
     *
     * @param placement String identifier of a Rewarded Video.
     */
    public static boolean loadRewardedVideo(@NonNull String placement) {
        ensureInitCalled();

        // Same INITIALIZED_5 requirement as for loading an interstitial.
        ensureReachInitializationStatus(
                "loadRewardedVideo(" + placement + ") failed", INITIALIZED_5);

        return sInstance.loadRewardedVideoInternal(placement);
    }

    private boolean loadRewardedVideoInternal(String placement) {
        return rewardedVideoManager.preloadRewardedVideo(placement);
    }

    /**
     * Unregister a listener for banners events. Can only be called after {@link #init(
     * AdsConfig)}, otherwise it throws.
     *
     * @param listener Listener to unregister for banners events.
     * @see BannerListener
     */
    public static void removeBannerListener(@NonNull BannerListener listener) {
        ensureInitCalled();
        sInstance.bannerManager.removeListener(listener);
    }

    /**
     * Unregister a listener for ILRD paid events. Can only be called after {@link #init(AdsConfig)},
     * otherwise it throws.
     *
     * @param listener Listener to unregister for ILRD paid events that are dispatched by mediation
     *     SDK.
     * @see #addILRDListener(ILRDListener)
     * @see #init(AdsConfig)
     * @see ILRDListener
     */
    public static void removeILRDListener(@NonNull ILRDListener listener) {
        ensureInitCalled();
        sInstance.adsKitWrapper.removeILRDListener(listener);
    }

    /**
     * Unregister a listener for initialization status changes. Must be called after {@link
     * #init(AdsConfig)}.
     *
     * @param listener Listener to unregister for initialization status changes.
     * @see InitialisationListener
     * @see #addInitialisationListener(InitialisationListener)
     */
    public static void removeInitialisationListener(@NonNull InitialisationListener listener) {
        sInstance.removeInitialisationListenerInternal(listener);
    }

    private void removeInitialisationListenerInternal(InitialisationListener listener) {
        // Removes one matching entry; a listener that was never registered is ignored.
        initialisationListeners.remove(listener);
    }

    /**
     * Unregister a listener for interstitials. Can only be called after {@link #init(AdsConfig)},
     * otherwise it throws.
     *
     * @param listener Listener to unregister for interstitials events.
     * @see InterstitialListener
     */
    public static void removeInterstitialListener(@NonNull InterstitialListener listener) {
        ensureInitCalled();
        sInstance.removeInterstitialListenerInternal(listener);
    }

    private void removeInterstitialListenerInternal(InterstitialListener listener) {
        interstitialManager.removeListener(listener);
    }

    /**
     * Unregister a listener to native ad events. Can only be called after {@link #init(AdsConfig)},
     * otherwise it throws.
     *
     * @param listener listener to unregister for native ads events.
     * @see NativeAdListener
     * @see #addNativeAdListener(NativeAdListener)
     */
    public static void removeNativeAdListener(@NonNull NativeAdListener listener) {
        ensureInitCalled();
        sInstance.nativeAdsManager.removeNativeAdListener(listener);
    }

    /**
     * Unregister a listener to Rewarded Video events. Can only be called after {@link #init(
     * AdsConfig)}, otherwise it throws.
     *
     * @param listener Listener to unregister for Rewarded video events.
     * @see RewardedVideoListener
     * @see #addRewardedVideoListener(RewardedVideoListener)
     */
    public static void removeRewardedVideoListener(@NonNull RewardedVideoListener listener) {
        ensureInitCalled();
        sInstance.rewardedVideoManager.removeListener(listener);
    }

    /**
     * Unregister a listener for user consent changes. Can only be called after {@link #init(
     * AdsConfig)}, otherwise it throws.
     *
     * @param listener Listener to unregister for user consent changes.
     * @see UserConsentListener
     * @see #addUserConsentListener(UserConsentListener)
     */
    public static void removeUserConsentListener(@NonNull UserConsentListener listener) {
        ensureInitCalled();
        sInstance.consentManager.removeUserConsentListener(listener);
    }

    /**
     * Forwards the muted state to the mediation wrapper.
     */
    public static void setMuted(boolean muted) {
        sInstance.setMutedInternal(muted);
    }

    private void setMutedInternal(boolean muted) {
        adsKitWrapper.setMuted(muted);
    }

    /**
     * Show mediation consent ui to user. Can only be called once {@link #getInitializationStatus()}
     * has reached {@link InitializationStatus#INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2}.
     *
     * @return true if the consent activity was requested, false if no consent needs to be asked.
     */
    public static boolean showConsentActivity(@NonNull Activity currentActivity) {
        ensureInitCalled();

        // Status 2 and any later status pass, because the check is numeric.
        ensureReachInitializationStatus(
                "showConsentActivity() failed", INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2);

        // When no consent is needed, this returns before consent listeners are notified or any UI
        // is opened.
        if (!sInstance.adsKitWrapper.shouldAskUserConsent()) {
            return false;
        }

        // Consent listeners are notified before the wrapper is asked to show the UI.
        ConsentModule.provideConsentManager().notifyUserConsentListeners(
                new UserConsentEvent(UserConsentEvent.TYPE_CONSENT_SCREEN_DISPLAYED));

        sInstance.adsKitWrapper.showConsentActivity(currentActivity);

        return true;
    }

    /**
     * This can call mediation to show an interstitial. Can only be called after {@link #init(
     * AdsConfig)}, otherwise it throws.
     *
     * @param placement Identifier of an interstitial.
     */
    public static boolean showInterstitial(@NonNull Activity activity, @NonNull String placement) {
        ensureInitCalled();

        ensureReachInitializationStatus(
                "showInterstitial(" + placement + ") failed", INITIALIZED_5);

        return sInstance.showInterstitialInternal(activity, placement);
    }

    private boolean showInterstitialInternal(Activity activity, String placement) {
        return interstitialManager.showInterstitial(activity, placement);
    }

    /**
     * This method tries to show a rewarded video ad. Can only be called after {@link #init(
     * AdsConfig)}, otherwise it throws.
     *
     * <p>Internally, it launches an activity {@link LoadingRewardedVideoActivity}.
     *
     * @param placement String identifier chosen for the rewarded video.
     */
    public static void showRewardedVideo(@NonNull String placement) {
        ensureInitCalled();

        // Nothing is returned about the outcome; this only starts the loading activity.
        ensureReachInitializationStatus("showRewardedVideo(" + placement + ") failed", INITIALIZED_5);
        sInstance.showRewardedVideoInternal(placement);
    }

    private void showRewardedVideoInternal(String placement) {
        // Launched from the Application stored at construction, so the caller needs no Activity.
        LoadingRewardedVideoActivity.startActivity(application, placement);
    }

    /**
     * Skips the consent check step of the mediation. Can only be called once {@link
     * #getInitializationStatus()} has reached {@link InitializationStatus#INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2}.
     */
    public static void skipConsentCheckStep() {
        ensureInitCalled();

        // Same threshold as showConsentActivity; any later status also passes.
        ensureReachInitializationStatus(
                "skipConsentCheckStep() failed", INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2);

        sInstance.adsKitWrapper.skipConsentCheckStep();
    }

    private static AdsKitWrapper instantiateAdsKitWrapper(Class<?> adsKitWrapperClass) {
        AdsKitWrapper adsKitWrapper;
        try {
            // getConstructor finds public constructors only, so each wrapper needs a public
            // no-argument constructor.
            Constructor<?> adsKitMediationConstructor = adsKitWrapperClass.getConstructor();
            // A class that does not implement AdsKitWrapper fails this cast with
            // ClassCastException, which the catch below does not wrap.
            adsKitWrapper = (AdsKitWrapper) adsKitMediationConstructor.newInstance();
        } catch (NoSuchMethodException
                | IllegalAccessException
                | InstantiationException
                | InvocationTargetException e) {
            /* AdsKitWrapper implementations must expose a public no-args constructor */
            throw new IllegalStateException(e);
        }
        return adsKitWrapper;
    }

    /** Each step of a correct initialization composition. */
    @Keep
    public enum InitializationStatus {
        /**
         * Initialization is idle.
         */
        IDLE_0(0),

        /**
         * Initializing the consent (GDPR) step.
         */
        INITIALIZING_GDPR_1(1),

        /**
         * Waiting for call of either {@link AdsKit#skipConsentCheckStep()} or {@link
         * AdsKit#showConsentActivity(Activity)}.
         */
        INITIALIZING_GDPR_WAITING_APP_TO_CHECK_2(2),

        /**
         * The consent is being displayed.
         */
        INITIALIZING_GDPR_DISPLAYING_3(3),

        /**
         * The mediation is initializing.
         */
        INITIALIZING_MEDIATION_4(4),

        /**
         * Initialization is over.
         *
         * <p>You can load and show ads.
         */
        INITIALIZED_5(5);

        /**
         * ensureReachInitializationStatus compares this value, not the declaration order, so
         * values must grow with each step.
         */
        final int value;

        InitializationStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Interface definition for a callback to be invoked when the initialization changes.
     *
     * <p>use {@link #addInitialisationListener(InitialisationListener)} and {@link
     * #removeInitialisationListener(InitialisationListener)} to register/unregister.
     */
    @Keep
    public interface InitialisationListener {
        /** Indicates current initialization status has change. */
        void onChanged();
    }

    /**
     * Enum used to show user the current {@link AdsKitWrapper} implementation enabled in your
     * application classpath.
     */
    @Keep
    public enum Mediation {
        /** AdMob mediation. */
        ADMOB("admob", "com.ralvalor.sdk.adskit.AdsKitAdmob"),
        /** Huawei mediation. */
        HUAWEI("huawei", "com.ralvalor.sdk.adskit.AdsKitHuawei"),
        /** Max mediation. */
        MAX("max", "com.ralvalor.sdk.adskit.AdsKitMax"),
        /** MoPub mediation. */
        MOPUB("mopub", "com.ralvalor.sdk.adskit.AdsKitMopub");

        /**
         * Exposed through getMediationId; AdsKit does not pass it to the wrapper.
         */
        final String mediationId;

        /**
         * Must equal the wrapper's fully qualified class name. getMediation and
         * instantiateAdsKitWrapper load the class by this string, so renaming or moving a wrapper
         * class makes it undetectable.
         */
        final String wrapperFullClassName;

        Mediation(String mediationId, String wrapperFullClassName) {
            this.mediationId = mediationId;
            this.wrapperFullClassName = wrapperFullClassName;
        }

        @NonNull
        public String getMediationId() {
            return mediationId;
        }
    }
}
