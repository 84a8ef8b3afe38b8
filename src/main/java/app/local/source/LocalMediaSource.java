/*
 * Serves the device's music library from Android's MediaStore through in-memory caches of tracks,
 * artists, albums, playlists and genres. A RefreshTask thread, started by init or sync, refills
 * the caches in a fixed order under a shared lock and calls notifyListeners, which posts each
 * change to listeners on the main thread. The SourceResult getters read only the caches, while the
 * search methods first run LIKE queries against MediaStore for matching ids and then resolve those
 * ids through the caches. Playlist edits write straight through a ContentResolver and patch the
 * playlist cache where they can. init must run first because it sets the context that the queries
 * use.
 */
package app.local.source;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import app.source.MusicSource;
import app.source.SourceListener;
import app.source.playlist.PlaylistEditor;

import com.belberio.android.sdk.multisource.core.MediaIds;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.local.data.LocalAlbum;
import com.belberio.android.sdk.multisource.local.data.LocalArtist;
import com.belberio.android.sdk.multisource.local.data.LocalGenre;
import com.belberio.android.sdk.multisource.local.data.LocalPlaylist;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Playlist editing goes straight to the MediaStore playlist tables; deletePlaylist,
 * editPlaylistName and the two-argument createPlaylist also patch the playlist cache, while
 * addTracksToPlaylist, removeFromPlaylist and movePlaylistMember change only MediaStore, so the
 * cache sees those edits on the next scan.
 */
public class LocalMediaSource extends MusicSource implements PlaylistEditor {

    /**
     * Id-only projection for track queries whose results are resolved against the track cache
     * rather than read as full rows.
     */
    private static final String[] ID_PROJECTION = new String[]{MediaStore.Audio.Media._ID};
    /**
     * Columns read by loadTracks for each track row; the track cache is sorted by the TITLE_KEY
     * column it names.
     */
    private static final String[] TRACK_PROJECTION = new String[]{
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE_KEY
    };
    /**
     * Id-only projection for artist searches; the ids are mapped to cached artists afterwards.
     */
    private static final String[] ARTIST_ID_PROJECTION = new String[]{MediaStore.Audio.Media.ARTIST_ID};
    /**
     * Artist rows are read from the media table, so one row comes back per track and the same
     * artist id can repeat.
     */
    private static final String[] ARTIST_PROJECTION = new String[]{
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_KEY
    };
    /**
     * Id-only projection for album searches and for queryAlbumsByArtist.
     */
    private static final String[] ALBUM_ID_PROJECTION = new String[]{MediaStore.Audio.Media.ALBUM_ID};
    /**
     * Album rows are also read from the media table, one per track, and carry the artist name
     * alongside the album.
     */
    private static final String[] ALBUM_PROJECTION = new String[]{
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_KEY
    };
    /**
     * Id-only projection for playlist name searches.
     */
    private static final String[] PLAYLIST_ID_PROJECTION = new String[]{MediaStore.Audio.Playlists._ID};
    /**
     * Columns for playlist rows, used both by loadPlaylists and when createPlaylist reads back the
     * row it just inserted.
     */
    private static final String[] PLAYLIST_PROJECTION = new String[]{
            MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATA, MediaStore.Audio.Playlists.DATE_ADDED
    };
    private static final String[] PLAYLIST_MEMBER_PROJECTION = new String[]{
            MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER
    };
    /**
     * Columns read by the LocalGenre cursor constructor in loadGenres.
     */
    private static final String[] GENRE_PROJECTION = new String[]{
            MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME
    };
    private static final String[] AUDIO_ID_PROJECTION = new String[]{
            MediaStore.Audio.Playlists.Members.AUDIO_ID
    };
    /**
     * Copy of the constructor's list, handed to the track cache after each MediaStore load so
     * every rescan includes these tracks again.
     */
    private final List<LocalTrack> preloadedTracks;
    /**
     * Filled by loadGenres and cleared in place on each rescan.
     */
    private List<LocalGenre> genres;
    /**
     * The caches stay null until the first scan creates them, and most readers return an empty
     * list while a cache is null.
     */
    private EntityCache<LocalTrack> tracks = null;
    private EntityCache<LocalArtist> artists = null;
    private EntityCache<LocalAlbum> albums = null;
    private EntityCache<LocalPlaylist> playlists = null;
    /**
     * Application context stored by init; every ContentResolver call here goes through it.
     */
    Context context = null;
    /**
     * Monitor taken by RefreshTask for a whole scan, so scans started by init and sync run one
     * after another instead of clearing each other's caches midway.
     */
    final Object lock = new Object();
    // -1 before the first scan, 0 while scanning, 1 once scanned
    protected int syncState = -1;
    /**
     * Bound to the main looper so listener notifications and sync callbacks run on the main
     * thread, not the scanning thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public LocalMediaSource(List<LocalTrack> initialTracks) {
        super(0);
        // Copied so later changes to the caller's list do not change what each rescan adds.
        this.preloadedTracks = new ArrayList<>(initialTracks);
    }


    @Override
    public void release() {
    }

    /**
     * Find a playlist by its unique id
     *
     * @return a playlist, possibly null
     */
    private Playlist findPlaylist(long id) {
        return this.playlists.get(id);
    }

