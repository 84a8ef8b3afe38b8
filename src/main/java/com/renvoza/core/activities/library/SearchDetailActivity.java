/*
 * Shows one search result category for one music source. startForSearch packs the search term,
 * source id and data type into an intent, and onCreateDelegate checks those extras, sets up the
 * toolbar, then picks a track, artist, album or playlist list fragment from the data type. The
 * same data-type grouping drives both the fragment choice and the toolbar title, so the two
 * switches must stay in step. A LockedFeatureView forwards purchase and detail requests to an
 * UnlockFeatureHandler, and four result codes from activities started from here finish this
 * activity with the same code.
 */
package com.renvoza.core.activities.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TintContextWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.commons.AlbumListFragment;
import com.renvoza.core.fragments.commons.ArtistListFragment;
import com.renvoza.core.fragments.commons.PlaylistListFragment;
import com.renvoza.core.fragments.commons.TrackListFragment;
import com.renvoza.core.locked_feature.LockedFeature;
import com.renvoza.core.locked_feature.LockedFeatureView;
import com.renvoza.core.locked_feature.UnlockFeatureHandler;
import com.renvoza.core.util.MusicSourceUtils;

public class SearchDetailActivity extends AbstractLibraryActivity {
	/**
	 * The extra keys are private, so callers go through startForSearch, which sets all three keys
	 * that ensureSaneExtras checks.
	 */
	private static final String EXTRA_SEARCH = "SearchDetailActivity.Extras.EXTRA_SEARCH";
	private static final String EXTRA_MUSIC_SOURCE_ID = "SearchDetailActivity.Extras.EXTRA_MUSIC_SOURCE_ID";
	private static final String EXTRA_DATA_TYPE = "SearchDetailActivity.Extras.EXTRA_DATA_TYPE";

	protected Toolbar mToolbar;
	private LockedFeatureView lockedFeatureView;
	private UnlockFeatureHandler unlockFeatureManager;
	/**
	 * Built at construction, before onCreateDelegate assigns unlockFeatureManager; the callback
	 * reads that field only when one of its methods is invoked, so it relies on onCreateDelegate
	 * having run first.
	 */
	private final LockedFeatureView.LockedFeatureCallback lockedFeatureCallback = createLockedFeatureCallback();


	private LockedFeatureView.LockedFeatureCallback createLockedFeatureCallback() {
		return new LockedFeatureView.LockedFeatureCallback() {
			@Override
			public void onLockedFeatureSelected(@NonNull LockedFeature lockedFeature) {
				unlockFeatureManager.handleUnlockPurchase(lockedFeature);
			}

			@Override
			public void onLockedFeatureDetailsRequested(@NonNull LockedFeature lockedFeature) {
				unlockFeatureManager.handleUnlockRequest(SearchDetailActivity.this, lockedFeature);
			}
		};
	}

	public static void startForSearch(Context context, String search, int musicSourceId, int dataType) {
		// Views under AppCompat can hold a TintContextWrapper around the activity; one level is
		// unwrapped so the instanceof check below sees the Activity itself.
		if (context instanceof TintContextWrapper) {
			context = ((TintContextWrapper) context).getBaseContext();
		}

		// An Activity is required because the launch uses startActivityForResult, whose result
		// comes back to the caller.
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("Context should be an activity");
		}

		Intent intent = new Intent(context, SearchDetailActivity.class);
		intent.putExtra(EXTRA_SEARCH, search);
		intent.putExtra(EXTRA_DATA_TYPE, dataType);
		intent.putExtra(EXTRA_MUSIC_SOURCE_ID, musicSourceId);

