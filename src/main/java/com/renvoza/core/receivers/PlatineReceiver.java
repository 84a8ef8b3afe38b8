package com.renvoza.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * BroadcastReceiver for communication related to platine (deck A and B).
 */
public class PlatineReceiver extends BroadcastReceiver {

    // SEND ACTION
    private static final String BASE_NAME = "PlatineReceiver.";
    /**
     * Every action string starts with BASE_NAME so it cannot clash with actions of other local
     * receivers. Each action must also be added to intentFilter and handled in onReceive,
     * otherwise it is either never delivered or rejected by the default branch.
     */
    private static final String ACTION_ADD_TRACK_TO_DECK_A = BASE_NAME + "ACTION_ADD_TRACK_TO_DECK_A";
    private static final String ACTION_ADD_TRACK_TO_DECK_B = BASE_NAME + "ACTION_ADD_TRACK_TO_DECK_B";
    private static final String ACTION_AUTOMIX_STATE_CHANGED = BASE_NAME + "ACTION_AUTOMIX_STATE_CHANGED";
    private static final String ACTION_TRACK_DOWNLOADING = BASE_NAME + "ACTION_TRACK_DOWNLOADING";

    /**
     * One static filter is shared by every instance, so all PlatineReceivers listen to the same
     * four actions. Subclasses choose what they react to by overriding only the matching
     * callbacks, which are empty here.
     */
    private static final IntentFilter intentFilter = new IntentFilter();

    static {
        intentFilter.addAction(ACTION_ADD_TRACK_TO_DECK_A);
        intentFilter.addAction(ACTION_ADD_TRACK_TO_DECK_B);
        intentFilter.addAction(ACTION_AUTOMIX_STATE_CHANGED);
        intentFilter.addAction(ACTION_TRACK_DOWNLOADING);
    }


    // REGISTER / UNREGISTER ------------------------------------------------------------------
    protected Context context;

    /**
     * Create a new instance of {@link PlatineReceiver}
     *
     * @param context the context to register/unregister it.
     */
    public PlatineReceiver(Context context) {
        this.context = context;
    }

    /**
     * Call this method to register the receiver
     *
     * @param receiver the receiver to register
     */
    public static void registerPlatineReceiver(PlatineReceiver receiver) {
        // Registration goes through LocalBroadcastManager, so only broadcasts from the send
        // methods inside this process reach the receiver, never system or other-app broadcasts.
        // Each register call should be paired with unregisterPlatineReceiver, or the manager keeps
        // holding the receiver.
        LocalBroadcastManager.getInstance(receiver.context).registerReceiver(receiver, intentFilter);
    }

    /**
     * Call this method to unregister this receiver
     *
     * @param receiver the receiver to unregister
     */
    public static void unregisterPlatineReceiver(PlatineReceiver receiver) {
        LocalBroadcastManager.getInstance(receiver.context).unregisterReceiver(receiver);
    }


    // ADD TRACK TO DECKS ---------------------------------------------------------------------
    private static final String DECK_RECEIVER_DATA_MUSIC_TITLE = "DeckReceiver.Data.musicTitle";
    /**
     * These keys are written by the send methods and read back in onReceive only through these
     * constants. Renaming one side alone makes the receiver silently get the Bundle default for
     * that field.
     */
    private static final String DECK_RECEIVER_DATA_ARTIST_NAME = "DeckReceiver.Data.artistName";
    private static final String DECK_RECEIVER_DATA_COVER_URI = "DeckReceiver.Data.coverUri";
    private static final String DECK_RECEIVER_DATA_DURATION = "DeckReceiver.Data.duration";
    private static final String DECK_RECEIVER_DATA_TRACK_ID = "DeckReceiver.Data.trackID";
    private static final String DECK_RECEIVER_DATA_PLAY = "DeckReceiver.Data.play";
    private static final String DECK_RECEIVER_DATA_IS_LOCAL = "DeckReceiver.Data.isLocal";
    private static final String DECK_RECEIVER_DATA_IS_SOUNDCLOUD = "DeckReceiver.Data.isSoundCloud";

    /**
     * Callback of the receiver when a new track was added to a deck view
     *
     * @param deck          which deck the track was added to (0 for deck A, 1 for deck B)
     * @param musicTitle    the title of the track
     * @param artistName    the artist name of the track
     * @param coverUri      the cover uri of the track
     * @param duration      the duration of the track
     * @param trackId       the id of the track
     * @param play          if the track begins playing once added
     * @param isLocal       if the track is locale
     * @param isSoundCloud  if the track is SoundCloud or not
     */
    public void onTrackAddedToDeck(int deck, String musicTitle, String artistName, String coverUri, double duration, String trackId, boolean play, boolean isLocal, boolean isSoundCloud) {

    }

