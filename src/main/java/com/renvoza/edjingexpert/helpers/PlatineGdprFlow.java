/*
 * Drives the consent and interstitial sequence for a PlatineActivity through an AdsKitManager it
 * creates. start registers two listeners and loads an interstitial. On a status change the flow
 * either asks for consent or shows itself, and each dismissed interstitial loads the next one.
 * showGdprFlow prefers the consent prompt while the manager waits for it, and otherwise shows an
 * interstitial and then preloads another. checkLimitsAndShow runs the options task and shows the
 * flow only when that task returns false. stop removes both listeners.
 */
package com.renvoza.edjingexpert.helpers;

import androidx.annotation.NonNull;

import com.renvoza.core.tasks.SequentialTask;
import com.renvoza.edjingexpert.ads.AdsKitManager;
import com.renvoza.edjingexpert.ads.AdsManager;
import com.renvoza.edjingexpert.activities.PlatineActivity;

import sdk.core.common.base.Preconditions;

/**
 * Manager for platine gdpr flow.
 */
public class PlatineGdprFlow {
	@NonNull
	private final PlatineActivity activity;
	@NonNull
	private final SequentialTask optionsManager;
	@NonNull
	private final AdsManager gdprManager;
	@NonNull
	private final AdsManager.OnInterstitialDismissedListener appCheckCallback;
	@NonNull
	private final AdsManager.OnInitialisedListener gdprCallback;

	public PlatineGdprFlow(@NonNull PlatineActivity activity,
						   @NonNull SequentialTask optionsManager) {
		Preconditions.checkNotNull(activity);
		Preconditions.checkNotNull(optionsManager);

		this.activity = activity;
		this.optionsManager = optionsManager;
		this.gdprManager = new AdsKitManager();
		// Both callbacks are built once and kept, so stop removes the same instances that start
		// added.
		this.appCheckCallback = createAppCallback();
		this.gdprCallback = createGdprCallback();
	}

	/**
	 * Check gdpr status to show gdpr consent if needed.
	 *
	 * @return true if the consent was requested to be shown.
	 */
	private boolean checkGdprWaiting() {
		// Consent is shown only in the waiting state, and the result is whatever showConsent
		// reports.
		if (gdprManager.getStatus() != AdsManager.InitializationStatus.INITIALIZING_GDPR_WAITING_APP_TO_CHECK) {
			return false;
		}

		return gdprManager.showConsent(activity);
	}

	private AdsManager.OnInterstitialDismissedListener createAppCallback() {
		return this::onAppCheck;
	}

	private AdsManager.OnInitialisedListener createGdprCallback() {
		return this::onGdprStatusChanged;
	}

	private void registerCallbacks() {
		gdprManager.addInterstitialListener(appCheckCallback);
		gdprManager.addInitialisationListener(gdprCallback);
		gdprManager.loadInterstitial(activity);
	}

	/**
	 * The placement argument is ignored, so any dismissed interstitial triggers a fresh load.
	 */
	private void onAppCheck(String placement) {
		gdprManager.loadInterstitial(activity);
	}

	private void onGdprStatusChanged() {
		// All other statuses fall through to default and do nothing.
		switch (gdprManager.getStatus()) {
			case INITIALIZING_GDPR_WAITING_APP_TO_CHECK:
				checkGdprWaiting();
				break;
			case INITIALIZED:
				showGdprFlow();
				break;
			default:
				break;
		}
	}

	/**
	 * Start to listen callbacks & init manager.
	 */
	public void start() {
		registerCallbacks();
	}

	/**
	 * Stop listen callbacks to ignore GDPR update.
	 */
	public void stop() {
		gdprManager.removeInterstitialListener(appCheckCallback);
		gdprManager.removeInitialisationListener(gdprCallback);
	}

	/**
	 * Check limits then show gdpr flow.
	 */
	public void checkLimitsAndShow() {
		boolean limitsEnabled = optionsManager.execute();
		if (!limitsEnabled) {
			showGdprFlow();
		}
	}

	/**
	 * Show gdpr or app check if available.
	 *
	 * @return always true.
	 */
	public boolean showGdprFlow() {
		// When consent was requested the interstitial is skipped; either way the method returns
		// true.
		boolean waitForConsent = checkGdprWaiting();
		if (waitForConsent) {
			return true;
		}

		gdprManager.showInterstitial(activity);
		gdprManager.loadInterstitial(activity);
		return true;
	}

	public void onDestroy() {
		//stub
	}
}
