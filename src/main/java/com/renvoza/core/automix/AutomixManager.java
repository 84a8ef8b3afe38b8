package com.renvoza.core.automix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableInterface;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.playlists.PlaylistSource;
import com.renvoza.core.receivers.TimerReceiver;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.util.CompositeFileListener;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.util.SharedPreferenceHelper;
import app.source.download.DownloadError;
import app.source.download.OfflineSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Singleton driving automatic transitions between decks 0 and 1. The other deck is always computed
 * as id == 0 ? 1 : 0. Its Handlers use the looper of the thread that first calls getInstance.
 */
public class AutomixManager implements SSPlayingStatusObserver, SSLoadTrackObserver {

	/**
	 * Read by canPlayTrack: when true, playback off Wi-Fi is allowed even with flag one off.
	 * release() resets it.
	 */
	public static boolean sEnabled = false;
	
	/* System Variables */
	private static AutomixManager sInstance;

	private final Context context;
	private final QueueManager trackQueue;
	private final DeckManager deckManager;

	private final SSTurntableInterface turntable;
	private final SSDeckController[] decks;
	private final SSDeckControllerCallbackManager[] callbackManagers;
	private DownloadCallback[] downloadCallbacks;
	private final TimerReceiver timerReceiver;
	private final SharedPreferences preferences;

	/* Preferences */
	private final String[] effectNames;
	private final Handler handler = new Handler();
	private final Handler delayHandler = new Handler();

	private float maxTransitionTime = 30 * 1000f;
	private float crossfadeDuration = 10 * 1000f;
	private boolean running = false;
	/**
	 * True from startAutomix until the first crossfade ends. While set, getActiveDeck returns
	 * startDeckId, startTransition does not pop the queue, and transition listeners are not
	 * notified.
	 */
	private boolean inTransition = false;
	private int startDeckId = -1;
	private boolean automixStarted = false;
	private boolean resumed = false;
	private int pendingDeck = -1;
	private boolean continuousSync = false;
	private String effectName;
	private boolean crossfading = false;
	private DialogListener dialogListener;
	private boolean downloading = false;
	private DownloadListener downloadListener;
	protected Handler taskHandler = new Handler();
	protected List<TrackLoadTask> pendingLoads = new ArrayList<TrackLoadTask>();
	private Track pendingTrack;
	private boolean transitionPending;
	private CrossfadeTask crossfadeTask;
	private PitchResetTask pitchTask;
	private List<TransitionListener> transitionListeners = new ArrayList<TransitionListener>();
	private int transitionCount = 0;
	private long startTimeMillis = 0;
	private StateListener stateListener;
	
	private boolean resumeOnLoad;
	private final PlaylistSource trackCache;

	public static interface TransitionListener {
		public void onAutomixTransitionStarted(int deckId);
		public void onAutomixTransitionProgress(int deckId, float volume);
		public void onAutomixTransitionEnd(int deckId);
	}
	
	private AutomixManager(Context context) {
		/* Store the Context */
		this.context = context;

		/* Store the TrackQueue */
		trackQueue = QueueManager.getInstance();
		deckManager = DeckManager.getInstance(context);

		turntable = SSTurntable.getInstance().getTurntableControllers().get(0);

		decks = new SSDeckController[2];
		callbackManagers = new SSDeckControllerCallbackManager[2];
		decks[0] = SSDeck.getInstance().getDeckControllersForId(0).get(0);
		decks[1] = SSDeck.getInstance().getDeckControllersForId(1).get(0);
		callbackManagers[0] = decks[0].getSSDeckControllerCallbackManager();
		callbackManagers[1] = decks[1].getSSDeckControllerCallbackManager();
		downloadCallbacks = new DownloadCallback[2];
		downloadCallbacks[0] = new DownloadCallback();
		downloadCallbacks[1] = new DownloadCallback();

		timerReceiver = new TimerReceiver(context) {

			@Override
			public void onAutomixStart(int time, int deck) {
				// Only the active deck's timer counts. While paused, the transition is deferred to
				// resumeAutomix; during a crossfade it is dropped.
				if (AutomixManager.this.running
						&& deck == AutomixManager.this.getActiveDeck()) {
					if (!resumed) {
						transitionPending = true;
					} else if (!isCrossfading()) {
						startTransition(deck, deck == 0 ? 1 : 0);
					}
				}
			}
		};
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		effectNames = context.getResources().getStringArray(
				R.array.b);

		loadPreferences();

		trackCache = BaseApplication.getCoreComponent().getPlaylistSource();
	}