    /**
     * Method to send a local broadcast to all receivers registered.
     * A track was added to the deck A view
     *
     * @param context       the context where you are
     * @param musicTitle    the title of the track
     * @param artistName    the artist name of the track
     * @param coverUri      the cover uri of the track
     * @param duration      the duration of the track
     * @param trackId       the id of the track
     * @param play          if the track begins playing once added
     * @param isLocal       if the track is local
     * @param isSoundCloud  if the track is SoundCloud or not
     */
    public static void sendAddTrackToDeckA(Context context,
                                           String musicTitle,
                                           String artistName,
                                           String coverUri,
                                           double duration,
                                           String trackId,
                                           boolean play,
                                           boolean isLocal,
                                           boolean isSoundCloud) {
        // Deck A and deck B use separate actions instead of a deck extra. onReceive turns them
        // into deck 0 and deck 1.
        Intent intent = new Intent(ACTION_ADD_TRACK_TO_DECK_A);
        intent.putExtra(DECK_RECEIVER_DATA_MUSIC_TITLE, musicTitle);
        intent.putExtra(DECK_RECEIVER_DATA_ARTIST_NAME, artistName);
        intent.putExtra(DECK_RECEIVER_DATA_COVER_URI, coverUri);
        // Duration is stored as a double extra, so it must be read with getDouble. getInt on the
        // same key returns 0.
        intent.putExtra(DECK_RECEIVER_DATA_DURATION, duration);
        intent.putExtra(DECK_RECEIVER_DATA_TRACK_ID, trackId);
        intent.putExtra(DECK_RECEIVER_DATA_PLAY, play);
        intent.putExtra(DECK_RECEIVER_DATA_IS_LOCAL, isLocal);
        intent.putExtra(DECK_RECEIVER_DATA_IS_SOUNDCLOUD, isSoundCloud);
        // sendBroadcast queues the intent and returns at once. The callbacks run later on the main
        // thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Method to send a local broadcast to all receivers registered.
     * A track was added to the deck B view
     *
     * @param context       the context where you are
     * @param musicTitle    the title of the track
     * @param artistName    the artist name of the track
     * @param coverUri      the cover uri of the track
     * @param duration      the duration of the track
     * @param trackId       the id of the track
     * @param play          if the track begins playing once added
     * @param isLocal       if the track is local
     * @param isSoundCloud  if the track is SoundCloud or not
     */
    public static void sendAddTrackToDeckB(Context context,
                                           String musicTitle,
                                           String artistName,
                                           String coverUri,
                                           double duration,
                                           String trackId,
                                           boolean play,
                                           boolean isLocal,
                                           boolean isSoundCloud) {
        Intent intent = new Intent(ACTION_ADD_TRACK_TO_DECK_B);
        intent.putExtra(DECK_RECEIVER_DATA_MUSIC_TITLE, musicTitle);
        intent.putExtra(DECK_RECEIVER_DATA_ARTIST_NAME, artistName);
        intent.putExtra(DECK_RECEIVER_DATA_COVER_URI, coverUri);
        intent.putExtra(DECK_RECEIVER_DATA_DURATION, duration);
        intent.putExtra(DECK_RECEIVER_DATA_TRACK_ID, trackId);
        intent.putExtra(DECK_RECEIVER_DATA_PLAY, play);
        intent.putExtra(DECK_RECEIVER_DATA_IS_LOCAL, isLocal);
        intent.putExtra(DECK_RECEIVER_DATA_IS_SOUNDCLOUD, isSoundCloud);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // AUTOMIX STATE --------------------------------------------------------------------------
    private static final String AUTOMIX = "PlatineReceiver.Data.AUTOMIX";

    /**
     * Callback of the receiver when the state of the automix change
     *
     * @param enable true if the automix was enabled
     */
    public void onAutomixStateChanged(boolean enable) {

    }

    /**
     * Method to send a local broadcast to all receivers registered.
     * The state of the automix change
     *
     * @param  context the context where you are
     * @param enable true if the automix was enabled
     */
    public static void sendAutomixStateChanged(Context context, boolean enable) {
        Intent intent = new Intent(ACTION_AUTOMIX_STATE_CHANGED);
        intent.putExtra(AUTOMIX, enable);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // TRACK DOWNLOADING ----------------------------------------------------------------------
    private static final String ARG_DECK = "DeckReceiver.Data.deck";

    /**
     * Callback of the receiver when a track is downloading
     *
     * @param deck which deck the track is downloading for
     */
    public void onTrackDownloading(int deck) {

    }

    /**
     * Method to send a local broadcast to all receivers registered.
     * A track is downloading
     *
     * @param context the context where you are
     * @param deck which deck the track is downloading for
     */
    public static void sendTrackDownloading(Context context, int deck) {
        Intent intent = new Intent(ACTION_TRACK_DOWNLOADING);
        intent.putExtra(ARG_DECK, deck);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // ON RECEIVE -----------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
            // The action must not be null, because a switch on a null String throws
            // NullPointerException. The filter admits only the four actions, so the default branch
            // is reached only when an action is added to intentFilter without a case here.
            String action = intent.getAction();
            switch (action) {
                case ACTION_ADD_TRACK_TO_DECK_A: {
                    // These defaults apply only when the intent carries no extras at all. Keys
                    // missing from a present Bundle fall back to Bundle defaults instead: null,
                    // 0.0 or false. So isLocal is true with no extras, but false when only that
                    // key is absent.
                    Bundle extras = intent.getExtras();
                    String musicTitle = null;
                    String artistName = null;
                    String coverUri = null;
                    double duration = 0;
                    String trackId = null;
                    boolean play = false;
                    boolean isLocal = true;
                    boolean isSoundCloud = false;
                    if (extras != null) {
                        musicTitle = extras.getString(DECK_RECEIVER_DATA_MUSIC_TITLE);
                        artistName = extras.getString(DECK_RECEIVER_DATA_ARTIST_NAME);
                        coverUri = extras.getString(DECK_RECEIVER_DATA_COVER_URI);
                        trackId = extras.getString(DECK_RECEIVER_DATA_TRACK_ID);
                        duration = extras.getDouble(DECK_RECEIVER_DATA_DURATION);
                        play = extras.getBoolean(DECK_RECEIVER_DATA_PLAY);
                        isLocal = extras.getBoolean(DECK_RECEIVER_DATA_IS_LOCAL);
                        isSoundCloud = extras.getBoolean(DECK_RECEIVER_DATA_IS_SOUNDCLOUD);
                    }
                    // 0 stands for deck A, as the javadoc of onTrackAddedToDeck states.
                    onTrackAddedToDeck(0, musicTitle, artistName, coverUri, duration, trackId, play, isLocal, isSoundCloud);
                    break;
                }
                case ACTION_ADD_TRACK_TO_DECK_B: {
                    Bundle extras = intent.getExtras();
                    String musicTitle = null;
                    String artistName = null;
                    String coverUri = null;
                    double duration = 0;
                    String trackId = null;
                    boolean play = false;
                    boolean isLocal = true;
                    boolean isSoundCloud = false;
                    if (extras != null) {
                        musicTitle = extras.getString(DECK_RECEIVER_DATA_MUSIC_TITLE);
                        artistName = extras.getString(DECK_RECEIVER_DATA_ARTIST_NAME);
                        coverUri = extras.getString(DECK_RECEIVER_DATA_COVER_URI);
                        trackId = extras.getString(DECK_RECEIVER_DATA_TRACK_ID);
                        duration = extras.getDouble(DECK_RECEIVER_DATA_DURATION);
                        play = extras.getBoolean(DECK_RECEIVER_DATA_PLAY);
                        isLocal = extras.getBoolean(DECK_RECEIVER_DATA_IS_LOCAL);
                        isSoundCloud = extras.getBoolean(DECK_RECEIVER_DATA_IS_SOUNDCLOUD);
                    }
                    // 1 stands for deck B.
                    onTrackAddedToDeck(1, musicTitle, artistName, coverUri, duration, trackId, play, isLocal, isSoundCloud);
                    break;
                }
                case ACTION_AUTOMIX_STATE_CHANGED: {
                    Bundle extras = intent.getExtras();
                    boolean enable = false;
                    if (extras != null) {
                        enable = extras.getBoolean(AUTOMIX);
                    }
                    onAutomixStateChanged(enable);
                    break;
                }
                case ACTION_TRACK_DOWNLOADING: {
                    Bundle extras = intent.getExtras();
                    int deck = 0;
                    if (extras != null) {
                        // A Bundle without ARG_DECK also yields 0, the same value as an intent
                        // with no extras.
                        deck = extras.getInt(ARG_DECK);
                    }
                    onTrackDownloading(deck);
                    break;
                }
                default:
                    // An action that gets past the filter without a case is rejected with an
                    // exception rather than ignored.
                    throw new IllegalArgumentException("Unsupported action found : " + action);
            }
    }
}
