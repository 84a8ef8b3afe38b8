package com.renvoza.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receiver for track metadata edits. onTrackEdited is empty and is meant to be overridden.
 * Registration uses the context given at construction.
 */
public class TrackEditionReceiver extends BroadcastReceiver {

    private static final String ACTION_TRACK_EDITED = "TrackEditionReceiver.ACTION_TRACK_EDITED";

    private static final IntentFilter intentFilter = new IntentFilter();

    static {
        intentFilter.addAction(ACTION_TRACK_EDITED);
    }

    // REGISTER / UNREGISTER --------------------------------------------------------------------
    protected Context context;

    /**
     * Creates a new instance of TrackEditionReceiver
     *
     * @param context context used to register the receiver
     */
    public TrackEditionReceiver(Context context) {
        this.context = context;
    }

    /**
     * Call this method to register TrackEditionReceiver
     *
     * @param receiver receiver instance to register
     */
    public static void registerTrackEditionReceiver(TrackEditionReceiver receiver) {
        // Registration is local, so only sendTrackEdited calls in this process reach the receiver.
        LocalBroadcastManager.getInstance(receiver.context).registerReceiver(receiver, intentFilter);
    }



    // TRACK_EDITION ---------------------------------------------------------------------------
    private static final String TRACK_ID_ARG = "TrackEditionReceiver.TRACK_ID_ARG";
    private static final String TRACK_NAME_ARG = "TrackEditionReceiver.TRACK_NAME_ARG";
    private static final String TRACK_ALBUM_ARG = "TrackEditionReceiver.TRACK_ALBUM_ARG";
    private static final String TRACK_ARTIST_ARG = "TrackEditionReceiver.TRACK_ARTIST_ARG";
    private static final String TRACK_COVER_ARG = "TrackEditionReceiver.TRACK_COVER_ARG";

    /**
     * This is the callback called when ACTION_TRACK_EDITED was received.
     * Any parameter can be null.
     *
     * @param trackID       ID of the changed track
     * @param trackName     new name of the track
     * @param trackAlbum    new album of the track
     * @param trackArtist   new artist of the track
     * @param trackCover    new cover of the track
     */
    public void onTrackEdited(String trackID, String trackName, String trackAlbum, String trackArtist, String trackCover) {

    }

    /**
     * Method to send a local broadcast to all receivers registered. It is designed to send multiple
     * data at the same time; every parameter may be null, but not trackID.
     *
     * @param context      context
     * @param trackID      ID of the changed track
     * @param trackName     new name of the track
     * @param trackAlbum    new album of the track
     * @param trackArtist   new artist of the track
     * @param trackCover    new cover of the track
     */
    public static void sendTrackEdited(Context context, String trackID, String trackName, String trackAlbum, String trackArtist, String trackCover) {
        // The id is the only required value, because it says which track the other fields belong
        // to. The check runs before the intent is built, so nothing is sent when it fails.
        if (trackID == null) {
            throw new IllegalArgumentException("Id of the track can not be null");
        }

        Intent intent = new Intent(ACTION_TRACK_EDITED);
        intent.putExtra(TRACK_ID_ARG, trackID);
        // A null field is put as-is and reads back as null, the same as a key that was never put.
        // Receivers cannot tell a cleared field from one that was left out.
        intent.putExtra(TRACK_NAME_ARG, trackName);
        intent.putExtra(TRACK_ALBUM_ARG, trackAlbum);
        intent.putExtra(TRACK_ARTIST_ARG, trackArtist);
        intent.putExtra(TRACK_COVER_ARG, trackCover);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }



    // ON RECEIVE -----------------------------------------------------------------------------
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case ACTION_TRACK_EDITED: {
                Bundle extras = intent.getExtras();
                String trackID = null;
                String newName = null;
                String newAlbum = null;
                String newArtist = null;
                String newCover = null;

                // trackID is non-null only when the intent came from sendTrackEdited. An intent
                // with no extras reaches onTrackEdited with every argument null.
                if (extras != null) {
                    // Retrieve id of the edited track
                    trackID = extras.getString(TRACK_ID_ARG);

                    // Retrieve values (can be null)
                    newName = extras.getString(TRACK_NAME_ARG);
                    newAlbum = extras.getString(TRACK_ALBUM_ARG);
                    newArtist= extras.getString(TRACK_ARTIST_ARG);
                    newCover = extras.getString(TRACK_COVER_ARG);
                }

                // Call callback
                onTrackEdited(trackID, newName, newAlbum, newArtist, newCover);
            }
            break;

            default: {
                // The filter admits only ACTION_TRACK_EDITED. Any other action that arrives here
                // throws.
                throw new IllegalArgumentException("Unknown action " + action);
            }
        }
    }
}