		((Activity) context).startActivityForResult(intent, 0);
	}

	/**
	 * Runs before any extra is read, so the -1 defaults in initSearchDetail are never used because
	 * an extra is missing.
	 */
	protected void ensureSaneExtras(Intent intent) {
		if (!intent.hasExtra(EXTRA_DATA_TYPE)
				|| !intent.hasExtra(EXTRA_SEARCH)
				|| !intent.hasExtra(EXTRA_MUSIC_SOURCE_ID)) {
			throw new IllegalArgumentException("Some extras are missing. Please use SearchDetailActivity#startForSearch()");
		}
	}

	protected void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.k0);
	}

	protected void initSearchDetail() {
		final FragmentManager fm = getSupportFragmentManager();

		final Intent intent = getIntent();
		final String search = intent.getStringExtra(EXTRA_SEARCH);
		final int sourceId = intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1);
		final int dataType = intent.getIntExtra(EXTRA_DATA_TYPE, -1);

		// makeToolbarTitle runs its own switch over dataType first, so an unsupported type throws
		// there before the default branch below is reached.
		String title = makeToolbarTitle(sourceId, dataType, search);
		getSupportActionBar().setTitle(title);

		Fragment fragment = null;
		String tag = "";

		// Each group picks one list fragment, and the tag is the kind plus source id plus search
		// term; for example dataType 201, source 3 and search "abc" give the tag "artist3abc".
		switch (dataType) {
			case 100:
			case 200:
			case 400:
			case 1200:
			case 1300:
				tag = "track" + sourceId + search;
				// Reuses a fragment the manager restored after recreation instead of creating a
				// second instance for the same search.
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = TrackListFragment.newInstance(sourceId, search,
							getResources().getDimensionPixelOffset(R.dimen.N),
							getResources().getDimensionPixelOffset(R.dimen.L));
				}
				break;
			case 101:
			case 201:
			case 1303:
				tag = "artist" + sourceId + search;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = ArtistListFragment.newInstance(sourceId, search,
							getResources().getDimensionPixelOffset(R.dimen.N),
							getResources().getDimensionPixelOffset(R.dimen.L));
				}
				break;
			case 102:
			case 202:
			case 1302:
				tag = "album" + sourceId + search;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = AlbumListFragment.newInstance(sourceId, search,
							getResources().getDimensionPixelOffset(R.dimen.N),
							getResources().getDimensionPixelOffset(R.dimen.L));
				}
				break;
			case 103:
			case 203:
			case 401:
			case 1201:
			case 1301:
				tag = "playlist" + sourceId + search;
				fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					fragment = PlaylistListFragment.newInstance(sourceId, search,
							getResources().getDimensionPixelOffset(R.dimen.N),
							getResources().getDimensionPixelOffset(R.dimen.L));
				}
				break;
			default:
				throw new IllegalStateException("Unsupported data type. Found : " + dataType);
		}

		// Replacing with the same tag keeps the fragment findable by findFragmentByTag the next
		// time this method runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.j0, fragment, tag).commit();
	}

	protected void initViews() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Resolves the source's display name and fills the chosen category string with two format
	 * arguments, source name first and search term second.
	 */
	protected String makeToolbarTitle(int musicSourceId, int dataType, String searchTerm) {
		final String source = MusicSourceUtils.getNameForSourceId(this, musicSourceId);
		final int format;
		switch (dataType) {
			case 100:
			case 200:
			case 400:
			case 1200:
			case 1300:
				format = R.string.search_detail_tracks;
				break;
			case 101:
			case 201:
			case 1303:
				format = R.string.search_detail_artists;
				break;
			case 102:
			case 202:
			case 1302:
				format = R.string.search_detail_albums;
				break;
			case 103:
			case 203:
			case 401:
			case 1201:
			case 1301:
				format = R.string.search_detail_playlists;
				break;
			default:
				throw new IllegalStateException("Unsupported data type. Found : " + dataType);
		}

		return getString(format, source, searchTerm);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only these four result codes are acted on, and finishWithResult is given the same code;
		// any other code leaves this activity open.
		switch (resultCode) {
			case -20:
			case -30:
			case -40:
			case -10:
				finishWithResult(resultCode);
				break;
			default:
		}
	}

	@Override
	public void onCreateDelegate() {
		// The layout must be set before findViews; initViews installs the action bar that
		// initSearchDetail sets the title on, and ensureSaneExtras runs before any extra is read.
		setContentView(R.layout.u);

		// Assigned before the locked-feature callback is attached at the end of this method.
		unlockFeatureManager = BaseApplication.getCoreComponent().provideUnlockFeatureHandler();
		ensureSaneExtras(getIntent());
		findViews();
		initViews();
		initSearchDetail();
		lockedFeatureView = (LockedFeatureView) findViewById(R.id.i2);
		lockedFeatureView.setCallback(lockedFeatureCallback);
	}

	@Override
	protected void onDestroyDelegate() {
		// Detaching the callback stops the view from calling back into this activity after
		// destruction.
		lockedFeatureView.setCallback(null);
	}

	@Override
	protected void onStart() {
		super.onStart();

		lockedFeatureView.onStart();
	}

	@Override
	protected void onStop() {
		// Stopped before super.onStop, mirroring onStart where the view starts after
		// super.onStart.
		lockedFeatureView.onStop();

		super.onStop();
	}
}
