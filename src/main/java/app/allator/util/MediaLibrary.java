/*
 * Serves the device's audio library (tracks, artists, albums and playlists) from in-memory caches
 * built from MediaStore queries, so callers can list, look up, search and paginate without passing
 * a Context each time. One shared instance is created by getInstance, whose constructor runs
 * reload. reload builds the track cache first, counts tracks per artist and album from it, then
 * builds the artist and album caches with those counts, and finally the playlist cache. Searches
 * query the provider for matching ids, turn those ids into cached items, re-sort them against the
 * query and cut a page with MediaQueryHelper.paginate. refresh rebuilds everything only when the
 * cache key changes.
 */
package app.allator.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import app.allator.model.AlbumItem;
import app.allator.model.ArtistItem;
import app.allator.model.Page;
import app.allator.model.PlaylistItem;
import app.allator.model.TrackItem;
import app.allator.server.config.NetworkConfig;
import app.allator.server.exception.LibraryException;
import app.allator.server.exception.notfound.NotFoundException;
import app.allator.server.exception.notloaded.NotLoadedException;

import com.belberio.android.sdk.multisource.core.MediaIds;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class MediaLibrary
{
    /**
     * Album art base for items in the external volume; getAlbumUri and getTrackAlbumArtUri pick
     * between this and the internal base with isInLibrary, then append an id.
     */
    private final static Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    private final static Uri albumArtUriAlt = Uri.parse("content://media/internal/audio/albumart");
    /**
     * Projections that read only an id column are used by the search and lookup queries, which
     * need ids only and resolve full items from the caches; the wider projections are used to
     * build the caches themselves.
     */
    private final static String[] idProjection = {
            MediaStore.Audio.Media._ID
    };
    private final static String[] trackProjection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE_KEY
    };
    private final static String[] artistIdProjection = {
            MediaStore.Audio.Media.ARTIST_ID
    };
    private final static String[] artistProjection = {
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ARTIST_KEY
    };
    private final static String[] albumIdProjection = {
            MediaStore.Audio.Media.ALBUM_ID
    };
    private final static String[] albumProjection = {
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_KEY
    };
    private final static String[] playlistIdProjection = {
            MediaStore.Audio.Playlists._ID
    };
    private final static String[] playlistProjection = {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
            MediaStore.Audio.Playlists.DATA
    };
    private final static String[] playlistMemberProjection = {
            MediaStore.Audio.Playlists.Members.AUDIO_ID
    };
    /**
     * Shared instance; it is created on the first getInstance call and kept for the life of the
     * process.
     */
    private static MediaLibrary instance = null;
    private QueryCache<TrackItem> trackCache = null;
    private QueryCache<ArtistItem> artistCache = null;
    private QueryCache<AlbumItem> albumCache = null;
    private QueryCache<PlaylistItem> playlistCache = null;
    /**
     * Context saved by reload; the public methods that take no Context (searches,
     * getAlbumsByArtist, playlist and artist track lookups) run their provider queries with it.
     */
    private Context appContext = null;
    /**
     * Key the caches were last built with; refresh compares against it to decide whether to
     * rebuild, and each QueryCache.load receives it too.
     */
    private String cacheKey = null;

    private MediaLibrary(Context context)
    {
        // The initial cache key is the string returned by NetworkConfig.getServerUrl for these
        // arguments, so a later refresh with that same string does not rebuild.
        reload(context, NetworkConfig.getServerUrl(context, "http", 1616));
    }

    // Counts the cached tracks per artist id and per album id.
    private void countTrackIds(Hashtable<Long, Integer> artists, Hashtable<Long, Integer> albums)
    {
        // With no track cache the tables are left as they were passed in, which in reload means
        // empty.
        if (trackCache == null)
            return;
        List listTrack = trackCache.getAll();

        for (Object cachedTrack : listTrack)
        {
            TrackItem item = (TrackItem) cachedTrack;
            Long albumId = item.getAlbumId();
            Long artistId = item.getArtistId();

            if (albumId != null)
            {
                // A first sighting stores 1 and later ones add 1; for example, three cached tracks
                // with album id 7 leave albums mapping 7 to 3.
                albums.put(albumId, albums.containsKey(albumId) ? albums.get(albumId) + 1 : 1);
            }

            if (artistId != null)
            {
                artists.put(artistId, artists.containsKey(artistId) ? artists.get(artistId) + 1 : 1);
            }
        }
    }

    /**
     * Finds album ids among media rows whose artist id matches and resolves them through the album
     * cache; it returns an empty list when either the artist cache or the album cache is missing,
     * even if the other is loaded.
     */
    private <U> List<U> queryAlbumsByArtist(Context context, Long id)
    {
        if (artistCache == null)
            return new ArrayList<>();

        // The argument carries no wildcard, so LIKE here matches the whole artist id text, for
        // example "12" matches 12 but not 112.
        String where = MediaStore.Audio.Media.ARTIST_ID + " LIKE ? ";
        String[] args = {String.valueOf(id)};
        List<Long> result = MediaQueryHelper.queryIds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, albumIdProjection, where, args, MediaStore.Audio.Media.TITLE_KEY + " ASC");

        if (albumCache != null)
            return albumCache.getByIds(result);
        else
            return new ArrayList<>();
    }

    /**
     * Lazily creates the single instance; the Context passed on later calls is ignored, because
     * refresh is the only path that rebuilds with a new one.
     */
    public static MediaLibrary getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MediaLibrary(context);
        }

        return instance;
    }

    /**
     * Reads the members of one playlist straight from the provider on the external volume, letting
     * the track cache turn the AUDIO_ID rows into items; the internal URI is passed as null
     * because these members are queried on the external volume only.
     */
    private <U> List<U> queryPlaylistMembers(Context context, Long id)
    {
        if (trackCache == null)
            return new ArrayList<>();

        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        return trackCache.query(context, null, uri, playlistMemberProjection, null, null, null);
    }

    private <U> List<U> queryTracksByColumn(Context context, Long id, String column)
    {
        if (trackCache == null)
            return new ArrayList<>();

        // Keeps music rows longer than 10 seconds whose given column equals the id; the argument
        // 1000 * 10 is milliseconds, as duration is.
        String where = column + "=? AND is_music!=? AND duration>?";
        String[] args = {String.valueOf(id), "0", String.valueOf(1000 * 10)};
        return trackCache.query(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idProjection, where, args, MediaStore.Audio.Media.TRACK);
    }

    /**
     * The steps run in a fixed order: countTrackIds reads trackCache, so the track cache must be
     * built before the counts, and the artist and album caches must come after the counts because
     * they are loaded with them.
     */
    private void reload(Context context, String cacheKey)
    {
        this.appContext = context;
        this.cacheKey = cacheKey;
        // Fresh tables are made on each reload, so counts from an earlier build never carry over.
        Hashtable<Long, Integer> albumTrackCount = new Hashtable<>();
        Hashtable<Long, Integer> artistTrackCount = new Hashtable<>();
        albumTrackCount.clear();
        artistTrackCount.clear();
        buildTrackCache(context, cacheKey);
        countTrackIds(artistTrackCount, albumTrackCount);
        buildArtistCache(context, artistTrackCount, cacheKey);
        buildAlbumCache(context, albumTrackCount, cacheKey);
        buildPlaylistCache(context, cacheKey);
    }

    /**
     * Album items are loaded from both media volumes, sorted by album key, and given the per-album
     * track counts from countTrackIds.
     */
    private void buildAlbumCache(Context context, Hashtable<Long, Integer> trackCounts, String cacheKey)
    {
        albumCache = new QueryCache<>();
        albumCache.load(context, AlbumItem.class, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, albumProjection, null, null, MediaStore.Audio.Media.ALBUM_KEY + " ASC", trackCounts, cacheKey);
    }

    /**
     * Artist items are loaded from both media volumes, sorted by artist key, with the per-artist
     * counts.
     */
    private void buildArtistCache(Context context, Hashtable<Long, Integer> trackCounts, String cacheKey)
    {
        artistCache = new QueryCache<>();
        artistCache.load(context, ArtistItem.class, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artistProjection, null, null, MediaStore.Audio.Media.ARTIST_KEY + " ASC", trackCounts, cacheKey);
    }

    private void buildTrackCache(Context context, String cacheKey)
    {
        // The cache keeps rows flagged as music that last longer than 5000 ms; the track queries
        // elsewhere use 10000 ms instead, so a 7-second track is in the cache and in getTracks but
        // not in searchTracks or getTracksByArtist.
        String where = MediaStore.Audio.Media.IS_MUSIC + "!=? AND " + MediaStore.Audio.Media.DURATION + ">?";
        String[] args = {String.valueOf(0), String.valueOf(1000 * 5)};
        trackCache = new QueryCache<>();
        trackCache.load(context, TrackItem.class, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackProjection, where, args, MediaStore.Audio.Media.TITLE_KEY + " ASC", null, cacheKey);
    }

    private void buildPlaylistCache(Context context, String cacheKey)
    {
        playlistCache = new QueryCache<>();
        // Playlists are read from the external volume only, so null is passed for the internal
        // URI.
        playlistCache.load(context, PlaylistItem.class, null, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                playlistProjection, null, null, MediaStore.Audio.Playlists.NAME + " ASC", null, cacheKey);
    }

    public void refresh(Context context, String cacheKey)
    {
        // A rebuild happens on the first call with a key when none is stored, or when the key
        // differs; calling again with the same key keeps the current caches and the saved Context.
        if (this.cacheKey == null || !this.cacheKey.equals(cacheKey))
            reload(context, cacheKey);
    }

    /**
     * Gets matching albums from findAlbumsByName, re-sorts them by how each name compares with the
     * query, then pages the sorted list; the provider's title order is replaced by this sort.
     */
    public Page<AlbumItem> searchAlbums(final String query, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (albumCache == null)
            throw new NotLoadedException();
        List<AlbumItem> result = findAlbumsByName(appContext, query);
        Collections.sort(result, new Comparator<Album>()
        {
            @Override
            public int compare(Album a, Album b)
            {
                return MediaQueryHelper.compareNames(a.getAlbumName(), b.getAlbumName(), query);
            }
        });
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    /**
     * Matches any album name containing the text, since it is wrapped in % on both sides; the
     * provider query runs before the cache check, so NotLoadedException comes only after the query
     * has been made.
     */
    public <U> List<U> findAlbumsByName(Context context, String name) throws LibraryException
    {
        String where = MediaStore.Audio.Media.ALBUM + " LIKE ?";
        String[] args = {"%" + name + "%"};
        List<Long> result = MediaQueryHelper.queryIds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, albumIdProjection, where, args, MediaStore.Audio.Media.TITLE_KEY + " ASC");

        if (albumCache == null)
            throw new NotLoadedException();

        return albumCache.getByIds(result);
    }

    /**
     * Same flow as searchAlbums for artist names: match, re-sort against the query with
     * compareNames, paginate.
     */
    public Page<ArtistItem> searchArtists(final String query, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (artistCache == null)
            throw new NotLoadedException();
        List<ArtistItem> result = findArtistsByName(appContext, query);
        Collections.sort(result, new Comparator<Artist>()
        {
            @Override
            public int compare(Artist a, Artist b)
            {
                return MediaQueryHelper.compareNames(a.getArtistName(), b.getArtistName(), query);
            }
        });
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    /**
     * Queries artist ids whose artist name contains the text and resolves them through the artist
     * cache, throwing NotLoadedException after the query when that cache is missing.
     */
    public <U> List<U> findArtistsByName(Context context, String name) throws LibraryException
    {
        String where = MediaStore.Audio.Media.ARTIST + " LIKE ?";
        String[] args = {"%" + name + "%"};
        List<Long> result = MediaQueryHelper.queryIds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artistIdProjection, where, args, MediaStore.Audio.Media.TITLE_KEY + " ASC");

        if (artistCache == null)
            throw new NotLoadedException();

        return artistCache.getByIds(result);
    }

    /**
     * Same flow as searchAlbums for playlist names, using the playlist cache.
     */
    public Page<PlaylistItem> searchPlaylists(final String query, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (playlistCache == null)
            throw new NotLoadedException();
        List<PlaylistItem> result = findPlaylistsByName(appContext, query);
        Collections.sort(result, new Comparator<Playlist>()
        {
            @Override
            public int compare(Playlist a, Playlist b)
            {
                return MediaQueryHelper.compareNames(a.getPlaylistName(), b.getPlaylistName(), query);
            }
        });
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    public <U> List<U> findPlaylistsByName(Context context, String name) throws LibraryException
    {
        String where = MediaStore.Audio.Playlists.NAME + " LIKE ?";
        String[] args = {"%" + name + "%"};
        // Playlists are searched on the external volume only, matching how buildPlaylistCache
        // loads them.
        List<Long> result = MediaQueryHelper.queryIds(context, null,
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistIdProjection, where, args, MediaStore.Audio.Playlists.NAME + " ASC");

        if (playlistCache == null)
            throw new NotLoadedException();

        return playlistCache.getByIds(result);
    }

    /**
     * Sorts matched tracks with compareTracks, which receives whole tracks rather than only a
     * name, before paging.
     */
    public Page<TrackItem> searchTracks(final String query, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (trackCache == null)
            throw new NotLoadedException();
        List<TrackItem> result = findTracksByText(appContext, query);
        Collections.sort(result, new Comparator<Track>()
        {
            @Override
            public int compare(Track a, Track b)
            {
                return MediaQueryHelper.compareTracks(a, b, query);
            }
        });
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    /**
     * A row matches when the text appears in its title, artist or album, and it must also be
     * flagged as music and be longer than 10 seconds.
     */
    public <U> List<U> findTracksByText(Context context, String text) throws LibraryException
    {
        String where = "( " + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST + " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ? ) "
                + "AND " + MediaStore.Audio.Media.IS_MUSIC + "!=? AND " + MediaStore.Audio.Media.DURATION + ">?";
        // The text is used three times, once for each LIKE placeholder, in the same order as the
        // columns in the where clause.
        String[] args = {"%" + text + "%", "%" + text + "%", "%" + text + "%", "0", String.valueOf(1000 * 10)};
        List<Long> result = MediaQueryHelper.queryIds(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idProjection, where, args, MediaStore.Audio.Media.TITLE_KEY + " ASC");

        if (trackCache == null)
            throw new NotLoadedException();

        return trackCache.getByIds(result);
    }

    public Uri getAlbumUri(long id) throws LibraryException
    {
        if (albumCache == null)
            throw new NotLoadedException();
        AlbumItem item = albumCache.getById(id);

        if (item == null)
            throw new NotFoundException();
        else
            return ContentUris.withAppendedId(item.isInLibrary() ? albumArtUri : albumArtUriAlt, id);
    }

    public Page<AlbumItem> getAlbums(@Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (albumCache == null)
            throw new NotLoadedException();
        List<AlbumItem> cached = albumCache.getAll();
        return MediaQueryHelper.paginate(cached, offset, limit);
    }

    public Page<AlbumItem> getAlbumsByIds(List<Long> ids, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (albumCache == null)
            throw new NotLoadedException();
        List<AlbumItem> result = albumCache.getByIds(ids);
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    /**
     * The guard checks only the artist cache; queryAlbumsByArtist returns an empty list when the
     * album cache is missing.
     */
    public Page<AlbumItem> getAlbumsByArtist(long id, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (artistCache == null)
            throw new NotLoadedException();
        List<AlbumItem> result = queryAlbumsByArtist(appContext, id);
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    public Page<ArtistItem> getArtists(@Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (artistCache == null)
            throw new NotLoadedException();
        List<ArtistItem> cached = artistCache.getAll();
        return MediaQueryHelper.paginate(cached, offset, limit);
    }

    public Page<ArtistItem> getArtistsByIds(List<Long> ids, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (artistCache == null)
            throw new NotLoadedException();
        List<ArtistItem> result = artistCache.getByIds(ids);
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    // Returns the first album found for the given artist id.
    public Album getFirstAlbumByArtist(long artistId)
    {
        // Results come in the provider's title-key order, so the first album is the first under
        // that ordering, and null is returned when the artist has none.
        List<Album> results = queryAlbumsByArtist(appContext, artistId);

        if (results == null || results.isEmpty())
            return null;
        else
            return results.get(0);
    }

    public List<TrackItem> listPlaylistTracks(Long id)
    {
        // Member ids come from MediaIds rather than from a provider query here and are boxed into
        // a list for the cache lookup.
        long[] memberIds = MediaIds.playlistIds(appContext, id);
        List<Long> ids = new ArrayList<>(memberIds.length);
        for (long memberId : memberIds)
            ids.add(memberId);
        // No NotLoadedException is thrown on this path, unlike the get methods that check their
        // cache first.
        return trackCache.getByIds(ids);
    }

    public Page<PlaylistItem> getPlaylists(@Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (playlistCache == null)
            throw new NotLoadedException();
        List<PlaylistItem> cached = playlistCache.getAll();
        return MediaQueryHelper.paginate(cached, offset, limit);
    }

    public Page<PlaylistItem> getPlaylistsByIds(List<Long> ids, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (playlistCache == null)
            throw new NotLoadedException();
        List<PlaylistItem> result = playlistCache.getByIds(ids);
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    /**
     * The URI ends with the track's album id, not the track id, so tracks that share an album
     * share one art URI.
     */
    public Uri getTrackAlbumArtUri(long id) throws LibraryException
    {
        TrackItem item = this.trackCache.getById(id);
        if (item == null)
            throw new NotFoundException();

        return ContentUris.withAppendedId(item.isInLibrary() ? albumArtUri : albumArtUriAlt, item.getAlbumId());
    }

    /**
     * Returns the path stored for the track, which the cache loads from the DATA column.
     */
    public String getTrackPath(long id) throws LibraryException
    {
        TrackItem item = this.trackCache.getById(id);
        if (item == null)
            throw new NotFoundException();

        return item.getFileName();
    }

    /**
     * Pages every cached track in the title-key order the cache was built with.
     */
    public Page<TrackItem> getTracks(@Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (trackCache == null)
            throw new NotLoadedException();
        List<TrackItem> cached = trackCache.getAll();
        return MediaQueryHelper.paginate(cached, offset, limit);
    }

    /**
     * Items come from the cache, so ids that were never loaded into it, such as tracks under the
     * 5-second filter, have no cached item to return.
     */
    public Page<TrackItem> getTracksByIds(List<Long> ids, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        if (trackCache == null)
            throw new NotLoadedException();
        List<TrackItem> result = trackCache.getByIds(ids);
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    public Page<TrackItem> getPlaylistTracks(long id, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        // Resolves members through MediaIds and the track cache. getPlaylistEntries instead reads
        // members through a provider query.
        List<TrackItem> result = listPlaylistTracks(id);
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    public Page<TrackItem> getTracksByArtist(long id, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        // Queries the provider with the 10-second filter and sorts by track number rather than by
        // title.
        List<TrackItem> result = queryTracksByColumn(appContext, id, MediaStore.Audio.Media.ARTIST_ID);
        return MediaQueryHelper.paginate(result, offset, limit);
    }

    public Page<TrackItem> getPlaylistEntries(long id, @Nullable Integer offset, @Nullable Integer limit) throws LibraryException
    {
        // Reads members through a provider query on the external volume, so the result follows the
        // provider's rows and not MediaIds.
        List<TrackItem> result = queryPlaylistMembers(appContext, id);
        return MediaQueryHelper.paginate(result, offset, limit);
    }
}
