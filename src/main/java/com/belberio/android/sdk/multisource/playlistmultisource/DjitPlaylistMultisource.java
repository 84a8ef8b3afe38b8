/*
 * Serves playlists stored in SQLite through DjitPlaylistDatabase, each entry a DjitTrack made by
 * DjitTrackBuilder from a track of another source. Playlists are read and edited by their numeric
 * database id given as a string. Entries are kept ordered by a position column: appends continue
 * from the current count, and removals and moves renumber every entry from 0. Every method goes
 * through the database set by init. Album, artist and general track queries answer with empty OK
 * results.
 */
package com.belberio.android.sdk.multisource.playlistmultisource;

import android.content.Context;

import app.source.MusicSource;
import app.source.playlist.PlaylistEditor;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitPlaylist;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitTrack;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitTrackBuilder;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * The playlist multisource (source 10): playlists kept on the device that may hold tracks of every
 * source, streaming tracks included. Each track is kept as a {@link DjitTrack}. Only playlists and
 * their tracks are served; the other queries give empty results.
 */
public class DjitPlaylistMultisource extends MusicSource implements PlaylistEditor {

    private final DjitTrackBuilder djitTrackBuilder = new DjitTrackBuilder();

    /**
     * Null until init runs.
     */
    private DjitPlaylistDatabase database;

    public DjitPlaylistMultisource(int id) {
        super(id);
    }

    public DjitTrackBuilder getDjitTrackBuilder() {
        return djitTrackBuilder;
    }

    /**
     * Every query and edit dereferences the database field, so any of them called before init
     * throws a NullPointerException.
     */
    @Override
    public void init(Context context) {
        database = new DjitPlaylistDatabase(context.getApplicationContext());
    }

    @Override
    public void release() {
    }

    @Override
    public boolean recordAllowed() {
        return true;
    }

    /**
     * A track counts as present only if it is one of this source's own entries, not the original
     * track of another source.
     */
    @Override
    public boolean isTrackPresent(Track track) {
        return track instanceof DjitTrack;
    }

    /**
     * The tracks are kept by their own sources, never by this one.
     */
    @Override
    public boolean isTrackOnStorage(Track track) {
        return false;
    }

    // --- Playlists

    @Override
    public SourceResult<Playlist> getAllPlaylists(int offset) {
        // The offset is not used: every stored playlist is returned, each with its track count
        // filled in.
        return playlistResult(null, database.open().query(DjitPlaylist.class).list());
    }

    @Override
    public SourceResult<Playlist> getPlaylistForId(String playlistId) {
        // The result holds zero or one playlist. An id that is not a number makes Long.parseLong
        // throw.
        List<DjitPlaylist> playlists = new ArrayList<>();
        DjitPlaylist playlist = findPlaylist(playlistId);
        if (playlist != null) {
            playlists.add(playlist);
        }
        return playlistResult(playlistId, playlists);
    }

    @Override
    public SourceResult<Playlist> searchPlaylists(String playlistName, int offset) {
        // The name is wrapped in % wildcards, so any playlist whose name contains it matches.
        List<DjitPlaylist> playlists = database.open().query(DjitPlaylist.class)
                .withSelection("name LIKE ?", "%" + playlistName + "%").list();
        return playlistResult(playlistName, playlists);
    }

    @Override
    public SourceResult<Track> getTracksForPlaylist(String playlistId, int offset) {
        // Entries come back sorted by position, which is the playlist's order.
        List<Track> tracks = new ArrayList<Track>(queryTracks(database.open(), Long.parseLong(playlistId)));
        return result(playlistId, tracks);
    }

    @Override
    public SourceResult<Track> getTrackForId(String trackId) {
        List<Track> tracks = new ArrayList<>();
        // The id is that of the DjitTrack entry, not the id of the original track in its own
        // source.
        DjitTrack track = database.open().get(DjitTrack.class, Long.parseLong(trackId));
        if (track != null) {
            tracks.add(track);
        }
        return result(trackId, tracks);
    }

    // --- PlaylistEditor

    @Override
    public boolean createPlaylist(String name, List<Track> listTracks) {
        DatabaseCompartment db = database.open();
        // put returns the new row id, and the tracks are stored under it.
        long playlistId = db.put(new DjitPlaylist(name));
        return addTracks(db, playlistId, listTracks);
    }

    @Override
    public boolean addTracksToPlaylist(String playlistId, List<Track> tracks) {
        DatabaseCompartment db = database.open();
        // Tracks are added only to an existing playlist. Otherwise the call returns false and
        // stores nothing.
        if (findPlaylist(playlistId) == null) {
            return false;
        }
        return addTracks(db, Long.parseLong(playlistId), tracks);
    }

    @Override
    public boolean removeFromPlaylist(String playlistId, Track track, int trackPosition) {
        DatabaseCompartment db = database.open();
        // The entry is found by its position alone; the track argument is not used.
        List<DjitTrack> tracks = queryTracks(db, Long.parseLong(playlistId));
        if (trackPosition < 0 || trackPosition >= tracks.size()) {
            return false;
        }
        // Removing and renumbering keeps positions gapless. For example, with positions 0 to 3,
        // removing 1 leaves the others stored as 0, 1 and 2.
        db.delete(tracks.remove(trackPosition));
        savePositions(db, tracks);
        return true;
    }

