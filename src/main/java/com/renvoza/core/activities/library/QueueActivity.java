/*
 * Shows the playback queue as a list that can be reordered by dragging and trimmed by swiping,
 * with a header above it showing the track on each of two decks. Every swipe or drag is passed
 * straight to the QueueManager singleton. Queue changes come back through changesQueueListener,
 * registered for the whole activity lifetime, and through the adapter, registered only while
 * resumed. The deck headers are filled from DeckManager at creation and then updated by
 * PlatineReceiver broadcasts. A floating button fades in and out as the list scrolls, and tapping
 * it either starts automix and finishes with a result or shows a dialog in the PRO_LE application
 * type.
 */
package com.renvoza.core.activities.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.Tracks;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.utils.LibListActivity;
import com.renvoza.core.adapters.TrackListAdapter;
import com.renvoza.core.automix.ConnectionNotifier;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.event.LibraryEventManager;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.listeners.FabController;
import com.renvoza.core.receivers.PlatineReceiver;
import com.renvoza.core.ui.dialog.ClearQueueDialog;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;
import com.renvoza.core.util.DialogUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;

import java.util.List;

public class QueueActivity extends LibListActivity
		implements AbsListView.OnScrollListener, ConfirmationDialogFragment.ConfirmationCallback,
		View.OnClickListener, FabController, EditTextDialogFragment.Callback, ConnectionNotifier.ConnectionListener {
	/**
	 * ObjectAnimator uses this property name to find the setter setFabAnimation, so renaming
	 * either one silently stops the fade.
	 */
	private static final String ANIMATOR_STRING = "FabAnimation";

	/**
	 * Passed to the confirmation dialog; the callbacks below do not check it.
	 */
	private static final int LIMITED_VERSION_REQUEST_CODE = 1001;

	/**
	 * Request code used by startQueue, so the caller can recognize the result when this screen
	 * finishes.
	 */
	public static final int REQUEST_CODE_QUEUE = 800;

	/**
	 * Filled from dimensions only on tablet, in onCreateDelegate; phones keep the zero defaults.
	 */
	protected float mClippingHeaderMaxScroll;
	protected boolean mForceHeaderTranslation;
	private ObjectAnimator mObjectAnimator;
	private Resources mResources;
	protected float mListViewPaddingTop;
	/**
	 * First visible row seen by the previous onScroll call; comparing against it gives the scroll
	 * direction.
	 */
	protected int mLastFirstVisibleItem = 0;
	/**
	 * Null until onCreateOptionsMenu runs, so the enable helpers must check it.
	 */
	private Menu mMenu;
	private PlatineReceiver mPlatineReceiver;
	private TextView mTitle;
	private DynamicListView mListView;
	private FloatingActionButton mFAB;
	private View mDeckHeaderA;
	private View mDeckHeaderB;
	private TrackListAdapter mAdapter;
	/**
	 * Created in a field initializer before onCreate, but its callbacks read mAdapter only when
	 * they fire. It is added in onCreateDelegate and removed in onDestroyDelegate.
	 */
	private QueueManager.QueueStateObserver changesQueueListener = createChangesQueueListener();

	private QueueManager.QueueStateObserver createChangesQueueListener() {
		return new QueueManager.QueueStateObserver() {
			@Override
			public boolean onTrackRemoved() {
				mAdapter.loadTracks();
				return false;
			}

			@Override
			public boolean onQueueEmpty() {
				enableClearList(false);
				enableSaveAsPlaylist(false);
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				return false;
			}

			@Override
			public boolean onTrackMoved() {
				return false;
			}

			@Override
			public boolean isStale() {
				enableClearList(true);
				enableSaveAsPlaylist(true);
				mAdapter.loadTracks();
				return false;
			}
		};
	}

	/**
	 * Does nothing until the menu is created, or when the inflated menu has no such item.
	 */
	private void enableClearList(boolean enable) {
		if (mMenu != null) {
			MenuItem item = mMenu.findItem(R.id.e3);
			if (item != null) {
				item.setEnabled(enable);
			}
		}

	}

	private void enableSaveAsPlaylist(boolean enable) {
		if (mMenu != null) {
			MenuItem item = mMenu.findItem(R.id.R2);
			if (item != null) {
				item.setEnabled(enable);
			}
		}
	}

	/**
	 * A null track leaves every field null and the instanceof check false, so the other overload
	 * hides the header.
	 */
	private void fillDeckHeaderView(View deckHeaderView, Track track, boolean isFirstDeck) {
		String name = null;
		String artist = null;
		String duration = null;
		String cover = null;
		if (track != null) {
			name = track.getTrackName();
			artist = track.getTrackArtist();
			duration = track.getTrackReadableDuration();
			cover = track.getCover(0, 0);
		}
		fillDeckHeaderView(deckHeaderView, name, artist, duration, cover, isFirstDeck, track instanceof SoundcloudTrack);
	}

	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.p2);
		mTitle = (TextView) findViewById(R.id.o2);
		mListView = (DynamicListView) findViewById(R.id.a7);
	}

	private void initUI() {
		// Wraps mAdapter to add swipe-to-dismiss with undo. Positions arrive in reverse sorted
		// order, so for [5, 2] track 5 is removed first and index 2 still points at the right
		// track.
		final SimpleSwipeUndoAdapter animationAdapter =
				new SimpleSwipeUndoAdapter(mAdapter, this, new OnDismissCallback() {
			@Override
			public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
				for (int position : reverseSortedPositions) {
					QueueManager.getInstance().removeTrackAt(position);
				}
			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		prepareHeaderView();
		mListView.setAdapter(animationAdapter);
		mListView.enableDragAndDrop();
		mListView.enableSimpleSwipeUndo();
		// A drag starts only from a touch on the view with id F4 inside a row.
		mListView.setDraggableManager(new TouchViewDraggableManager(R.id.F4));
		mListView.setOnItemMovedListener(new OnItemMovedListener() {
			@Override
			public void onItemMoved(int originalPosition, int newPosition) {
				// Keeps the QueueManager order the same as the order on screen after a drop.
				QueueManager.getInstance().moveTrack(originalPosition, newPosition);
			}
		});
		mListView.setEmptyView(findViewById(R.id.Z6));
		mListView.setOnScrollListener(this);
		// Created here, but it only receives updates between onResume and onPause, so the headers
		// update only while the screen is in the foreground.
		mPlatineReceiver = new PlatineReceiver(this) {
			@Override
			public void onTrackAddedToDeck(int deckNo, String title, String artist, String cover, double duration,
										   String path, boolean isCapablePlaying, boolean isCapableMixing, boolean isSoundcloudTrack) {
				// Deck 0 maps to header A; every other deck number maps to header B.
				View deckHeaderView = deckNo == 0 ? mDeckHeaderA : mDeckHeaderB;
				// The cast drops the fraction before formatting, so 213.9 becomes 213.
				fillDeckHeaderView(deckHeaderView, title, artist, Tracks.buildReadableDuration((int) duration), cover,
						deckNo == 0, isSoundcloudTrack);
			}
		};
		mFAB = (FloatingActionButton) findViewById(R.id.W0);
		mFAB.setOnClickListener(this);
		// The single end value is temporary; displayFAB and hideFAB set the real range before each
		// start.
		mObjectAnimator = ObjectAnimator.ofFloat(this, ANIMATOR_STRING, 1.0f);
		mObjectAnimator.setDuration(300);
		mObjectAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// After a fade-out the alpha is 0, so the button becomes GONE and no longer takes
				// touches.
				if (mFAB.getAlpha() == 0) {
					mFAB.setVisibility(View.GONE);
				} else {
					mFAB.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// Made visible first so that a fade-in starting at alpha 0 can be seen.
				mFAB.setVisibility(View.VISIBLE);
			}
		});

	}

	private void prepareHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.v0, null);
		mDeckHeaderA = headerView.findViewById(R.id.N4);
		mDeckHeaderB = headerView.findViewById(R.id.O4);
		// Passing false makes the deck header row not selectable.
		mListView.addHeaderView(headerView, null, false);
		// initialize with content already loaded
		fillDeckHeaderView(mDeckHeaderA, DeckManager.getInstance(this).getLoadedTrack(0), true);
		fillDeckHeaderView(mDeckHeaderB, DeckManager.getInstance(this).getLoadedTrack(1), false);
	}

	private void saveAsPlaylist() {
		List<Track> tracks = mAdapter.getTracksCopy();
		PlaylistAddingManager.getInstance().showPlaylistChooser(this, tracks, null);
	}

	private void showDialogForLimitedOptions() {
		// On a positive answer, onConfirmationDialogFragmentPositiveButtonClick opens the automix
		// link.
		DialogUtils.showConfirmationDialog(getApplicationContext(), getSupportFragmentManager(), LIMITED_VERSION_REQUEST_CODE, "automix", this,
				null);
	}

	public static void startQueue(Activity activity) {
		activity.startActivityForResult(new Intent(activity, QueueActivity.class), REQUEST_CODE_QUEUE);
	}

	@Override
	public void displayFAB() {
		// Starts only if the button is hidden, no fade is running and this is not the tablet
		// layout. Repeated scroll events therefore do not restart the fade, and tablets never
		// animate the button.
		if (mFAB != null && mFAB.getVisibility() == View.GONE && !mObjectAnimator.isRunning() && !isTabletVersion) {
			mObjectAnimator.setFloatValues(0.0f, 1.0f);
			mObjectAnimator.start();
		}
	}

	@Override
	public void displayFABInstant() {
		// Unlike displayFAB, this skips both the animator and the tablet check.
		if (mFAB != null) {
			mFAB.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideFAB() {
		if (mFAB != null && mFAB.getVisibility() == View.VISIBLE && !mObjectAnimator.isRunning() && !isTabletVersion) {
			mObjectAnimator.setFloatValues(1.0f, 0.0f);
			mObjectAnimator.start();
		}
	}

	@Override
	public void hideFABInstant() {
		if (mFAB != null) {
			mFAB.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initToolbar() {
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.a3));
			// Relies on mResources, which onCreateDelegate sets before calling initToolbar.
			actionBar.setBackgroundDrawable(new ColorDrawable(mResources.getColor(R.color.a)));
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.W0) {
			// The PRO_LE application type gets the dialog instead of starting automix.
			if (CoreState.getApplicationType() == CoreState.ApplicationType.PRO_LE) {
				showDialogForLimitedOptions();
			} else {
				// Broadcasts automix as on and switches the library to QUEUE browse mode. The
				// activity then finishes with result -40 for whoever started it.
				PlatineReceiver.sendAutomixStateChanged(view.getContext(), true);
				LibraryEventRouter.getInstance().setBrowseMode(LibraryEventManager.BrowseMode.QUEUE);
				finishWithResult(-40);
			}
		}
	}

	@Override
	public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle data) {
		/** Do nothing **/
	}

	@Override
	public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle data) {
		/** Do nothing **/
	}

	@Override
	public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle data) {
		// Fires for any request code, because this is the only confirmation dialog the activity
		// shows.
		DialogUtils.openLink(this, "automix");
	}

	@Override
	public void onConnectionChanged(boolean isConnected) {
		// Redraws every row so the rows reflect the new connection state.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class creates
		// the activity.
		isActivityRoot = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onCreateDelegate() {
		// Order matters here: the views and mResources must exist before initToolbar, and mAdapter
		// must exist before initUI wraps it.
		setContentView(R.layout.p);
		findViews();
		mResources = getResources();
		mAdapter = new TrackListAdapter(getApplicationContext());
		if (isTabletVersion) {
			mClippingHeaderMaxScroll = mResources.getDimensionPixelSize(R.dimen.T);
			mListViewPaddingTop = mResources.getDimensionPixelSize(R.dimen.U);
			mForceHeaderTranslation = true;
		}
		initToolbar();
		initUI();

		// Adding queue listener
		QueueManager.getInstance().addStateObserver(changesQueueListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		// Demo mode inflates a different menu resource.
		if (CoreState.isDemoMode()) {
			inflater.inflate(R.menu.k, menu);
		} else {
			inflater.inflate(R.menu.j, menu);
		}
		mMenu = menu;
		// Set the enabled state of the options first
		boolean enable = !QueueManager.getInstance().isQueueEmpty();
		enableSaveAsPlaylist(enable);
		enableClearList(enable);
		return true;
	}

	@Override
	protected void onDestroyDelegate() {
		// Pairs with the addStateObserver call in onCreateDelegate.
		QueueManager.getInstance().removeStateObserver(changesQueueListener);
	}

	@Override
	public void onEditTextDialogFragmentNegativeButtonClick(int aRequestCode, Bundle aOptionsBundle) {

	}

	@Override
	public void onEditTextDialogFragmentPositiveButtonClick(int requestCode, String text, Bundle extras) {
		// Creating playlist
		switch (requestCode) {
			// Request code 10 creates a library playlist named with the text that was entered,
			// then calls CreatePlaylistDialog.createPlaylist.
			case 10:
				MultiSourceLibrary.getInstance().getResult().createPlaylist(text);
				CreatePlaylistDialog.createPlaylist(this);
				break;
			default:
				/** Do nothing **/
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.e3) {
			// clear the queue, confirmed in a Dialog
			if (mAdapter.getCount() > 0) {
				ClearQueueDialog.newInstance().show(getFragmentManager(), "clear_queue_dialog");
			}
			return true;
		} else if (id == R.id.S2) {
			SearchActivity.startSearch(this);
			return true;
		} else if (id == R.id.R2) {
			saveAsPlaylist();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// The adapter observes the queue only while resumed; onResume adds it back.
		QueueManager.getInstance().removeStateObserver(mAdapter);
		PlatineReceiver.unregisterPlatineReceiver(mPlatineReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Add the adapter as an observer
		QueueManager.getInstance().addStateObserver(mAdapter);
		PlatineReceiver.registerPlatineReceiver(mPlatineReceiver);
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, going from row 4 to row 3 shows the button, going from 3 to 4 hides it, and
		// an unchanged row does nothing.
		if (mLastFirstVisibleItem > firstVisibleItem) {
			displayFAB();
		} else if (mLastFirstVisibleItem < firstVisibleItem) {
			hideFAB();
		}
		mLastFirstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connection updates are received only between onStart and onStop.
		ConnectionNotifier.getInstance().addListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ConnectionNotifier.getInstance().removeListener(this);
	}

	/**
	 * Called by mObjectAnimator through the FabAnimation property with alpha values between 0 and
	 * 1.
	 */
	protected void setFabAnimation(float alpha) {
		mFAB.setAlpha(alpha);
	}

	private void fillDeckHeaderView(View deckHeaderView, String trackName, String trackArtist, String trackDuration,
									String trackArtwork, boolean isFirstDeck, boolean isSoundcloudTrack) {
		// The header is hidden only when both name and artist are null; if just one is null it
		// still shows, with empty text for that field.
		if (trackName == null && trackArtist == null) {
			deckHeaderView.setVisibility(View.GONE);
		} else {
			deckHeaderView.setVisibility(View.VISIBLE);
			TextView title = null;
			TextView artist = null;
			TextView duration = null;
			ImageView artwork = null;
			ImageView deckColor = null;
			ImageView sourceBadge = null;
			int deckBackgroundDrawable;
			// Each deck has its own view ids and color drawable within the shared header layout.
			if (isFirstDeck) {
				title = (TextView) deckHeaderView.findViewById(R.id.V4);
				artist = (TextView) deckHeaderView.findViewById(R.id.K4);
				duration = (TextView) deckHeaderView.findViewById(R.id.R4);
				artwork = (ImageView) deckHeaderView.findViewById(R.id.P4);
				deckColor = (ImageView) deckHeaderView.findViewById(R.id.T4);
				sourceBadge = (ImageView) deckHeaderView.findViewById(R.id.J4);
				deckBackgroundDrawable = R.drawable.queue_deck_a;
			} else {
				title = (TextView) deckHeaderView.findViewById(R.id.W4);
				artist = (TextView) deckHeaderView.findViewById(R.id.L4);
				duration = (TextView) deckHeaderView.findViewById(R.id.S4);
				artwork = (ImageView) deckHeaderView.findViewById(R.id.Q4);
				deckColor = (ImageView) deckHeaderView.findViewById(R.id.U4);
				sourceBadge = (ImageView) deckHeaderView.findViewById(R.id.M4);
				deckBackgroundDrawable = R.drawable.queue_deck_b;
			}
			if (isSoundcloudTrack) {
				sourceBadge.setVisibility(View.VISIBLE);
			} else {
				sourceBadge.setVisibility(View.GONE);
			}

			title.setText(trackName);
			artist.setText(trackArtist);
			duration.setText(trackDuration);
			deckColor.setImageResource(deckBackgroundDrawable);
			// On low devices the artwork is not loaded, so the image view keeps its earlier
			// content.
			if (!BaseApplication.isLowDevice()) {
				Glide.with(getApplicationContext())
				   .load(trackArtwork)
				   .placeholder(R.drawable.w)
				   .into(artwork);
			}
		}

	}

}
