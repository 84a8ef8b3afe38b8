/*
 * Reports the product manager as available except in the lite edition, reading EditionFlags on
 * each call. Adding and removing listeners has no effect.
 */
package com.renvoza.edjingexpert.product;

import androidx.annotation.NonNull;

import com.renvoza.core.product.CoreProductManager;
import com.renvoza.edjingexpert.EditionFlags;

public class ExpertConsentProvider implements CoreProductManager {

	@Override
	public boolean isAvailable() {
		return !EditionFlags.liteEdition;
	}

	@Override
	public void addListener(@NonNull Listener listener) {
		//TODO not yet implemented
	}

	@Override
	public void removeListener(@NonNull Listener listener) {
		//TODO not yet implemented
	}
}