    /**
     * Find a track by its unique id
     *
     * @return a track, possibly null
     */
    private Track findTrack(long id) {
        // Returns null before the first scan has created the track cache, which isTrackPresent
        // treats as absent.
        return tracks != null ? tracks.get(id) : null;
    }

    /**
     * Initialize the albums and attach them a counter of tracks
     *
     * @param context     a context
     * @param albumTracks collections of track per album
     */
    final void loadAlbums(Context context, Hashtable<Long, Integer> albumTracks) {
        // The cache object is created on first use and cleared before each reload, so a rescan
        // replaces its contents instead of appending to them.
        if (albums == null) {
            albums = new EntityCache<>();
        } else {
            albums.clear();
        }
        // albumTracks holds per-album track counts built by countByAlbumAndArtist from the track
        // cache, so loadTracks and the count must both run before this.
        albums.load(context, LocalAlbum.class, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ALBUM_PROJECTION, null, null, MediaStore.Audio.Albums.ALBUM_KEY + " ASC", albumTracks);
    }


    /**
     * Initialize the artists and attach them a counter of tracks
     *
     * @param context        a context
     * @param artistsCounter collections of track per artist
     */
    final void loadArtists(Context context, Hashtable<Long, Integer> artistsCounter) {
        if (artists == null) {
            artists = new EntityCache<>();
        } else {
            artists.clear();
        }
        // Same ordering as loadAlbums: artistsCounter is built from the already loaded track
        // cache, and rows are sorted by ARTIST_KEY.
        artists.load(context, LocalArtist.class, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ARTIST_PROJECTION, null, null, MediaStore.Audio.Artists.ARTIST_KEY + " ASC",
                artistsCounter);
    }