	/*
	 * Allows to find the sourceDeck for the Automix from the deck gains and
	 * playing states
	 */
	private int findActiveDeck() {
		/* Get the Previous Deck */
		final int previousDeck = deckManager.getPreviousDeck();
		/* Verify the Previous Deck is Valid and the other Deck has a Track */
		if (previousDeck != -1
				&& deckManager
						.getLoadedTrack(previousDeck == 0 ? 1 : 0) != null) {
			/* Check the Gains */
			float deck0Gain = (1 - turntable.getCrossfader())
					* decks[0].getGain();
			// Effective loudness: crossfader 0 favours deck 0, and 1 favours deck 1. Example:
			// crossfader 0.25 with both gains at 1 gives deck 0 0.75 and deck 1 0.25, so deck 0
			// wins. Ties with no clear playing deck fall back to previousDeck, which may be -1.
			float deck1Gain = turntable.getCrossfader() * decks[1].getGain();

			/* Check if deck 0 has a higher gain */
			if (deck0Gain > deck1Gain) {
				return 0;
			} else if (deck1Gain > deck0Gain) {
				/* Check if deck 1 has a higher gain */
				return 1;
			} else if (decks[0].isPlaying() || decks[1].isPlaying()) {
				/* Check if Deck 0 is Playing but not Deck 1 */
				if (decks[0].isPlaying() && !decks[1].isPlaying()) {
					return 0;
				}

				/* Check if Deck 1 is Playing but not Deck 0 */
				if (!decks[0].isPlaying() && decks[1].isPlaying()) {
					return 1;
				}
			}
		}

		/* Return the Previous Known Deck */
		return previousDeck;
	}

	/**
	 * Stores the application context so the singleton does not hold an Activity. Not synchronized.
	 */
	public static AutomixManager getInstance(Context context) {
		/* Check if the Instance has been Created */
		if (sInstance == null) {
			sInstance = new AutomixManager(context.getApplicationContext());
		}

		/* Return the Instance */
		return sInstance;
	}

	/* Allows to identify if Network is needed */
	private boolean shouldBlockForNetwork() {
		/* Get the Flag Status */
		final boolean flagOne = SharedPreferenceHelper
				.isFlagOneEnabled(context);

		/* Check if We are not in Wifi and the Queue has any available Track */
		if (!CoreUtils.isWifiConnected(context)
				&& trackQueue.hasAvailableTrack()) {
			/* Check Flag */
			if (!flagOne) {
				// Off Wi-Fi, with a track available and flag one off.
				return true;
			}
			/* Get the Streaming Status */
			final boolean streamingDisabled = SharedPreferenceHelper
					.isFlagTwoDisabled(context);

			/* Loop the Tacks */
			for (Track track : trackQueue.getTracks()) {
				/* Check the Status */
				if (streamingDisabled && TrackActions.isStreamable(track)) {
					/* Remove the Track */
					trackQueue.removeTrack(track);
				}
			}
		}

		// With flag one on, the loop above may have removed streamable tracks from the queue as a
		// side effect.
		return false;
	}

	/**
	 * Clears the instance, so the next getInstance builds a fresh one.
	 */
	public static void release() {
		/* Check for an Instance of AutomixManager */
		if (sInstance != null) {
			sInstance = null;
		}

		/* Disable Automix */
		sEnabled = false;
	}

	/* Allows to Apply an Effect */
	private void applyEffect(String effectName, boolean value, int deckId) {
		/* Check the Effect Name */
		if (effectName.equalsIgnoreCase(effectNames[0])) {
			// effectNames[0] means no effect. A name matching none of the three entries is ignored
			// too.
			return;
		} else if (effectName.equalsIgnoreCase(effectNames[1])) {
			decks[deckId].setEchoActive(value);
		} else if (effectName.equalsIgnoreCase(effectNames[2])) {
			decks[deckId].setReverseActive(value);
		}
	}

