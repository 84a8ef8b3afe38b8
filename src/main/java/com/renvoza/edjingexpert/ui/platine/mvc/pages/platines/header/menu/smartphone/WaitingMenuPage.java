/*
 * Shows a running loading bar, orange for deck 0 and white for every other deck. The bar is
 * started at construction and is not stopped by this class. All layout, measuring and show/hide
 * behaviour is passed straight to the superclass, and saved state is ignored.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.ui.platine.customviews.CustomProgressBar;

public class WaitingMenuPage extends AbstractMenuPage {

	public WaitingMenuPage(Context ctx, int deckId) {
		super("MenuWaiting", ctx, deckId);
		final Resources resources = pageView.getResources();

		int color;
		if (deckIndex == 0) {
			color = resources.getColor(R.color.application_orange_color);
		} else {
			color = resources.getColor(R.color.renvoza_white);
		}
		CustomProgressBar progressBar = (CustomProgressBar) pageView
				.findViewById(R.id.progress_bar_loading);
		progressBar.setBarColor(color);
		progressBar.start();
	}

	@Override
	public void layoutContent(int l, int t, int r, int b) {
		super.layoutContent(l, t, r, b);
	}

	@Override
	public void measureContent(int w, int h) {
		super.measureContent(w, h);

	}

	@Override
	public int getLayoutId() {
		return R.layout.waiting_loading_menu;
	}

	@Override
	public void onSaveState(Bundle argBundle) {

	}

	@Override
	public void onRestoreState(Bundle argBundle) {

	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
	}
}
