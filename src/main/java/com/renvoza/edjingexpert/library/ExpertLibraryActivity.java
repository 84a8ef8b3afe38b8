/*
 * Extends the shared library screen with a demo-mode prompt and an optional tutorial step. The
 * static launch helpers check the shared mIsLibraryOpen flag, so a second launch is skipped while
 * it is set. They pass either a tutorial flag or a source id in the intent. onCreate reads the
 * tutorial flag. Without it, in demo auto-play, it shows the limited-options dialog. With it, it
 * waits for the first layout and then, after a short delay, shows a showcase on a target tracked
 * over the window's decor view.
 */
package com.renvoza.edjingexpert.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.belberio.android.sdk.dynamictuto.library.ShowcaseView;
import com.belberio.android.sdk.dynamictuto.library.TouchTargetTracker;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.core.activities.library.LibraryActivity;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.ui.dialog.ConfirmDialogs;
import com.renvoza.core.util.DialogUtils;
import com.renvoza.core.util.PendingStateStore;
import com.renvoza.edjingexpert.activities.LoadingActivity;

public class ExpertLibraryActivity extends LibraryActivity {

	/**
	 * Milliseconds between the first layout pass and showing the tutorial.
	 */
	private static final int DELAY_START_TUTO = 500;
	private static final String BUNDLE_KEY_SHOW_TUTO = "Bundle_key.show.tuto";

	private ShowcaseView mShowcaseView;
	/**
	 * Closing the tutorial always dismisses the showcase, whether or not the close came from a
	 * back action.
	 */
	private ShowcaseView.OnCloseTutoListener mCloseTutoListener = new ShowcaseView.OnCloseTutoListener() {
		@Override
		public void onCloseTuto(ShowcaseView showcaseView, boolean backAction) {
			mShowcaseView.dismiss(true);
		}
	};

	/**
	 * Only onReset does work: it turns auto-play off before opening the link with the argument
	 * "library". The other callbacks are empty or return false.
	 */
	private void displayDialogForLimitedOptions() {
		ConfirmDialogs.createConfirmDialog(this,
				R.string.le_popup_title,
				getString(R.string.le_popup_description),
				R.string.le_popup_more_button_title,
				android.R.string.ok,
				new ListOwnerCallback() {
					@Override
					public void onFirstLoad() {
					}

					@Override
					public void onClose() {
						//stub
					}

					@Override
					public void onTabSelected(int position) {
						//stub
					}

					@Override
					public boolean onQueryChanged(String query) {
						return false;
					}

					@Override
					public void onReset() {
						CoreState.setAutoPlay(false);
						DialogUtils.openLink(ExpertLibraryActivity.this, "library");
					}
				}
		).show();
	}

	public static void launchLibrary(Activity activity, boolean showTuto) {
		// The flag is set before the activity starts, so a second call while it is set returns
		// early. This helper uses request code 0.
		if (mIsLibraryOpen) {
			return;
		}
		mIsLibraryOpen = true;

		Intent intent = new Intent(activity, ExpertLibraryActivity.class);
		intent.putExtra(BUNDLE_KEY_SHOW_TUTO, showTuto);
		activity.startActivityForResult(intent, 0);
	}

	public static void startForSource(Activity activity, int sourceId) {
		if (LibraryActivity.mIsLibraryOpen) {
			return;
		}

		LibraryActivity.mIsLibraryOpen = true;

		// Pending intents are cleared before opening for a specific source; launchLibrary does not
		// do this.
		PendingStateStore.getInstance().getIntents().clear();

		Intent intent = new Intent(activity, ExpertLibraryActivity.class);
		intent.putExtra("LibraryActivity.SOURCE_ID_ARG", sourceId);

		// Uses request code 42, unlike the 0 used by launchLibrary.
		activity.startActivityForResult(intent, 42);
	}

	@Override
	protected Intent getLoadingIntent() {
		return new Intent(this, LoadingActivity.class);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays false when the activity is started without extras.
		boolean showTuto = false;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showTuto = extras.getBoolean(BUNDLE_KEY_SHOW_TUTO);
		}

		// The demo dialog appears only when the tutorial has already been played and is not
		// requested now. Auto-play is then cleared, so the same condition fails on the next create
		// unless auto-play is set again.
		if (CoreState.isDemoMode() && CoreState.isAutoPlay() && ShowcaseView.isAlreadyPlayed(this, true)
				&& !showTuto) {
			displayDialogForLimitedOptions();
			CoreState.setAutoPlay(false);
		}

		if (showTuto) {
			View decorView = getWindow().getDecorView();
			//waiting library UI is drawn
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					//android:version <16 removeGlobalOnLayoutListener version deprecated
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// Removing the listener on its first callback makes the tutorial start
						// only once, because global layout fires on every layout pass.
						decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					final TouchTargetTracker touchTargetTracker = new TouchTargetTracker(decorView);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Builds tutorial step 10 and shows it; the close listener is attached
							// after show returns.
							mShowcaseView = new ShowcaseView.ShowcaseBuilder(
									ExpertLibraryActivity.this)
									.withViewTarget(touchTargetTracker,
											getResources().getString(R.string.tuto_step_10),
											1,
											4)
									.withNumber(10)
									.withSavePref(true)
									.withHideCloseButton(true)
									.withHideArrow(true)
									.withDrawCircles(false)
									.withShowButton(true)
									.withDrawBackground(true)
									.show(ExpertLibraryActivity.this, true);

							mShowcaseView.setCloseTutoListener(mCloseTutoListener);
						}
					}, DELAY_START_TUTO);
				}
			});
		}
	}

	@Override
	public void onLimitedOptionSelected() {
		super.onLimitedOptionSelected();
		displayDialogForLimitedOptions();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// In demo mode the U2 item is intercepted to show the dialog; in all other cases the base
		// class handles it.
		if (id == R.id.U2) {
			if (CoreState.isDemoMode()) {
				displayDialogForLimitedOptions();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_library;
	}

}