	/**
	 * Fades sourceDeck out and destDeck in. Both ids must be 0 or 1; -1 throws.
	 */
	private void startTransition(int sourceDeck, int destDeck) {
		if (sourceDeck == -1 || destDeck == -1) {
			throw new IllegalArgumentException(
					"The sourceDeck or/and destDeck isn't valid");
		}

		transitionPending = false;

		// Outside the start phase, this advances the queue and announces the transition. In the
		// start phase startAutomix has already popped its track.
		if (!inTransition) {

			for (TransitionListener trans : transitionListeners) {
				trans.onAutomixTransitionStarted(destDeck);
			}

			/* Get the Next Track */
			trackQueue.popNextTrack(true);
		}

		/* Loading Preferences */
		loadPreferences();

		/* Play the Track on the Good Side */
		if (!decks[destDeck].isPlaying() && decks[destDeck].isLoaded()) {
			decks[destDeck].play();
		}

		/* Check if we synchronize */
		if (continuousSync) {
			turntable.setContinuousSynchronisationActive(true, destDeck,
					sourceDeck, 1f);
		}

		applyEffect(effectName, true, sourceDeck);

		// Stops a pitch reset still running from the previous transition before the new crossfade
		// starts.
		if (pitchTask != null) {
			pitchTask.cancel();
			handler.removeCallbacks(pitchTask);
		}

		crossfadeTask = new CrossfadeTask(sourceDeck, destDeck);
		handler.postDelayed(crossfadeTask, 50);
		
		// Counts every started transition, including the opening one. stopAutomix resets it.
		transitionCount++;
	}

	/**
	 * This getter and getTransitionCount throw IllegalStateException unless running.
	 */
	public long getElapsedSeconds() {
		if(!running) {
			throw new IllegalStateException("Don't call this method is automix is not running");
		}
		long millis = System.currentTimeMillis() - startTimeMillis;
		return TimeUnit.MILLISECONDS.toSeconds(millis);
	}
	
	public int getTransitionCount() {
		if(!running) {
			throw new IllegalStateException("Don't call this method is automix is not running");
		}
		return transitionCount;
	}
	
	/**
	 * During the start phase, the deck chosen by startAutomix wins over the gain-based guess.
	 */
	public int getActiveDeck() {
		/* Check for an Anticipated State */
		if (inTransition) {
			return startDeckId;
		}

		/* Get the Current Deck */
		return findActiveDeck();
	}

