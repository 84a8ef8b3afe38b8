/*
 * Deletes the playlist named by the current MultiSourceLibrary result and announces the deletion,
 * with the playlist id, through a local broadcast. deletePlaylist looks up the result's source as
 * a PlaylistEditor, deletes by the String id, and sends that id parsed to a long.
 * DeletePlaylistDialogReceiver registers and unregisters receivers with the shared filter, and
 * subclasses override onPlaylistDeleted to get the id.
 */
package com.renvoza.core.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;

import app.source.playlist.PlaylistEditor;

public final class DeletePlaylistDialog {

    public static void deletePlaylist(Context c) {
        if (c == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        // The cast needs the result's source to be a PlaylistEditor, or it throws
        // ClassCastException before anything is deleted.
        PlaylistEditor source =
                (PlaylistEditor) MultiSourceLibrary.getInstance()
                        .getSource(MultiSourceLibrary.getInstance().getResult().getSourceId());
        // Read once so the deletion and the broadcast refer to the same id.
        String deletedPlaylistId = MultiSourceLibrary.getInstance().getResult().getPlaylistId();
        source.deletePlaylist(deletedPlaylistId);

        // Parsing happens after the delete, so an id that is not a decimal long throws
        // NumberFormatException with the playlist already gone and no broadcast sent; for example,
        // "42" is broadcast as 42L.
        DeletePlaylistDialogReceiver.sendPlaylistDeleted(c, Long.parseLong(deletedPlaylistId));
    }

    /**
     * <p>Receiver of {@link android.content.Intent} sent by {@link DeletePlaylistDialog}
     * when a playlist is deleted.</p>
     *
     * <p>Pass an instance of this class in parameter of
     * {@link androidx.localbroadcastmanager.content.LocalBroadcastManager#registerReceiver}
     * manually to be able to receive events from {@link DeletePlaylistDialog}. </p>
     *
     * <p>Always unregister your object when you don't need to receive events from this manager</p>
     *
     */
    public static class DeletePlaylistDialogReceiver extends BroadcastReceiver {

        private static final String ACTION_PLAYLIST_DELETED =
                "DeletePlaylistDialogListener.Action.ACTION_PLAYLIST_DELETED";

        /**
         * Extra key holding the deleted playlist id as a long.
         */
        private static final String EXTRA_PLAYLIST_ID =
                "DeletePlaylistDialogListener.Extra.EXTRA_PLAYLIST_ID";

        private static final IntentFilter filter =
                new IntentFilter(DeletePlaylistDialogReceiver.ACTION_PLAYLIST_DELETED);

        public DeletePlaylistDialogReceiver() {}

        public static void register(Context c, DeletePlaylistDialogReceiver r) {
            if (c == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (r == null) {
                throw new IllegalArgumentException("Callback must not be null");
            }

            LocalBroadcastManager.getInstance(c).registerReceiver(r, filter);
        }

        /**
         * Unlike sendPlaylistCreated, this does not check context for null before use.
         */
        public static void sendPlaylistDeleted(Context context, long playlistId) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(ACTION_PLAYLIST_DELETED);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
            manager.sendBroadcast(intent);
        }

        public static void unregister(Context c, DeletePlaylistDialogReceiver r) {
            if (c == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (r == null) {
                throw new IllegalArgumentException("Callback must not be null.");
            }

            LocalBroadcastManager.getInstance(c).unregisterReceiver(r);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ACTION_PLAYLIST_DELETED.equals(intent.getAction())) {
                // A matching broadcast without the extra reports id 0.
                long playlistId = intent.getLongExtra(EXTRA_PLAYLIST_ID, 0);
                onPlaylistDeleted(playlistId);
            }
        }

        /**
         * No-op hook that subclasses override to get the deleted id.
         */
        protected void onPlaylistDeleted(long playlistId) {}
    }
}