    @Override
    public void movePlaylistMember(String playlistId, int fromPosition, int toPosition) {
        DatabaseCompartment db = database.open();
        List<DjitTrack> tracks = queryTracks(db, Long.parseLong(playlistId));
        // Both positions must fall within the playlist; otherwise nothing changes.
        if (fromPosition < 0 || fromPosition >= tracks.size() || toPosition < 0 || toPosition >= tracks.size()) {
            return;
        }
        // Remove and insert shift the entries in between. With A, B, C, D, moving 0 to 2 gives B,
        // C, A, D, and all four positions are saved again.
        tracks.add(toPosition, tracks.remove(fromPosition));
        savePositions(db, tracks);
    }

    @Override
    public boolean deletePlaylist(String playlistId) {
        DatabaseCompartment db = database.open();
        // The entries are deleted before the playlist row. The result is only whether the playlist
        // row was deleted.
        db.delete(DjitTrack.class, "playlistId = ?", playlistId);
        return db.delete(DjitPlaylist.class, Long.parseLong(playlistId));
    }

    @Override
    public boolean editPlaylistName(String playlistId, String name) {
        DjitPlaylist playlist = findPlaylist(playlistId);
        if (playlist == null) {
            return false;
        }
        // The playlist read back is changed and put again; because it carries its id, the existing
        // row is updated.
        playlist.name = name;
        database.open().put(playlist);
        return true;
    }

    // --- Queries this source does not serve

    @Override
    public SourceResult<Album> searchAlbums(String albumName, int offset) {
        // These queries are not served. Each returns an OK result with an empty list and a total
        // of 0.
        return result(albumName, new ArrayList<Album>());
    }

    @Override
    public SourceResult<Album> getAllAlbums(int offset) {
        return result(null, new ArrayList<Album>());
    }

    @Override
    public SourceResult<Album> getAlbumForId(String albumId) {
        return result(albumId, new ArrayList<Album>());
    }

    @Override
    public SourceResult<Album> getAlbumForArtist(String artistId, int offset) {
        return result(artistId, new ArrayList<Album>());
    }

    @Override
    public SourceResult<Album> getAlbumsFromTrack(String trackId, int offset) {
        return result(trackId, new ArrayList<Album>());
    }

    @Override
    public SourceResult<Artist> searchArtists(String artistName, int offset) {
        return result(artistName, new ArrayList<Artist>());
    }

    @Override
    public SourceResult<Artist> getAllArtists(int offset) {
        return result(null, new ArrayList<Artist>());
    }

    @Override
    public SourceResult<Artist> getArtistForId(String artistId) {
        return result(artistId, new ArrayList<Artist>());
    }

    @Override
    public SourceResult<Track> searchTracks(String tracksName, int offset) {
        return result(tracksName, new ArrayList<Track>());
    }

    @Override
    public SourceResult<Track> getAllTracks(int offset) {
        return result(null, new ArrayList<Track>());
    }

    @Override
    public SourceResult<Track> getTracksForAlbum(String albumId, int offset) {
        return result(albumId, new ArrayList<Track>());
    }

    @Override
    public SourceResult<Track> getTracksForArtist(String artistId, int offset) {
        return result(artistId, new ArrayList<Track>());
    }

    // --- Helpers

    private DjitPlaylist findPlaylist(String playlistId) {
        return database.open().get(DjitPlaylist.class, Long.parseLong(playlistId));
    }

    /**
     * Entries are matched on the playlistId column and ordered by position.
     */
    private static List<DjitTrack> queryTracks(DatabaseCompartment db, long playlistId) {
        return db.query(DjitTrack.class).withSelection("playlistId = ?", String.valueOf(playlistId))
                .orderBy("position").list();
    }

    private boolean addTracks(DatabaseCompartment db, long playlistId, List<Track> tracks) {
        // New entries start at the current count. With 3 entries at 0 to 2, the added tracks get
        // 3, 4 and so on. This relies on positions staying gapless.
        int position = queryTracks(db, playlistId).size();
        for (Track track : tracks) {
            // A track already taken from a playlist of this source is kept as its original.
            Track original = track instanceof DjitTrack ? djitTrackBuilder.fromDjitTrack((DjitTrack) track) : track;
            if (original != null) {
                db.put(djitTrackBuilder.toDjitTrack(original, playlistId, position++));
            }
        }
        // true is returned even when tracks were skipped.
        return true;
    }

    /**
     * Gives each entry its list index as position, then stores them all in one put.
     */
    private static void savePositions(DatabaseCompartment db, List<DjitTrack> tracks) {
        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).position = i;
        }
        db.put(tracks);
    }

    private SourceResult<Playlist> playlistResult(String requestId, List<DjitPlaylist> playlists) {
        DatabaseCompartment db = database.open();
        List<Playlist> result = new ArrayList<>();
        for (DjitPlaylist playlist : playlists) {
            // The track count is transient and not stored, so it is counted again for each
            // playlist on each request.
            playlist.setPlaylistNbTrack(queryTracks(db, playlist._id).size());
            result.add(playlist);
        }
        return result(requestId, result);
    }

    /**
     * The request id is set only when one is given. The total is always the size of the list
     * given.
     */
    private static <T> SourceResult<T> result(String requestId, List<T> list) {
        SourceResult<T> result = new SourceResult<>();
        result.setResultCode(SourceResult.CODE_OK);
        if (requestId != null) {
            result.setRequestId(requestId);
        }
        result.setResultList(list);
        result.setTotal(list.size());
        return result;
    }
}