	public int getOtherDeck() {
		/* Get the Active Deck */
		final int activeDeck = getActiveDeck();
		// Returns -1 when no active deck can be found.
		return activeDeck == -1 ? -1 : (activeDeck == 0 ? 1 : 0);
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public boolean isInTransition() {
		return inTransition;
	}

	/*
	 * Returns the id of the source the track needs but is not authenticated
	 * to, or -1
	 */
	public int getMissingSourceId(Track track) {
		// Source variable
		OfflineSource source = null;

		// Only Soundcloud tracks missing from the playlist cache, and Deezer tracks, are checked
		// for a download login. The cast assumes sources 3 and 2 are OfflineSource.
		if (TrackActions.isSpecialSourceId(track.getSourceId())) {
			if (track instanceof SoundcloudTrack && !trackCache.containsTrackId(track.getDataId())) {
				source = (OfflineSource) MultiSourceLibrary.getInstance().getSource(3);
			} else if (track instanceof DeezerTrack) {
				source = (OfflineSource) MultiSourceLibrary.getInstance().getSource(2);
			}

			// Check for the source
			if (source != null) {
				if (!source.getActivityHandler().checkAvailable()) {
					return source.getId();
				}
			}
		}
		return -1;
	}

	/* Allows to Check the Flags for the Track */
	public boolean canPlayTrack(Track track, boolean showDialogs) {
		// Checks run in order: readiness, storage, network, Wi-Fi and flags, then source login.
		// showDialogs gates only the streaming dialog; the others show whenever a listener is set.
		boolean result = true;
		
		// Check for track availability
		if (!TrackActions.isTrackReady(context, track)) {
			return false;
		}
		
		// Tracks on this storage skip every network and login check.
		if (TrackActions.isTrackOnStorage(track)) {
			return true;
		}
		
		/* Check for Internet Connection */
		if (!CoreUtils.isNetworkAvailable(context)) {
			if (dialogListener != null) {
				dialogListener.showDialogAnyNetworkConnection();
			}

			return false;
		}

		/* Get the Settings */
		final boolean flagOne = SharedPreferenceHelper
				.isFlagOneEnabled(context);

		/* Check we have a WIFI Connection or if the Streaming is Enabled */
		if (!CoreUtils.isWifiConnected(context)) {
			/* Check the Flag Status */
			if (!(sEnabled || flagOne)) {
				// Off Wi-Fi, playback is refused unless automix is enabled or flag one is on.
				if (dialogListener != null) {
					dialogListener.showDialogNoWifiConnection();
				}

				return false;
			}

			/* Check the Streaming Flag */
			final boolean streamingFlag = TrackActions.isStreamable(track)
					&& SharedPreferenceHelper.isFlagTwoDisabled(context);

			if (streamingFlag) {
				
				if (showDialogs && dialogListener != null) {
					dialogListener.showDialogNoWifiConnection();
				}

				// Not returned yet, so a missing login can still raise its own dialog.
				result = false;
			}
		}

		/* Verify the Missing Source */
		final int missingSource = getMissingSourceId(track);

		/* Check if We got Something */
		if (missingSource != -1) {
			/* Check the Dialog Listener Validity */
			if (dialogListener != null) {
				dialogListener.showDialogNoAuthenticatedSource(missingSource);
			}

			return false;
		}

		return result;
	}

	/* Allows to load a Track and Download it if Needed */
	public void loadTrack(int deckId, Track track, boolean withPlay) {
		/* Pause the AutoMix */
		pauseAutomix();
		
		// Read by onTrackLoaded: when true, the deck starts playing once the load completes.
		resumeOnLoad = withPlay;

		/* Check if we can play this Track */
		if (!canPlayTrack(track, false)) {
			/* Get the Track Queue */
			final List<Track> queue = trackQueue.getAutomixQueue();
			// Looks for the first playable queue entry. If there is none, one available track is
			// taken from the queue. If it sits further back, the entries ahead of it are removed
			// and added back. Neither case loads the given track.
			int position = -1;

			/* Identify the First Track able to be Played */
			for (int i = 0; i < queue.size(); i++) {
				if (canPlayTrack(queue.get(i), false)) {
					position = i;
					break;
				}
			}

			/* Check if We found something playable */
			if (position == -1) {
				/*
				 * Get the First Track able to be played and put it into the
				 * Queue
				 */
				final Track availableTrack = trackQueue.pollAvailableTrack();

				/* Check if we have found a Track */
				if (availableTrack != null) {
					/* Check if we are in Transition */
					if (inTransition) {
						// During a transition the replacement loads at once; otherwise it is put
						// at the head of the automix queue.
						this.loadTrack(deckId, availableTrack, withPlay);
					} else {
						trackQueue.insertAutomixTrack(0, availableTrack);
					}
				}
				return;
			} else if (position > 0) {
				/* Get Tracks */
				List<Track> tracks = trackQueue.removeAutomixTracks(0, position);
				trackQueue.addAutomixTracks(tracks);
				return;
			}
		}

		/* Store the Pending Deck */
		pendingDeck = deckId;

		/* Check the Download Listener */
		if (downloadListener != null) {
			/* Check if the Track Needs to be Downloaded during the Automix */
			if (TrackActions.isStreamed(track) && !inTransition) {
				/* Store the PendingTrack */
				pendingTrack = track;

				/* Raise the Event */
				downloadListener.onAutomixTrackDownloadStart(deckId);

				/* Clear the Pending Loads */
				if (!pendingLoads.isEmpty()) {
					// Only the latest delayed load survives; earlier ones are cancelled before
					// they fire.
					for (TrackLoadTask trackTask : pendingLoads) {
						taskHandler.removeCallbacks(trackTask);
					}
					pendingLoads.clear();
				}

				/* Delay the initialization */
				final TrackLoadTask loadTask = new TrackLoadTask(deckId, track,
						false);

				/*
				 * Add the Load Task to the Pending Loads and delay the load for
				 * 2 seconds
				 */
				pendingLoads.add(loadTask);
				// Streamed tracks outside a transition load after 2 s. pendingTrack lets
				// onFileFinished ignore other downloads.
				taskHandler.postDelayed(loadTask, 2000);
			} else {
				/* Verify if we are in Transition */
				if (inTransition)
					pendingTrack = track;

				/* Load the Track */
				deckManager.loadTrack(deckId, track, false);

				/* Raise the Event */
				downloadListener.onAutomixTrackDownloadSuccess(null, deckId);
			}
		} else {
			if (TrackActions.isStreamed(track) || inTransition)
				pendingTrack = track;

			/* Load the Track */
			deckManager.loadTrack(deckId, track, false);
		}
	}

	/* Allows to Pause the AutoMix */
	public void pauseAutomix() {
		/* Set Paused */
		resumed = false;

		/* Check Listener */
		if (stateListener != null) {
			// With resumed false, timer-triggered transitions are only marked pending.
			stateListener.onAutomixIsPaused();
		}
	}

	/* Allows to ResumeStatus the AutoMix */
	public void resumeAutomix() {
		/* Anticipate */
		boolean result = false;

		/* Check for a Pending Transition */
		if (transitionPending) {
			// Fades into the deck that just loaded, from the other one. pendingDeck is cleared
			// right after. With no load pending, the timer's transition goes from the active deck.
			if (pendingDeck == -1) {
				startTransition(getActiveDeck(), getOtherDeck());
			} else {
				startTransition(pendingDeck == 0 ? 1 : 0, pendingDeck);
			}
			result = true;
		}

		/* Define Status */
		pendingDeck = -1;
		resumed = true;

		/* Check Listener */
		if (stateListener != null) {
			stateListener.onAutomixIsResumed(result);
		}
	}

	/* Allows to Start Automatic Mixing */
	public void startAutomix() {
		/* Verify the Run State */
		if (running) {
			Log.w("AutomixManager", "The automix is Already Started.");
			return;
		}

		/* Define the Run State */
		running = true;
		// Starts the start phase; see inTransition.
		inTransition = true;

		/* Register the Callbacks */
		callbackManagers[0].addPlayingStatusObserver(this);
		callbackManagers[0].addLoadTrackObserver(this);
		callbackManagers[1].addPlayingStatusObserver(this);
		callbackManagers[1].addLoadTrackObserver(this);

		/* Register the Timer Receiver */
		TimerReceiver.registerTimerReceiver(timerReceiver);

		/* Add the Callbacks */
		deckManager.addDeckListener(downloadCallbacks[0], 0);
		deckManager.addDeckListener(downloadCallbacks[1], 1);

		/* Anticipate a sourceDeck */
		int sourceDeck = findActiveDeck();

		/* Start the Automix Algorithm */
		trackQueue.startAutomix();

		// Makes the first completed load, through onTrackLoaded and resumeAutomix, start the
		// opening transition.
		transitionPending = true;

		/* If the sourceDeck Deck is Valid */
		if (sourceDeck != -1 && decks[sourceDeck].isPlaying()) {
			/* Get the Destination Deck */
			final int destDeck = sourceDeck == 0 ? 1 : 0;

			/* Stop the Destination Deck */
			if (decks[destDeck].isPlaying())
				decks[destDeck].pause();

			/* Pop the Next Track */
			final Track nextTrack = trackQueue.popNextTrack(false);

			/* Load the Track */
			loadTrack(destDeck, nextTrack, true);
			
			// Until the first crossfade ends, getActiveDeck reports this deck.
			startDeckId = destDeck;
		} else {
			/* Get the Next Track */
			final Track nextTrack = trackQueue.popNextTrack(false);

			/* Load the Track */
			loadTrack(0, nextTrack, true);
			
			// With nothing playing, automix starts on deck 0.
			startDeckId = 0;
		}

		automixStarted = true;

		if (stateListener != null) {
			stateListener.onAutomixIsStarted(startDeckId);
		}
		
		// getElapsedSeconds counts from here.
		startTimeMillis = System.currentTimeMillis();
	}

	/* Allows to Stop Automatic Mixing */
	public void stopAutomix() {
		/* Verify the Run State */
		if (!running) {
			Log.w("AutomixManager", "The automix is Already Stopped.");
			return;
		}

		/* Pause the AutoMix */
		pauseAutomix();

		/* Cancel the Crossfade Task */
		if (crossfadeTask != null) {
			// The task returns on its next tick without reposting.
			crossfadeTask.cancel();
		}

		/* Define the Run State */
		running = false;

		/* Unregister the Callbacks */
		callbackManagers[0].removePlayingStatusObserver(this);
		callbackManagers[0].removeLoadTrackObserver(this);
		callbackManagers[1].removePlayingStatusObserver(this);
		callbackManagers[1].removeLoadTrackObserver(this);

		/* Unregister the Timer Receiver */
		TimerReceiver.unregisterTimerReceiver(timerReceiver);

		/* Remove the Callbacks */
		deckManager.removeDeckListener(downloadCallbacks[0], 0);
		deckManager.removeDeckListener(downloadCallbacks[1], 1);

		/* Stop the Automix Algorithm */
		trackQueue.stopAutomix();
		
		// Reset so a later start reports from zero.
		startTimeMillis = 0;
		transitionCount = 0;
		
		automixStarted = false;

		if (stateListener != null) {
			stateListener.onAutomixStopped();
		}
		
	}

	/* Allows to Pause the Running Crossfade */
	public void pauseCrossfade() {
		if (crossfadeTask != null) {
			crossfadeTask.setPaused(true);
		}
	}

	/* Allows to Resume the Running Crossfade */
	public void resumeCrossfade() {
		if (crossfadeTask != null) {
			crossfadeTask.setPaused(false);
		}
	}

	/* This is where we can Crossfade */
	class CrossfadeTask implements Runnable {
		/**
		 * Runs every 50 ms on handler, moving the crossfader toward targetDeck. The deck id 0 or 1
		 * doubles as the crossfader end position.
		 */
		private boolean cancelled;
		private float outputVolume;
		private float crossfadeStep;
		private int sourceDeck;
		private int targetDeck;

		/**
		 * Three seconds after a crossfade, loads the next queued track into the silent deck. It
		 * does nothing if a new crossfade has begun or automix has stopped.
		 */
		private final Runnable endTask = new Runnable() {
			public void run() {
				if (!isCrossfading()) {
					if(running) {
						final Track track = trackQueue.peekNextTrack();
						
						if(track != null) {
							loadTrack(sourceDeck, track, false);
						}
					}
				}
			}
		};

		private float crossfaderTarget;

		private boolean paused;

		/* Allows to Construct a Crossfade Task */
		public CrossfadeTask(int sourceDeck, int targetDeck) {
			// The step covers the remaining crossfader distance in crossfadeDuration at 50 ms
			// ticks. Example: crossfader 0, target 1, 10000 ms gives 1 * 50 / 10000 = 0.005, so
			// 200 ticks or 10 s. A crossfader already at the target gives step 0 and ends on the
			// first tick.
			this.sourceDeck = sourceDeck;
			this.targetDeck = targetDeck;

			// Verify the Crossfade Step
			crossfadeStep = Math.abs(turntable.getCrossfader() - this.targetDeck) * 50f
					/ AutomixManager.this.crossfadeDuration;

			// Store Crossfading Status
			AutomixManager.this.crossfading = true;

			cancelled = false;
		}

		protected void cancel() {
			cancelled = true;
		}

		public void setPaused(boolean paused) {
			this.paused = paused;
		}

		@Override
		public void run() {
			/* Check the Cancellation Status */
			if (cancelled)
				return;

			// The finally reposts even after cancel() below. That extra tick sees cancelled and
			// stops the loop.
			try {
				/* Check the Pause Status */
				if (!paused) {
					/* Increment the Crossfader */
					if (sourceDeck == 0) {
						// Clamping lands exactly on 0 or 1, so the equality check below can match.
						crossfaderTarget = Math.min(1, Math.max(0, turntable.getCrossfader()
								+ crossfadeStep));
						outputVolume = crossfaderTarget;
					} else {
						crossfaderTarget = Math.min(1, Math.max(0, turntable.getCrossfader()
								- crossfadeStep));
						outputVolume = 1 - crossfaderTarget;
					}

					/* Set the Crossfader */
					turntable.setCrossfader(crossfaderTarget);

					// Listeners hear nothing during the opening transition.
					if(!inTransition) {
						for (TransitionListener trans : transitionListeners) {
							trans.onAutomixTransitionProgress(targetDeck, outputVolume);
						}
					}

					/* Check the Ending Sense */
					if (crossfaderTarget == targetDeck) {

						if(!inTransition) {
							for (TransitionListener trans : transitionListeners) {
								trans.onAutomixTransitionEnd(targetDeck);
							}
						}
						
						// The faded-out deck is paused; endTask later loads its next track.
						decks[sourceDeck].pause();
						applyEffect(effectName, false, sourceDeck);

						delayHandler.postDelayed(endTask, 3000);

						/* Reset Sync */
						if (continuousSync) {
							pitchTask = new PitchResetTask(targetDeck);
							handler.postDelayed(pitchTask, 1000);
						}

						// Automix stays paused until onTrackLoaded resumes it for the pending
						// deck.
						pauseAutomix();

						/* Clean Up */
						crossfading = false;
						inTransition = false;

						cancel();
					}
				}
			} finally {
				/* Restart the Task */
				handler.postDelayed(this, 50);
			}
		}
	}

	/* This is where we can Reset the PitchStep */
	class PitchResetTask implements Runnable {
		/**
		 * Moves the deck pitch 0.025 per second toward 1.0. Example: 1.1 goes to 1.075, 1.05,
		 * 1.025, then 1.0, roughly 4 s. The min/max clamp lands exactly on 1.0, so the stop check
		 * matches.
		 */
		private final SSDeckController deck;
		private final float pitchStep = 0.025f;
		private boolean cancelled;

		/* Allows to Construct a PitchReset Task */
		public PitchResetTask(int deckId) {
			deck = decks[deckId];

			cancelled = false;
		}

		protected void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			/* Check the Cancellation Status */
			if (cancelled)
				return;

			try {
				/* Get the Current Pitch */
				final float currentPitch = deck.getPitch();

				/* Check the Current Status */
				final float targetPitch;
				if (currentPitch < 1.0f) {
					targetPitch = Math.min(currentPitch + pitchStep, 1.0f);
				} else {
					targetPitch = Math.max(currentPitch - pitchStep, 1.0f);
				}

				/* Save the Target Pitch */
				deck.setPitch(targetPitch);

				/* Check the End Task */
				if (targetPitch == 1.0f) {
					cancel();
				}
			} finally {
				/* Restart the PitchResetTask */
				handler.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * Deferred load. It is cancelled by removing this same instance, kept in pendingLoads.
	 */
	private class TrackLoadTask implements Runnable {
		private final Track track;
		private final boolean withPlay;
		private final int deckId;

		public TrackLoadTask(int deckId, Track track, boolean withPlay) {
			this.deckId = deckId;
			this.track = track;
			this.withPlay = withPlay;
		}

		@Override
		public void run() {
			/* Load the Track */
			deckManager.loadTrack(deckId, track, withPlay);
		}
	}

	/*
	 * This class allow to listen and manage downloaded track by deck, on
	 * automix transitions.
	 */
	private class DownloadCallback implements CompositeFileListener.FileTaskListener {

		/**
		 * One per deck, registered only between startAutomix and stopAutomix. The download
		 * reports here once its file is created, before any byte is written: the download starts.
		 */
		@Override
		public void onFileFailed(File file, int deckId) {
			/* Set the Status */
			downloading = true;

			/* Check the Listener */
			if (downloadListener != null) {
				downloadListener.onAutomixTrackDownloadStart(deckId);
			}
		}

		/**
		 * Only the file for pendingTrack is loaded. Any other finished file is ignored and leaves
		 * downloading set.
		 */
		@Override
		public void onFileFinished(File file, int deckId) {
			/* Get the Track */
			final Track track = deckManager.getLoadedTrack(deckId);

			/* Verify Track Validity */
			if (pendingTrack == null || !pendingTrack.equals(track))
				return;

			/* Clean the Pending Track */
			pendingTrack = null;

			/* Set Status */
			downloading = false;

			/* Check Listener */
			if (downloadListener != null) {
				downloadListener.onAutomixTrackDownloadSuccess(file, deckId);
			}

			/* Set Pending Deck */
			pendingDeck = deckId;

			/* Load the File */
			deckManager.loadFileIntoDeck(track, file.getAbsolutePath(), deckId,
					false);
		}

		@Override
		public void onProgress(long download, long total, int deckId) {
			/* Check the Listener */
			if (downloadListener != null) {
				downloadListener.onAutomixTrackProgress(deckId, download, total);
			}
		}

		@Override
		public void onError(int deckId, int errorType, DownloadError error) {
			/* Set the Status */
			downloading = false;

			/* Clean the Pending Track */
			pendingTrack = null;

			/* Check if we are in Transition */
			if (inTransition) {
				AutomixManager.this.loadTrack(deckId,
						trackQueue.popNextTrack(true), true);
			} else if (downloadListener != null) {
				/* Check the Download Listener */
				downloadListener.onAutomixTrackDownloadFailed(deckId);
			}
		}

	}

	/* Allows to Load a Preference */
	public void loadPreferences() {
		/* Load the Transition Time */
		maxTransitionTime = preferences.getFloat(
				context.getString(R.string.T2), 30) * 1000f;
		// Preferences are in seconds and stored here as ms, defaulting to 30 s and 10 s. A
		// crossfade longer than the max becomes max minus 1.5 s: 40 s with a 30 s max gives 28.5
		// s.
		crossfadeDuration = preferences.getFloat(
				context.getString(R.string.I2), 10) * 1000f;

		if (crossfadeDuration > maxTransitionTime) {
			crossfadeDuration = maxTransitionTime - 1500f;
		}

		/* Get the Current Deck */
		int currentDeck = getActiveDeck();

		/* Verify if we can check the remaining time */
		if (currentDeck != -1) {
			/* Get the Deck Status */
			int remaining = decks[currentDeck].getDurationMilliseconds() - decks[currentDeck].getCurrentTimeMilliseconds();

			/* Check the Crossfade Duration */
			if (remaining < crossfadeDuration) {
				// Keeps the crossfade 1 s shorter than the time left: 8 s left gives 7 s.
				crossfadeDuration = Math.max(remaining - 1000, 50f);
			}
		}

		/* Check the Sync Preference */
		continuousSync = preferences.getBoolean(
				context.getString(R.string.B2), false);

		/* Identify the Effect Name */
		effectName = preferences.getString(
				context.getString(R.string.C2), effectNames[0]);
	}

	/* Add the Dialog Listener */
	public void setDialogListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	/* Add the Download Listener */
	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}
	
	public void addTransitionListener(TransitionListener listener) {
		transitionListeners.add(listener);
	}
	
	public boolean removeTransitionListener(TransitionListener listener) {
		return transitionListeners.remove(listener);
	}

	public static interface DialogListener {
		public void showDialogNoWifiConnection();

		public void showDialogErrorLoadDeck();

		public void showDialogNoAuthenticatedSource(int sourceId);

		public void showDialogAnyNetworkConnection();
	}

	public static interface DownloadListener {
		public void onAutomixTrackDownloadStart(int deckId);

		public void onAutomixTrackDownloadSuccess(File file, int deckId);

		public void onAutomixTrackDownloadFailed(int deckId);

		public void onAutomixTrackProgress(int deckId, long download, long total);
	}

	public static interface StateListener {
		void onAutomixIsStarted(int deckId);
		
		void onAutomixIsResumed(boolean transitionOccurred);

		void onAutomixIsPaused();
		
		void onAutomixStopped();
	}

	/* Return the Loading Preparation Status */
	public int getPreparationStatus() {
		/* Check for Available Tracks */
		if (!trackQueue.getTracks().isEmpty() && trackQueue.hasAvailableTrack()) {
			/* Check for a Network Connection */
			if (!CoreUtils.isNetworkAvailable(context)) {
				// -1 means no network, -2 blocked off Wi-Fi (the check may also prune the queue),
				// 0 ready or nothing queued.
				return -1;
			}

			/* Check for the WIFI Status and the Flag Status */
			if (shouldBlockForNetwork()) {
				return -2;
			}
		}

		return 0;
	}

	public float getTransitionDuration() {
		return maxTransitionTime;
	}

	public boolean isCrossfading() {
		return crossfading;
	}

	/* Allows to Start The Next Playable Transition */
	public boolean startNextTransition() {
		/* Start the Next Transition */
		return startTransitionIfReady(false);
	}

	/* Allows to Start a Transition If Possible */
	public boolean startTransitionIfReady(boolean pendingStatus) {
		/* Store the Pending Status */
		this.transitionPending = pendingStatus;

		/* Verify if we can Proceed */
		if (automixStarted && resumed && !crossfading) {
			// Needs a started, resumed automix with no crossfade running.
			startTransition(getActiveDeck(), getOtherDeck());
			return true;
		}

		// Refused, but transitionPending stays as passed, so resumeAutomix can start it later.
		return false;
	}

	/****************************************
	 * SSDeckController Callback Management
	 ****************************************/
	@Override
	public void onEndOfMusic(SSDeckController deckController) {
		// Nothing
	}

	@Override
	public void onPlayingStatusDidChange(boolean isPlaying,
			SSDeckController deckController) {
		// Nothing
	}

	@Override
	public void onTrackLoadFailed(SSDeckController deck, int errorCode,
			String errorMessage, String filePath) {
		if (dialogListener != null) {
			dialogListener.showDialogErrorLoadDeck();
		}
	}

	@Override
	public void onTrackLoaded(boolean loaded, SSDeckController deck) {

		/* Verify */
		if (!loaded)
			return;

		int deckId = deck.getDeckId();
		// Only the deck automix is waiting on resumes it; loads on the other deck are ignored.
		if (deckId == pendingDeck) {
			/* Check the Flag */
			if (resumeOnLoad) {
				decks[pendingDeck].play();
			}
			resumeAutomix();
		}
	}

	@Override
	public void onTrackUnloaded(boolean unloaded, SSDeckController deck) {
		// Nothing
	}
}
