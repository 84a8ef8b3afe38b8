/*
 * Creates a playlist from the current result held by the MultiSourceLibrary singleton, then
 * announces it with a local broadcast and a toast. createPlaylist looks up the source named by the
 * result's source id, casts it to PlaylistEditor and asks it to create a playlist from the
 * result's name and tracks. CreatePlaylistDialogReceiver carries the in-process event to receivers
 * added through register and removed through unregister. Subclasses override onPlaylistCreated to
 * react.
 */
package com.renvoza.core.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.renvoza.core.R;

import app.source.playlist.PlaylistEditor;

public final class CreatePlaylistDialog {

    public static void createPlaylist(Context c) {
        if (c == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        // The cast needs the source for the result's source id to be a PlaylistEditor; otherwise
        // it throws ClassCastException before anything is created.
        PlaylistEditor source =
                (PlaylistEditor) MultiSourceLibrary.getInstance()
                        .getSource(MultiSourceLibrary.getInstance().getResult().getSourceId());
        source.createPlaylist(
                MultiSourceLibrary.getInstance().getResult().getPlaylistName(),
                MultiSourceLibrary.getInstance().getResult().getTracks());

        // Runs only after createPlaylist returns; if the editor throws, neither the broadcast nor
        // the toast happens.
        CreatePlaylistDialogReceiver.sendPlaylistCreated(c);
        // The toast text formats R.string.H with the playlist name, read again from the current
        // result.
        Toast.makeText(
                        c,
                        c.getString(
                                R.string.H,
                                MultiSourceLibrary.getInstance().getResult().getPlaylistName()),
                        Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * <p>Receiver of {@link android.content.Intent} sent by {@link CreatePlaylistDialog}
     * when a playlist is created.</p>
     *
     * <p>Pass an instance of this class in parameter of
     * {@link androidx.localbroadcastmanager.content.LocalBroadcastManager#registerReceiver}
     * manually to be able to receive events from {@link CreatePlaylistDialog}. </p>
     *
     * <p>Always unregister your object when you don't need to receive events from this manager</p>
     *
     */
    public static class CreatePlaylistDialogReceiver extends BroadcastReceiver {

        /**
         * The intent carries only this action, with no extras.
         */
        private static final String ACTION_PLAYLIST_CREATED =
                "CreatePlaylistDialogReceiver.Action.ACTION_PLAYLIST_CREATED";

        /**
         * One shared filter matching just this action, used by every register call.
         */
        private static final IntentFilter filter = new IntentFilter(ACTION_PLAYLIST_CREATED);

        public CreatePlaylistDialogReceiver() {}

        public static void register(Context c, CreatePlaylistDialogReceiver r) {
            if (c == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (r == null) {
                throw new IllegalArgumentException("Callback must not be null");
            }

            // LocalBroadcastManager delivers only within this process, so the receiver needs no
            // manifest entry.
            LocalBroadcastManager.getInstance(c).registerReceiver(r, filter);
        }

        public static void sendPlaylistCreated(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must no be null.");
            }

            Intent intent = new Intent(ACTION_PLAYLIST_CREATED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        public static void unregister(Context c, CreatePlaylistDialogReceiver r) {
            if (c == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            if (r == null) {
                throw new IllegalArgumentException("Callback must not be null");
            }

            LocalBroadcastManager.getInstance(c).unregisterReceiver(r);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action so the hook fires only for this event, even if the receiver is
            // registered with a wider filter elsewhere.
            if (intent != null && ACTION_PLAYLIST_CREATED.equals(intent.getAction())) {
                onPlaylistCreated();
            }
        }

        /**
         * No-op hook that subclasses override; onReceive calls it once per matching broadcast.
         */
        protected void onPlaylistCreated() {}
    }
}