    /**
     * Initialize genres
     *
     * @param context a context
     */
    final void loadGenres(Context context) {
        // Reused across scans like the caches; clearing here means a failed query below leaves the
        // list empty rather than stale.
        if (genres == null) {
            genres = new ArrayList<>();
        } else {
            genres.clear();
        }

        try {
            // The cursor may be null, in which case the list simply stays empty.
            Cursor cursor = context.getContentResolver()
                    .query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                            GENRE_PROJECTION, null,
                            null, MediaStore.Audio.Genres.NAME);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalGenre entity = new LocalGenre(cursor);
                    genres.add(entity);
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            Log.e("LocalSource", "initGenres() permission denial, requires "
                    + "android.permission.READ_EXTERNAL_STORAGE", e);
        } catch (IllegalArgumentException e) {
            Log.e("LocalSource", "initGenres() exception occur :", e);
        }
    }

    /**
     * Initialize tracks
     *
     * @param context a context
     */
    final void loadTracks(Context context) {
        // Keeps only rows flagged as music and longer than five seconds, since MediaStore
        // durations are in milliseconds: a 4,000 ms clip is skipped, a 180,000 ms song is kept.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!=? AND " + MediaStore.Audio.Media.DURATION + ">?";
        final String selectionArgs[] = new String[]{"0", "5000"};

        if (tracks == null) {
            tracks = new EntityCache<>();
        } else {
            tracks.clear();
        }
        tracks.load(context, LocalTrack.class, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_PROJECTION, selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY + " ASC", null);
        // Runs after the load so the preloaded tracks are added on top of the MediaStore rows.
        tracks.setAll(preloadedTracks);
    }


    /**
     * Initialize playlists
     *
     * @param context a context
     */
    final void loadPlaylists(Context context) {
        if (playlists == null) {
            playlists = new EntityCache<>();
        } else {
            playlists.clear();
        }
        // Loaded newest first by DATE_ADDED; getPlaylists reverses that order.
        playlists.load(context, LocalPlaylist.class, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                PLAYLIST_PROJECTION, null, null, MediaStore.Audio.Playlists.DATE_ADDED + " DESC", null);
    }

    /**
     * Adds multiples records for a specific playlist with a single bulk insert.
     *
     * @param resolver a content resolver
     * @param playlist a playlist id
     * @param audioIds a list of ids of item to add to playlist
     * @param play     the play order of the first added item
     * @return the number of inserted rows
     */
    private int insertPlaylistMembers(ContentResolver resolver, long playlist, List<Long> audioIds, int play) {
        // Builds one ContentValues row per id and sends them all in a single bulkInsert on the
        // playlist's members URI.
        int length = audioIds.size();
        // Create play order items
        Uri member = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
        ContentValues[] playorder = new ContentValues[length];
        for (int offset = 0; offset < length; offset++) {
            ContentValues currents = new ContentValues(2);
            // Play orders are consecutive from play: ids [11, 12, 13] with play 5 get orders 5, 6
            // and 7.
            currents.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, offset + play);
            currents.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioIds.get(offset));
            playorder[offset] = currents;
        }
        // Returns the count reported by the provider, which callers compare against the number of
        // ids.
        return resolver.bulkInsert(member, playorder);
    }

    /**
     * Start the scanning thread
     */
    private void startSync(SyncCallback callback, boolean force) {
        // Each call starts a new thread; overlapping calls queue on the lock inside RefreshTask.
        new RefreshTask(this, callback, force).start();
    }


    /**
     * Count the tracks by Album and Artist
     *
     * @param artists filled with the number of tracks per artist id
     * @param albums  filled with the number of tracks per album id
     */
    final void countByAlbumAndArtist(Hashtable<Long, Integer> artists,
                                     Hashtable<Long, Integer> albums) {
        // Before any track load the maps are left untouched, so loadArtists and loadAlbums receive
        // empty counts.
        if (this.tracks == null) {
            return;
        }
        List<Track> all = this.tracks.getAll();
        for (Track track : all) {
            // Every cached track is cast to LocalTrack, including the preloaded ones.
            LocalTrack l = (LocalTrack) track;
            Long id = l.getAlbumId();
            Long idArtist = l.getArtistId();

            if (id != null) {
                // Adds one per track: three tracks with album id 4 leave albums mapped 4 to 3.
                // Tracks with a null album or artist id are not counted for that key.
                Integer count = albums.containsKey(id) ? (albums.get(id) + 1) : 1;
                albums.put(id, count);
            }

            if (idArtist != null) {
                Integer countArtist = artists.containsKey(idArtist) ? (artists.get(idArtist) + 1) : 1;
                artists.put(idArtist, countArtist);
            }
        }
    }

    /**
     * Notify listeners about current changed
     *
     * @param type a value from 0 to 3 defining what has changed:
     *             Tracks, Artists, Albums, Playlists
     */
    final void notifyListeners(final int type) {
        // Posts one Runnable per listener to the main-thread handler; type selects which cache is
        // reported.
        for (final SourceListener listener : listeners) {
            this.handler.post(new Runnable() {
                public void run() {
                    // The list is read when the Runnable runs on the main thread, not when it was
                    // posted, so it shows the cache as it stands at that moment.
                    switch (type) {
                        case 0:
                            SourceResult<Track> res0 = new SourceResult<>();
                            res0.setResultList(allTracks());
                            listener.onTracksChanged(res0);
                            break;
                        case 1:
                            SourceResult<Artist> res1 = new SourceResult<>();
                            res1.setResultList(getArtists());
                            listener.onArtistsUpdated(res1);
                            break;
                        case 2:
                            SourceResult<Album> res2 = new SourceResult<>();
                            res2.setResultList(getAlbums());
                            listener.onAlbumsLoaded(res2);
                            break;
                        case 3:
                            SourceResult<Playlist> res3 = new SourceResult<>();
                            res3.setResultList(getPlaylists());
                            listener.onPlaylistsSearched(res3);
                            break;
                        // Any type outside 0 to 3 posts Runnables that do nothing.
                        default: // pass
                    }
                }
            });
        }
    }

    /**
     * Remove duplicates ids in collections
     *
     * @param datas input collections
     * @param <U>   should be Data
     * @return a new collection without duplicated entry
     */
    private static <U extends Data> List<U> removeDuplicates(List<U> datas) {
        // Keeps the first item for each data id and drops later ones, preserving order: ids a, b,
        // a, c give a, b, c.
        List<U> values = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (U current : datas) {
            String dataId = current.getDataId();
            if (ids.contains(dataId)) {
                continue;
            }
            values.add(current);
            ids.add(dataId);
        }
        return values;
    }

    /**
     * Find a album by its unique id
     *
     * @return a albums, possibly null
     */
    private LocalAlbum findAlbum(long id) {
        return this.albums.get(id);
    }

    /**
     * Find a artist by its unique id
     *
     * @return a artist, possibly null
     */
    private LocalArtist findArtist(long id) {
        return this.artists.get(id);
    }

    /**
     * Return all tracks
     *
     * @return all tracks
     */
    private List<Track> allTracks() {
        // Falls back to a new empty list before the first scan.
        if (tracks != null) {
            return this.tracks.getAll();
        }
        return new ArrayList<>();
    }

    /**
     * Query the tracks whose given column equals the given value
     *
     * @param column a column name, like 'artist_id'
     */
    private <U> List<U> queryTracksByColumn(Context context, Long val, String column) {
        // Returns empty before the first scan, without querying MediaStore.
        if (tracks == null) {
            return new ArrayList<>();
        }
        // Matches the column exactly and applies the music filter, here with a ten-second minimum
        // duration: 10,000 ms.
        String selection = column + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "!=? AND " + MediaStore.Audio.Media.DURATION + ">?";
        final String selectionArgs[] = new String[]{
                String.valueOf(val),
                "0",
                "10000"
        };
        // MediaStore returns only ids ordered by track number; queryColumn maps them through the
        // track cache.
        return this.tracks.queryColumn(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ID_PROJECTION, selection, selectionArgs, MediaStore.Audio.Media.TRACK);
    }

    /**
     * Query the Playlist Tracks
     *
     * @return tracks, possibly non null
     */
    public List<Track> playlistTracks(Long id) {
        // Same result as queryPlaylistTracks; kept as a separate public entry point used by
        // getTracksForPlaylist.
        return queryPlaylistTracks(id);
    }

    /**
     * Query the playlist members tracks
     *
     * @param playlist playlist id
     * @return a collections of tracks, possibly non null
     */
    public List<Track> queryPlaylistTracks(Long playlist) {
        if (tracks == null) {
            return new ArrayList<>();
        }
        // MediaIds supplies the member track ids for the playlist; they are boxed into a List
        // because getByIds takes Long objects.
        long[] playlistIds = MediaIds.playlistIds(context, playlist);
        List<Long> ids = new ArrayList<>(playlistIds.length);
        for (long trackId : playlistIds) {
            ids.add(trackId);
        }
        return this.tracks.getByIds(ids);
    }

    /**
     * Return a the list of playlists
     *
     * @return playlists
     */
    public List<Playlist> getPlaylists() {
        if (this.playlists != null) {
            List<Playlist> all = playlists.getAll();
            // Reverses the newest-first load order, so callers get playlists oldest first.
            Collections.reverse(all);
            return all;
        } else {
            return new ArrayList<>();
        }
    }

    public int getSyncState() {
        return syncState;
    }

    public void sync(SyncCallback callback) {
        // Forced scan with a callback, unlike the unforced, callback-less scan that init starts.
        startSync(callback, true);
    }

    public List<Album> searchAlbumList(String request) {
        // Wrapping the request in % makes LIKE match it anywhere in the album name: "rock" becomes
        // "%rock%".
        String[] args = {
                "%" + request + "%"
        };
        List<Long> aIds = SearchQueries.queryIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ALBUM_ID_PROJECTION, MediaStore.Audio.AlbumColumns.ALBUM + " LIKE ?", args,
                MediaStore.Audio.Media.TITLE_KEY + " ASC");
        // The MediaStore query runs even before the first scan; its ids are discarded when the
        // album cache is still null.
        if (albums != null) {
            List<Album> results = this.albums.getByIds(aIds);
            // Matches are re-sorted with SearchQueries.compareNames against the request, replacing
            // the TITLE_KEY order of the query.
            Collections.sort(results, new Comparator<Album>() {
                public int compare(Album aLeft, Album aRight) {
                    return SearchQueries.compareNames(aLeft.getAlbumName(), aRight.getAlbumName(), request);
                }
            });
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Artist> searchArtistList(String request) {
        String[] args = {
                "%" + request + "%"
        };
        // Same two-step search as albums: artist ids from a LIKE query on the media table, then
        // lookup and reorder through the artist cache.
        List<Long> aIds = SearchQueries.queryIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ARTIST_ID_PROJECTION, MediaStore.Audio.ArtistColumns.ARTIST + " LIKE ?", args,
                MediaStore.Audio.Media.TITLE_KEY + " ASC");
        if (artists != null) {
            List<Artist> results = this.artists.getByIds(aIds);
            Collections.sort(results, new Comparator<Artist>() {
                public int compare(Artist aLeft, Artist aRight) {
                    return SearchQueries.compareNames(aLeft.getArtistName(), aRight.getArtistName(), request);
                }
            });
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Track> searchTrackList(String request) {
        // One pattern is bound three times so a track matches if its title, artist or album
        // contains the request, and the music filter with a ten-second minimum still applies.
        String selection = "( " + MediaStore.Audio.AudioColumns.TITLE + " LIKE ? OR " +
                MediaStore.Audio.Media.ARTIST + " LIKE ? OR " +
                MediaStore.Audio.AudioColumns.ALBUM + " LIKE ? ) AND " + MediaStore.Audio.Media.IS_MUSIC
                + "!=? AND " + MediaStore.Audio.Media.DURATION + ">?";

        final String selectionArgs[] = new String[]{
                "%" + request + "%", "%" + request + "%", "%" + request + "%", "0", "10000"
        };

        List<Long> aIds = SearchQueries.queryIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ID_PROJECTION, selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY + " ASC");
        if (tracks != null) {
            List<Track> results = this.tracks.getByIds(aIds);
            // Ordering comes from SearchQueries.compareTracks with the request, not from the
            // query's TITLE_KEY sort.
            Collections.sort(results, new Comparator<Track>() {
                public int compare(Track aLeft, Track aRight) {
                    return SearchQueries.compareTracks(aLeft, aRight, request);
                }
            });
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    public List<Playlist> searchPlaylistList(String request) {
        String[] args = {
                "%" + request + "%"
        };
        // Playlists are searched by name in the playlists table rather than the media table.
        List<Long> aIds = SearchQueries.queryIds(context,
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, PLAYLIST_ID_PROJECTION,
                MediaStore.Audio.PlaylistsColumns.NAME + " LIKE ?", args,
                MediaStore.Audio.Playlists.NAME + " ASC");
        if (playlists != null) {
            List<Playlist> results = this.playlists.getByIds(aIds);
            Collections.sort(results, new Comparator<Playlist>() {
                public int compare(Playlist aLeft, Playlist aRight) {
                    return SearchQueries.compareNames(aLeft.getPlaylistName(), aRight.getPlaylistName(), request);
                }
            });
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public boolean addTracksToPlaylist(String entityId, List<Track> tracks) {
        ContentResolver resolver = context.getContentResolver();
        // entityId must be a numeric playlist id; Long.parseLong throws NumberFormatException
        // otherwise.
        Uri member = MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(entityId));
        try {
            // get last index
            int index = 0;
            // Sorting by PLAY_ORDER descending puts the highest existing order in the first row.
            Cursor cursor = resolver.query(member, new String[]{
                    MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.PLAY_ORDER
            }, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
            // An empty playlist or a null cursor leaves index at 0, so new members start at play
            // order 1.
            if (cursor != null && cursor.moveToFirst()) {
                index = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
            }
            if (cursor != null) {
                cursor.close();
            }
            List<Long> dataIds = new ArrayList<>();
            for (Track track : tracks) {
                // Each track's data id must parse as a long MediaStore audio id.
                dataIds.add(Long.parseLong(track.getDataId()));
            }
            int length = dataIds.size();
            // New members continue after the last one: if the highest existing order is 7, three
            // tracks get orders 8, 9 and 10.
            int nbInserted = this.insertPlaylistMembers(resolver, Long.parseLong(entityId),
                    dataIds, index + 1);
            // True only if the provider reports every row inserted; a permission failure is logged
            // and yields false.
            return nbInserted == length;
        } catch (SecurityException e) {
            Log.e("LocalSource", "addTracksToPlaylist() app has no access available.", e);
        }
        return false;
    }

    public Uri createPlaylist(String playlistName) {
        // A null or empty name is rejected before anything is written.
        if (TextUtils.isEmpty(playlistName)) {
            throw new IllegalArgumentException("Playlist name must not be empty.");
        }

        final ContentResolver resolver = context.getContentResolver();
        final ContentValues value = new ContentValues(1);
        value.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
        // MediaStore stores DATE_ADDED in seconds, so milliseconds are divided by 1000: 12,345 ms
        // becomes 12.
        value.put(MediaStore.Audio.PlaylistsColumns.DATE_ADDED, System.currentTimeMillis() / 1000);

        // Returns the URI of the new playlist row, or whatever the resolver returns if the insert
        // fails; the playlist cache is not updated here.
        return resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, value);
    }

    @Override
    public boolean deletePlaylist(String entityId) {
        ContentResolver resolver = context.getContentResolver();
        Uri playlist = MediaStore.Audio.Playlists.getContentUri("external");
        // Deletes the single row addressed by appending the id to the playlists URI.
        int nbDeleted = resolver.delete(Uri.withAppendedPath(playlist, String.valueOf(entityId)),
                null, null);
        if (nbDeleted > 0) {
            // The cache is patched only after MediaStore confirms at least one deletion.
            this.playlists.remove(Long.parseLong(entityId));
            return true;
        }
        return false;
    }

    @Override
    public boolean editPlaylistName(String entityId, String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("New playlist name must not be null.");
        }
        final ContentValues val = new ContentValues(1);
        val.put(MediaStore.Audio.PlaylistsColumns.NAME, name);
        ContentResolver resolver = context.getContentResolver();
        Uri playlist = MediaStore.Audio.Playlists.getContentUri("external");
        // Updates by _ID with the id bound as an argument, then renames the cached playlist if it
        // is present.
        int nbUpdated = resolver.update(playlist, val, MediaStore.Audio.Playlists._ID
                + " = ?", new String[]{entityId});
        if (nbUpdated > 0) {
            LocalPlaylist playlistToUpdate = this.playlists.get(Long.parseLong(entityId));
            if (playlistToUpdate != null) {
                playlistToUpdate.setName(name);
            }
            return true;
        }
        return false;
    }

    @Override
    public SourceResult<Album> getAlbumForArtist(String artistId, int offset) {
        // These SourceResult getters always report CODE_OK; the request id echoes the argument so
        // callers can match responses.
        SourceResult<Album> result = new SourceResult<>();
        result.setRequestId(artistId);
        result.setResultCode(SourceResult.CODE_OK);
        // Results depend on the track cache: while it is null or empty this returns no albums,
        // even if the album cache holds data.
        if (tracks != null && !this.tracks.isEmpty()) {
            result.setResultList(queryAlbumsByArtist(Long.valueOf(artistId)));
        } else {
            result.setResultList(new ArrayList<Album>());
        }
        // Total is simply the size of the returned list; offset is not applied.
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Album> getAlbumForId(String albumId) {
        SourceResult<Album> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        List<Album> albums = new ArrayList<>();
        if (tracks != null && !this.tracks.isEmpty()) {
            // The lookup result is added as is, so an unknown id gives a one-element list holding
            // null and a total of 1.
            Album album = findAlbum(Long.parseLong(albumId));
            albums.add(album);
        }

        result.setResultList(albums);
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Album> getAlbumsFromTrack(String trackId, int offset) {
        return null;
    }

    @Override
    public SourceResult<Album> getAllAlbums(int offset) {
        SourceResult<Album> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        // Same gating as the other getters: an empty track cache means an empty album list.
        if (tracks != null && !this.tracks.isEmpty()) {
            result.setResultList(getAlbums());
        } else {
            result.setResultList(new ArrayList<Album>());
        }
        result.setTotal(result.getResultList().size());
        return result;
    }


    @Override
    public SourceResult<Artist> getAllArtists(int offset) {
        SourceResult<Artist> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        if (tracks != null && !this.tracks.isEmpty()) {
            result.setResultList(getArtists());
        } else {
            result.setResultList(new ArrayList<Artist>());
        }
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Playlist> getAllPlaylists(int offset) {
        SourceResult<Playlist> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        if (tracks != null && !this.tracks.isEmpty()) {
            // Playlists are also gated on the track cache, not on the playlist cache.
            result.setResultList(getPlaylists());
        } else {
            result.setResultList(new ArrayList<Playlist>());
        }
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Track> getAllTracks(int offset) {
        SourceResult<Track> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        if (tracks != null && !this.tracks.isEmpty()) {
            result.setResultList(allTracks());
        } else {
            result.setResultList(new ArrayList<Track>());
        }
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Artist> getArtistForId(String artistId) {
        SourceResult<Artist> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        List<Artist> artists = new ArrayList<>();
        if (tracks != null && !this.tracks.isEmpty()) {
            // As with getAlbumForId, a missing artist id yields a list containing a single null.
            Artist artist = findArtist(Long.parseLong(artistId));
            artists.add(artist);
        }

        result.setResultList(artists);
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Playlist> getPlaylistForId(String playlistId) {
        SourceResult<Playlist> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        List<Playlist> playlists = new ArrayList<>();
        if (tracks != null && !this.tracks.isEmpty()) {
            Playlist playlist = findPlaylist(Long.parseLong(playlistId));
            playlists.add(playlist);
        }

        result.setResultList(playlists);
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Track> getTrackForId(String trackId) {
        SourceResult<Track> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        List<Track> tracks = new ArrayList<>();
        // The local list shadows the field, so this.tracks is needed here to reach the cache.
        if (this.tracks != null && !this.tracks.isEmpty()) {
            Track track = findTrack(Long.parseLong(trackId));
            tracks.add(track);
        }
        result.setResultList(tracks);
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Track> getTracksForAlbum(String albumId, int offset) {
        SourceResult<Track> result = new SourceResult<>();
        result.setRequestId(albumId);
        result.setResultCode(SourceResult.CODE_OK);
        if (tracks != null && !this.tracks.isEmpty()) {
            // albumId must parse as a Long; getAlbumTracks relies on the track cache checked just
            // above.
            result.setResultList(getAlbumTracks(Long.valueOf(albumId)));
        } else {
            result.setResultList(new ArrayList<Track>());
        }
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Track> getTracksForArtist(String artistId, int offset) {
        SourceResult<Track> result = new SourceResult<>();
        result.setRequestId(artistId);
        result.setResultCode(SourceResult.CODE_OK);
        if (tracks != null && !this.tracks.isEmpty()) {
            result.setResultList(getArtistTracks(Long.valueOf(artistId)));
        } else {
            result.setResultList(new ArrayList<Track>());
        }
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public SourceResult<Track> getTracksForPlaylist(String playlistId, int offset) {
        SourceResult<Track> result = new SourceResult<>();
        result.setRequestId(playlistId);
        result.setResultCode(SourceResult.CODE_OK);
        if (tracks != null && !this.tracks.isEmpty()) {
            result.setResultList(playlistTracks(Long.valueOf(playlistId)));
        } else {
            result.setResultList(new ArrayList<Track>());
        }
        result.setTotal(result.getResultList().size());
        return result;
    }

    @Override
    public void init(Context context) {
        // A null context fails fast, before any scan could start without one.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        // Keeps the application context rather than the caller's, so the long-lived source does
        // not hold on to a short-lived one.
        this.context = context.getApplicationContext();

        // Starts the first scan with no callback; listeners learn of progress through
        // notifyListeners.
        startSync(null, false);
    }

    @Override
    public boolean isTrackOnStorage(Track track) {
        return isTrackPresent(track);
    }

    @Override
    public boolean isTrackPresent(Track track) {
        // Tracks from other sources are never present here; local tracks are looked up by id in
        // the track cache.
        if (!(track instanceof LocalTrack)) {
            return false;
        }
        LocalTrack localTrack = (LocalTrack) track;
        return findTrack(localTrack.getId()) != null;
    }

    @Override
    public boolean recordAllowed() {
        return true;
    }

    @Override
    public void movePlaylistMember(String playlistId, int oldPosition, int newPosition) {
        // MediaStore reorders the member rows itself; the positions are indexes within the
        // playlist.
        MediaStore.Audio.Playlists.Members.moveItem(context.getContentResolver(),
                Long.parseLong(playlistId), oldPosition, newPosition);
    }

    @Override
    public SourceResult<Album> searchAlbums(String request, int offset) {
        SourceResult<Album> result = new SourceResult<>();
        result.setRequestId(request);
        // The full match list comes back in one result with total equal to its size.
        List<Album> results = searchAlbumList(request);
        if (results != null) {
            result.setResultList(results);
            result.setTotal(results.size());
        }
        result.setResultCode(SourceResult.CODE_OK);
        return result;
    }

    @Override
    public SourceResult<Artist> searchArtists(String request, int offset) {
        SourceResult<Artist> result = new SourceResult<>();
        result.setRequestId(request);
        List<Artist> results = searchArtistList(request);
        if (results != null) {
            result.setResultList(results);
            result.setTotal(results.size());
        }
        result.setResultCode(SourceResult.CODE_OK);
        return result;
    }

    @Override
    public SourceResult<Playlist> searchPlaylists(String request, int offset) {
        SourceResult<Playlist> result = new SourceResult<>();
        result.setRequestId(request);
        List<Playlist> results = searchPlaylistList(request);
        if (results != null) {
            result.setResultList(results);
            result.setTotal(results.size());
        }
        result.setResultCode(SourceResult.CODE_OK);
        return result;
    }

    @Override
    public SourceResult<Track> searchTracks(String request, int offset) {
        SourceResult<Track> result = new SourceResult<>();
        result.setRequestId(request);
        List<Track> results = searchTrackList(request);
        if (results != null) {
            result.setResultList(results);
            result.setTotal(results.size());
        }
        result.setResultCode(SourceResult.CODE_OK);
        return result;
    }

    /**
     * Return a the list of all albums
     *
     * @return albums
     */
    public List<Album> getAlbums() {
        if (albums != null) {
            // Duplicates are dropped because album rows come from the media table, where one album
            // can appear once per track.
            return removeDuplicates(this.albums.getAll());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Return a list of all artists
     *
     * @return artists
     */
    public List<Artist> getArtists() {
        if (this.artists != null) {
            // Same de-duplication by data id as getAlbums, since artist rows also repeat per
            // track.
            return removeDuplicates(this.artists.getAll());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Query the Album Cover of an Artist
     *
     * @param id artist id
     * @return a cover url, possibly null
     */
    public String getArtistCover(long id) {
        List<Album> albumsByArtist = queryAlbumsByArtist(id);

        // Uses the first album returned for the artist; with no albums the cover is null.
        return (albumsByArtist != null && !albumsByArtist.isEmpty()) ?
                albumsByArtist.get(0).getCover(0, 0) : null;
    }

    /**
     * Query the albums of an artist from its id
     *
     * @return albums, possibly non null
     */
    public List<Album> queryAlbumsByArtist(Long id) {
        if (tracks == null) {
            return new ArrayList<>();
        }
        String[] args = {
                String.valueOf(id)
        };
        // The id is bound without wildcards, so LIKE here only matches the exact id text: 42
        // matches "42" and not "142".
        List<Long> aIds = SearchQueries.queryIds(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ALBUM_ID_PROJECTION,
                MediaStore.Audio.AlbumColumns.ARTIST_ID + " LIKE ? ",
                args,
                MediaStore.Audio.Media.TITLE_KEY + " ASC");
        if (albums != null) {
            // Album ids repeat per matching track row; the result is whatever getByIds makes of
            // that list.
            return this.albums.getByIds(aIds);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Query the Album Tracks
     *
     * @return tracks, possibly non null
     */
    public List<Track> getAlbumTracks(Long id) {
        // MediaIds supplies the track ids of the album, which are then resolved through the track
        // cache.
        long[] albumIds = MediaIds.albumIds(context, id);
        List<Long> ids = new ArrayList<>(albumIds.length);
        for (long trackId : albumIds) {
            ids.add(trackId);
        }
        return this.tracks.getByIds(ids);
    }

    /**
     * Query the Artist Tracks
     *
     * @return tracks, possibly non null
     */
    public List<Track> getArtistTracks(Long id) {
        // Filters the media table on ARTIST_ID through queryTracksByColumn, with its ten-second
        // minimum.
        return queryTracksByColumn(context, id, MediaStore.Audio.Media.ARTIST_ID);
    }

    @Override
    public boolean removeFromPlaylist(String playlistId, Track track, int oldPosition) {
        ContentResolver resolver = context.getContentResolver();
        Uri member = MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(playlistId));
        // Rows are removed by audio id rather than position, so every occurrence of the track in
        // the playlist is deleted.
        int nbDeleted = resolver.delete(member, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = "
                + Long.parseLong(track.getDataId()), null);
        // True when at least one member row was removed.
        return (nbDeleted > 0);
    }

    @Override
    public boolean createPlaylist(final String playlistName, final List<Track> tracks) {
        if (TextUtils.isEmpty(playlistName)) {
            throw new IllegalArgumentException("Playlist name must not be empty.");
        }

        // Data ids are parsed before the playlist is created, so a non-numeric id throws without
        // leaving an empty playlist behind.
        List<Long> dataIds = new ArrayList<>();
        for (Track track : tracks) {
            dataIds.add(Long.parseLong(track.getDataId()));
        }

        ContentResolver resolver = context.getContentResolver();
        new ContentValues(1);
        // Reuses the single-argument createPlaylist, which also enforces the non-empty name.
        Uri playlist = createPlaylist(playlistName);
        if (playlist != null) {
            try {
                // Reads back the new row through its URI so the cached LocalPlaylist gets the id
                // MediaStore assigned.
                Cursor curs = resolver.query(playlist, PLAYLIST_PROJECTION, null, null, null);
                if (curs != null && curs.moveToFirst()) {
                    LocalPlaylist newPlaylist = new LocalPlaylist();
                    newPlaylist.loadFrom(curs, true);
                    curs.close();
                    // The playlist is added to the cache only if a scan has created it; otherwise
                    // the next scan picks it up.
                    if (this.playlists != null) {
                        this.playlists.add(newPlaylist);
                    }
                    // update tracks
                    insertPlaylistMembers(resolver, newPlaylist.getId(), dataIds, 1);
                    // Returns true once the playlist row is read back, whatever count
                    // insertPlaylistMembers reports; members start at play order 1.
                    return true;
                }
            } catch (SecurityException sEx) {
                Log.e("LocalSource", "createPlaylist() app has no access available.", sEx);
            }
        }
        // Reached when the insert returned no URI, the read-back found no row, or access was
        // denied.
        return false;
    }


}
