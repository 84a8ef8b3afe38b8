/*
 * Applies a playlist rename described by the shared MultiSourceLibrary result, then announces it
 * inside the app through LocalBroadcastManager. editPlaylistName reads the source id, playlist id
 * and new name from the current result and hands the id and name to that source as a
 * PlaylistEditor. It then broadcasts the numeric id and new name. A subclass of the inner receiver
 * sees that broadcast only if it was passed to register beforehand. Its onReceive unpacks the
 * extras and calls onPlaylistNameEdited, which does nothing unless overridden.
 */
package com.renvoza.core.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.source.playlist.PlaylistEditor;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;

public class EditPlaylistNameDialog {


    //  PUBLIC METHODS

    public static void editPlaylistName(Context context) {
        // The cast throws ClassCastException when the result's source is not a PlaylistEditor, and
        // in that case nothing is renamed or broadcast.
        PlaylistEditor editor = (PlaylistEditor) MultiSourceLibrary.getInstance().getSource(MultiSourceLibrary.getInstance().getResult().getSourceId());
        String playlistId = MultiSourceLibrary.getInstance().getResult().getPlaylistId();
        String playlistNewName = MultiSourceLibrary.getInstance().getResult().getPlaylistNewName();
        editor.editPlaylistName(playlistId, playlistNewName);
        // The playlist id must parse as a decimal long. A non-numeric id throws
        // NumberFormatException here, after the rename has already been applied, so no broadcast
        // is sent.
        EditPlaylistNameDialogReceiver.broadcastPlaylistNameEdited(context, Long.parseLong(playlistId), playlistNewName);
    }


    //  INNER CLASS

    public static class EditPlaylistNameDialogReceiver extends BroadcastReceiver {

        private static final String ACTION_PLAYLIST_NAME_EDITED = "EditPlaylistNameDialogReceiver.Action.ACTION_PLAYLIST_NAME_EDITED";
        private static final String EXTRA_PLAYLIST_ID = "EditPlaylistNameDialogReceiver.Extra.EXTRA_PLAYLIST_ID";
        private static final String EXTRA_PLAYLIST_NEW_NAME = "EditPlaylistNameDialogReceiver.Extra.EXTRA_PLAYLIST_NEW_NAME";
        /**
         * One filter shared by every receiver instance, matching only the rename action.
         */
        private static final IntentFilter intentFilter = new IntentFilter(ACTION_PLAYLIST_NAME_EDITED);

        public static void register(Context context, EditPlaylistNameDialogReceiver callback) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (callback == null) {
                throw new IllegalArgumentException("Callback must not be null");
            }

            // Delivery stays within this process, and the receiver stays registered until it is
            // passed to unregister with the same callback.
            LocalBroadcastManager.getInstance(context).registerReceiver(callback, intentFilter);
        }

        public static void broadcastPlaylistNameEdited(Context context, long playlistId, String playlistNewName) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(ACTION_PLAYLIST_NAME_EDITED);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
            intent.putExtra(EXTRA_PLAYLIST_NEW_NAME, playlistNewName);
            localBroadcastManager.sendBroadcast(intent);
        }

        public static void unregister(Context context, EditPlaylistNameDialogReceiver callback) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            if (callback == null) {
                throw new IllegalArgumentException("Callback must not be null.");
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(callback);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (ACTION_PLAYLIST_NAME_EDITED.equals(action)) {
                    // A broadcast missing the id extra yields 0 rather than failing.
                    final long playlistId = intent.getLongExtra(EXTRA_PLAYLIST_ID, 0);
                    final String newPlaylistName = intent.getStringExtra(EXTRA_PLAYLIST_NEW_NAME);
                    onPlaylistNameEdited(playlistId, newPlaylistName);
                }
            }
        }

        /**
         * must be implemented to process the playlist new name.
         * @param newPlaylistName : the new playlist name
         */
        protected void onPlaylistNameEdited(long playlistID, String newPlaylistName) {}
    }
}
