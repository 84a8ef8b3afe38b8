/*
 * Runs one full library scan of a LocalMediaSource on its own thread. Holding the source's lock,
 * it reloads tracks, then genres and per-album and per-artist counts, then artists, albums and
 * playlists, posting a listener notification after each cache except genres. It finally marks the
 * source as scanned and, if a callback was given, posts a CallbackRunnable to the main thread.
 */
package app.local.source;

import java.util.Hashtable;

class RefreshTask extends Thread {
    final SyncCallback callback;
    final boolean force;
    final LocalMediaSource source;

    RefreshTask(LocalMediaSource source, SyncCallback callback, boolean force) {
        super();
        this.source = source;
        this.callback = callback;
        this.force = force;
    }

    @Override
    public void run() {
        // Scans never overlap, so a second sync waits instead of clearing caches mid-scan.
        synchronized (source.lock) {
            // set scanning state
            source.syncState = 0;
            Hashtable<Long, Integer> albumTracks = new Hashtable<>();
            Hashtable<Long, Integer> artistsCount = new Hashtable<>();

            // TRACKS
            source.loadTracks(source.context);
            source.notifyListeners(0);

            // GENRES
            source.loadGenres(source.context);
            // Counting needs the freshly loaded tracks and must come before loadArtists and
            // loadAlbums, which take these counts.
            source.countByAlbumAndArtist(artistsCount, albumTracks);

            // ARTISTS
            source.loadArtists(source.context, artistsCount);
            source.notifyListeners(1);

            // ALBUMS
            source.loadAlbums(source.context, albumTracks);
            source.notifyListeners(2);

            // PLAYLISTS
            source.loadPlaylists(source.context);
            source.notifyListeners(3);

            // engine done scanning
            source.syncState = 1;

            // A null callback, as from init, means nothing is posted.
            if (callback != null) {
                source.handler.post(new CallbackRunnable(this));
            }
        }
    }
}
