/*
 * Implements the unlock-feature contract with two methods whose bodies perform no action, so
 * unlock requests and purchases passed to it change nothing.
 */
package com.renvoza.edjingexpert.lockedfeature;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.renvoza.core.locked_feature.LockedFeature;
import com.renvoza.core.locked_feature.UnlockFeatureHandler;

public class ExpertLockedFeatureHandler implements UnlockFeatureHandler {

	@Override
	public void handleUnlockRequest(@NonNull Activity activity, @NonNull LockedFeature lockedFeature) {
		//TODO not yet implemented
	}

	@Override
	public void handleUnlockPurchase(@NonNull LockedFeature lockedFeature) {
		//TODO not yet implemented
	}
}
