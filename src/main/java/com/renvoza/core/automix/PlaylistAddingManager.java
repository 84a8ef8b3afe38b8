/*
 * Singleton that walks the user through putting tracks into a playlist. It shows a chooser of
 * local and streaming playlists, then either adds the tracks to the picked one or, through a text
 * dialog, creates a new playlist holding them. The context, filtered tracks, optional listener,
 * loaded playlists and picked playlist live in instance fields that each dialog callback reads; a
 * new flow overwrites them, and reset() clears most of them on cancel or on a dialog's
 * onFirstLoad. init() must run before getInstance(). Playlist writes run in the background step of
 * a ProgressDialogTask and report to the listener afterwards.
 */
package com.renvoza.core.automix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.local.data.LocalPlaylist;
import com.belberio.android.sdk.multisource.playlistmultisource.DjitPlaylistMultisource;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitPlaylist;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.listeners.InterstitialListener2;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.receivers.LibraryReceiver;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.util.ProgressDialogTask;
import com.renvoza.core.ui.dialog.ConfirmDialogs;
import com.renvoza.core.ui.dialog.SingleChoiceDialog;
import com.renvoza.core.ui.dialog.TextInputDialogs;

import app.local.source.LocalMediaSource;
import app.source.playlist.PlaylistEditor;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAddingManager implements DialogInterface.OnCancelListener {
    /**
     * Created only by init(); getInstance() throws until then.
     */
    private static PlaylistAddingManager instance = null;
    private List<Playlist> playlists;
    private List<Track> tracks;
    private Context context;
    private PlaylistAddingListener listener;

    private PlaylistAddingManager() {}

    public static void init() {
        if (instance == null) {
            instance = new PlaylistAddingManager();
        }
    }

    /**
     * Wraps the single track in a new list so the one-track and many-track paths share
     * showPlaylistChooser.
     */
    public void addTrackWithListener(Context context, Track track, PlaylistAddingListener listener) {
        List<Track> tracks = new ArrayList<Track>();
        tracks.add(track);
        showPlaylistChooser(context, tracks, listener);
    }

    public void addTrack(Context context, Track track) {
        addTrackWithListener(context, track, null);
    }

    public void addTracks(Context context, List<Track> tracks) {
        showPlaylistChooser(context, tracks, null);
    }

    /**
     * Overwrites the state of any earlier flow, then builds the chooser from a fresh playlist
     * load. Picking a row adds the tracks to that playlist, and onClose opens the new-playlist
     * name dialog with an empty message.
     */
    public void showPlaylistChooser(final Context context, List<Track> tracks, PlaylistAddingListener listener) {
        this.context = context;
        this.tracks = TrackActions.filterRealTracks(tracks);
        this.listener = listener;

        loadPlaylists();
        List<String> playlistsNames = getPlaylistNames();
        Dialog dialog = SingleChoiceDialog.create(context, playlistsNames, new ListOwnerCallback() {
            @Override
            public void onTabSelected(int position) {
                // position indexes playlists in the order loadPlaylists built it, which is the
                // same order as the names shown.
                selectedPlaylist = playlists.get(position);
                addTracksToChosenPlaylist(context, selectedPlaylist, PlaylistAddingManager.this.tracks);
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onFirstLoad() {
                reset();
            }

            @Override
            public boolean onQueryChanged(String query) {
                return true;
            }

            @Override
            public void onClose() {
                showNamePlaylistDialog(context, "");
            }
        });
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    /**
     * With any streaming track in the list, tracks go straight in only when the target is a
     * DjitPlaylist. For any other playlist the confirm dialog opens and nothing is added yet.
     * Lists without streaming tracks go to any playlist.
     */
    private void addTracksToChosenPlaylist(Context context, Playlist selectedPlaylist, List<Track> tracks) {
        // If we are adding a streaming track to another playlist than a streaming one
        if (TrackActions.containsStreamingTrack(tracks)) {
            if (selectedPlaylist instanceof DjitPlaylist) {
                addTracksInBackground(selectedPlaylist, tracks);
            } else {
                // We show a confirmation dialog as we mix local files & streaming
                showConfirmDialog(context);
            }
        } else {
            // Add tracks to the chosen playlist
            addTracksInBackground(selectedPlaylist, tracks);
        }
    }

    /**
     * LocalPlaylist targets go through source 0 and every other playlist through source 10; both
     * are cast to PlaylistEditor.
     */
    private void addTracksToPlaylist(Playlist selectedPlaylist, List<Track> tracks) {
        PlaylistEditor playlistEditor;
        if (selectedPlaylist instanceof LocalPlaylist) {
            playlistEditor = (PlaylistEditor) CoreState.getMultiSourceManager().getSource(0);
        } else {
            playlistEditor = (PlaylistEditor) CoreState.getMultiSourceManager().getSource(10);
        }
        playlistEditor.addTracksToPlaylist(selectedPlaylist.getDataId(), tracks);
    }

    /**
     * The dialog is built with the parameter context, but its message string comes from the stored
     * this.context. Confirming through onReset leads to a new playlist holding the chosen
     * playlist's local tracks plus the selection.
     */
    private void showConfirmDialog(Context context) {
        Dialog dialog = ConfirmDialogs.createConfirmDialog(context, R.string.T, this.context.getString(R.string.R), R.string.S, android.R.string.cancel,
                new ListOwnerCallback() {
                    @Override
                    public void onTabSelected(int position) {
                    }

                    @Override
                    public void onReset() {
                        // Reads the selectedPlaylist field when the callback fires, so it relies
                        // on the value the chooser set and on reset() not having run since.
                        loadPlaylistTracks(context, selectedPlaylist);
                    }

                    @Override
                    public void onFirstLoad() {
                        reset();
                    }

                    @Override
                    public boolean onQueryChanged(String query) {
                        return true;
                    }

                    @Override
                    public void onClose() {
                    }
                });
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    /**
     * tracks is left as it is. With listener null, any background task that finishes later skips
     * its listener call.
     */
    private void reset() {
        context = null;
        playlists = null;
        listener = null;
        selectedPlaylist = null;
    }

    /**
     * Set by the chooser's pick and cleared by reset().
     */
    private Playlist selectedPlaylist;

    private List<String> getPlaylistNames() {
        List<String> names = new ArrayList<String>();
        for (Playlist playlist : playlists) {
            names.add(playlist.getPlaylistName());
        }
        return names;
    }

    /**
     * The dialog is built with the stored this.context; the context parameter is only checked for
     * InterstitialListener2. message is an empty string from the chooser and the picked playlist's
     * name from the confirm path.
     */
    private void showNamePlaylistDialog(final Context context, String message) {

        Dialog dialog = TextInputDialogs.createTextInputDialog(this.context, R.string.K, message, new ListOwnerCallback() {
            @Override
            public void onTabSelected(int position) {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onFirstLoad() {
                reset();
            }

            @Override
            public boolean onQueryChanged(String query) {
                // The name check ignores case, so "Party" blocks "party". An existing name shows a
                // toast and returns false; a new name starts creation with the current tracks
                // field and returns true.
                boolean playlistExists = false;
                for (Playlist playlist : playlists) {
                    if (playlist.getPlaylistName().equalsIgnoreCase(query)) {
                        playlistExists = true;
                        break;
                    }
                }

                if (playlistExists) {
                    Toast toast = Toast.makeText(PlaylistAddingManager.this.context, R.string.g0, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Create the new playlist
                    createNewPlaylist(query, tracks);

                    // Show interstitial
                    if (context instanceof InterstitialListener2) {
                        ((InterstitialListener2) context).showInterstitial();
                    }
                }

                return !playlistExists;
            }

            @Override
            public void onClose() {
            }
        });
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    /**
     * Throws IllegalStateException until init() has run.
     */
    public static PlaylistAddingManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must call init() before calling getInstance() of PlaylistAddingManager");
        } else {
            return instance;
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        reset();
    }

    /**
     * createPlaylist runs in the background step. On completion a toast formatted with the name is
     * shown, the creation event is logged and the listener, if still set, is told.
     */
    private void createNewPlaylist(final String name, final List<Track> tracks) {
        new ProgressDialogTask(context) {
            protected java.lang.Void doInBackground(Void... params) {
                createPlaylist(name, tracks);
                return super.doInBackground(params);
            }

            ;

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                Toast.makeText(PlaylistAddingManager.this.context, PlaylistAddingManager.this.context.getString(R.string.H, name), Toast.LENGTH_SHORT).show();
                LibraryEventRouter.getInstance().logPlaylistCreated();
                if (PlaylistAddingManager.this.listener != null) {
                    PlaylistAddingManager.this.listener.onPlaylistCreated(name);
                }
            }
        }.execute();
    }

    private void createPlaylist(String name, List<Track> tracks) {
        // A single streaming track sends the whole list to the streaming source 10; otherwise
        // source 0 creates the playlist. Library receivers are notified afterwards in both cases.
        if (TrackActions.containsStreamingTrack(tracks)) {
            ((DjitPlaylistMultisource) CoreState.getMultiSourceManager().getSource(10)).createPlaylist(name, tracks);
        } else {
            ((LocalMediaSource) CoreState.getMultiSourceManager().getSource(0)).createPlaylist(name, tracks);
        }
        LibraryReceiver.notifyLibraryChanged(context);
    }

    /**
     * Adds the tracks in the background step, then reports the playlist's name to the listener if
     * one is still set.
     */
    private void addTracksInBackground(final Playlist playlist, final List<Track> tracks) {
        new ProgressDialogTask(context) {
            protected java.lang.Void doInBackground(Void... params) {
                addTracksToPlaylist(playlist, tracks);
                return super.doInBackground(params);
            }

            ;

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (PlaylistAddingManager.this.listener != null) {
                    PlaylistAddingManager.this.listener.onTracksAdded(playlist.getPlaylistName());
                }
            }
        }.execute();
    }

    /**
     * Long.decode accepts decimal, "0x" or "#" hex and leading-zero octal text and throws
     * NumberFormatException for anything else. The playlist's local tracks are put ahead of the
     * current selection, then the name dialog opens so a new playlist holding both can be created.
     */
    private void loadPlaylistTracks(Context context, Playlist playlist) {
        LocalMediaSource localMusicLibrary = ((LocalMediaSource) CoreState.getMultiSourceManager().getSource(0));
        tracks.addAll(0, localMusicLibrary.playlistTracks(Long.decode(playlist.getDataId())));
        showNamePlaylistDialog(context, playlist.getPlaylistName());
    }

    /**
     * Rebuilt on each chooser open: local playlists from source 0 come first, then the result list
     * of getAllPlaylists(0) from source 10.
     */
    private void loadPlaylists() {
        playlists = new ArrayList<Playlist>();
        // Add local playlists
        final LocalMediaSource localMusicLibrary = ((LocalMediaSource) CoreState.getMultiSourceManager().getSource(0));
        playlists.addAll(localMusicLibrary.getPlaylists());
        // Add streaming playlists
        DjitPlaylistMultisource streamingMusicLibrary = (DjitPlaylistMultisource) CoreState.getMultiSourceManager().getSource(10);
        playlists.addAll(streamingMusicLibrary.getAllPlaylists(0).getResultList());
    }

    /**
     * Called on the main thread from onPostExecute once a background write has finished, and only
     * if the listener is still set then.
     */
    public interface PlaylistAddingListener {
        void onPlaylistCreated(String playlistName);

        void onTracksAdded(String playlistName);
    }
}
