/*
 * Serves music data for one source id by answering each query from a cached SourceResult. When
 * that result still needs data, it starts an asynchronous API request whose callback appends the
 * next page. Keyed queries keep their results in LruCaches of ten entries, and unkeyed queries
 * share one result field each. Each implemented fetch method runs obtainResult or ensureResult,
 * then countResults to decide whether to request, and returns a copy made by copyResult, so
 * callers get a snapshot while the cached result keeps growing. Callbacks merge through
 * addCollectionPage or addSingleResult under the result's lock and then send their own copy to the
 * listeners. Any session open, change or error calls release, which empties every cache and result
 * field.
 */
package com.belberio.android.sdk.multisource.deezer;

import android.content.Context;

import androidx.collection.LruCache;

import app.source.MusicSource;
import app.source.MusicSource.SourceResult;
import app.source.download.ActivityHandler;
import app.source.download.FileDownloadListener;
import app.source.download.OfflineSource;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.User;
import com.belberio.android.sdk.multisource.deezer.client.DeezerClient;
import com.belberio.android.sdk.multisource.deezer.model.DeezerItem;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCharts;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCollection;
import com.belberio.android.sdk.multisource.deezer.rest.downloader.DownloadedFileLruCache;
import com.belberio.android.sdk.multisource.deezer.rest.downloader.FileDownloadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * As a DeezerSession.SessionListener registered in the constructor, it receives every session
 * event, and each of them clears all cached data through release.
 */
public class DeezerProvider extends OfflineSource implements DeezerSession.SessionListener {
    private Context appContext;

    /**
     * Returns the cached result for key. If there is none, it creates one with code 1, sets both
     * its id and request id to key, and stores it. Code 1 makes countResults and the caller
     * request the first page. Each cache holds ten entries, so an eleventh distinct key evicts the
     * least recently used result, and asking for that key again starts over from a new result.
     */
    static private <T extends Data> MusicSource.SourceResult<T> obtainResult(LruCache<String, MusicSource.SourceResult<T>> lruCache, String key) {
        MusicSource.SourceResult<T> result = lruCache.get(key);
        if (result == null) {
            result = new MusicSource.SourceResult<>();
            result.setResultCode(1);
            result.setId(key);
            result.setRequestId(key);
            lruCache.put(key, result);
        }
        return result;
    }

    /**
     * Creates a fresh result with code 1 when the field is null, as it is before the first call
     * and after release. Unlike obtainResult it sets no id. Callers assign the return value back
     * to their field, so later calls reuse the same object.
     */
    static private <T extends Data> SourceResult<T> ensureResult(SourceResult<T> result) {
        if (result == null) {
            result = new MusicSource.SourceResult<>();
            result.setResultCode(1);
        }
        return result;
    }

    /**
     * Iterates over a snapshot copy of the map, so removing entries cannot disturb the iteration.
     * A callback still in flight keeps its removed result and goes on updating that object, which
     * no cache holds any more.
     */
    static private <U> void clearCache(LruCache<String, U> lruCache) {
        Set<String> set = lruCache.snapshot().keySet();
        for (String key : set) {
            lruCache.remove(key);
        }
    }

    /**
     * Builds the snapshot returned to callers and listeners while holding the source's lock, so a
     * concurrent merge cannot change the list halfway. The new ArrayList is wrapped as
     * unmodifiable, so later merges into the cached result do not show in a copy already handed
     * out. The copy's request id is taken from the source's id, not from its request id.
     */
    static <T extends Data> SourceResult<T> copyResult(final SourceResult<T> inResult, int sourceId) {
        final SourceResult<T> outResult = new SourceResult<>();
        synchronized (inResult) {
            // shallow copy
            outResult.setId(inResult.getId());
            List<T> list = new ArrayList<>();
            list.addAll(inResult.getResultList());
            // The elements are the same objects as in the cached list, so stamping the source id
            // here also stamps them in the cache.
            for (T elem : list) {
                elem.setSourceId(sourceId);
            }
            List<T> replacementList = java.util.Collections.unmodifiableList(list);
            outResult.setResultList(replacementList);
            outResult.setTotal(inResult.getTotal());
            outResult.setResultCode(inResult.getResultCode());
            outResult.setRequestId(inResult.getId());
        }
        return outResult;
    }

    /**
     * Search caches keyed by the query text; the constructor sizes each to ten results.
     */
    private LruCache<String, MusicSource.SourceResult<Track>> searchTracksCache;
    private LruCache<String, MusicSource.SourceResult<Artist>> searchArtistsCache;
    private LruCache<String, MusicSource.SourceResult<Album>> searchAlbumsCache;
    private LruCache<String, MusicSource.SourceResult<Playlist>> searchPlaylistsCache;

    // Get By ID
    private LruCache<String, MusicSource.SourceResult<Track>> trackByIdCache;
    private LruCache<String, MusicSource.SourceResult<Artist>> artistByIdCache;
    private LruCache<String, MusicSource.SourceResult<Album>> albumByIdCache;
    private LruCache<String, MusicSource.SourceResult<Playlist>> playlistByIdCache;
    private LruCache<String, MusicSource.SourceResult<User>> userCache;

    private LruCache<String, MusicSource.SourceResult<Radio>> radioCache;
    private LruCache<String, MusicSource.SourceResult<Genre>> genreCache;

    /**
     * Caches keyed by the id of a parent item. For example, albumTracksCache is read by
     * getTracksForAlbum, artistTracksCache by getTracksForArtist and radioTracksCache by
     * fetchTracksOfRadio.
     */
    private LruCache<String, MusicSource.SourceResult<Track>> artistTracksCache;
    private LruCache<String, MusicSource.SourceResult<Track>> albumTracksCache;
    private LruCache<String, MusicSource.SourceResult<Track>> playlistTracksCache;
    private LruCache<String, MusicSource.SourceResult<Track>> genreTracksCache;
    private LruCache<String, MusicSource.SourceResult<Album>> albumsByGenreCache;
    private LruCache<String, MusicSource.SourceResult<Album>> artistAlbumsCache;
    private LruCache<String, MusicSource.SourceResult<Track>> radioTracksCache;
    private LruCache<String, MusicSource.SourceResult<Album>> albumsOfArtistCache;
    private LruCache<String, MusicSource.SourceResult<Artist>> albumArtistsCache;
    private LruCache<String, MusicSource.SourceResult<Playlist>> userPlaylistsCache;

    /**
     * Keyed by the query passed to fetchRadiosOfQuery.
     */
    private LruCache<String, MusicSource.SourceResult<Radio>> radioSearchCache;

    /**
     * File caches of four entries each. They are passed to clearCache, so they are LruCaches keyed
     * by String. trackFileCache is read by downloadTrack and isTrackOnStorage and handed to
     * FileDownloadCallback.
     */
    private DownloadedFileLruCache trackFileCache;
    private DownloadedFileLruCache previewFileCache;

    /**
     * Built from the log level in the constructor. getDeezerApi serves data requests and
     * getDownloaderApi serves file downloads.
     */
    private DeezerClient apiClient;

    /**
     * Results not keyed by any argument. There is one of each, shared by every call whatever
     * offset is passed. Only release resets them.
     */
    private SourceResult<User> userResult;
    private SourceResult<Album> albumResult;
    private SourceResult<Artist> artistResult;
    /**
     * trackResult belongs to getOfflineTrackList, trackListResult to fetchTracksPage,
     * trackPageResult to fetchTrackSelection and trackChartResult to fetchTrackChart.
     */
    private SourceResult<Track> trackResult;
    private SourceResult<Playlist> playlistResult;
    /**
     * radioResult belongs to fetchRadiosPage and radioPageResult to fetchRadiosByGenre.
     */
    private SourceResult<Radio> radioResult;
    private SourceResult<Genre> genreResult;
    private SourceResult<Track> trackListResult;
    private SourceResult<Track> trackPageResult;
    private SourceResult<Track> trackChartResult;
    private SourceResult<Album> albumPageResult;
    private SourceResult<Playlist> playlistPageResult;
    private SourceResult<Radio> radioPageResult;

    /**
     * Supplies the access token and user id for downloads and also serves as the ActivityHandler.
     */
    private DeezerSession session;

    /**
     * Merges a page received from the network call into the cached result and updates its result code.
     *
     * @param offset the number of elements that were loaded when the page was requested
     * @param previousResult the cached result
     * @param deezerCollection the page returned by the network call
     */
    static private <T extends Data> void addCollectionPage(int offset, SourceResult<T> previousResult, DeezerCollection<? extends T> deezerCollection) {
        // Takes the same lock as copyResult and countResults, so readers never see a half-merged
        // page.
        synchronized (previousResult) {
            int previousTotal = previousResult.getTotal();
            int previousLoaded = previousResult.getResultList().size();
            int newTotal = deezerCollection.getTotal();
            // The total reported by the page replaces the stored one; when another page follows,
            // it is overwritten below.
            if (previousTotal != newTotal) {
                previousResult.setTotal(newTotal);
            }
            // A page is appended only if it starts exactly at the current end of the list. Two
            // calls made before the first response arrives both ask for the same offset. The first
            // response grows the list, so the second sees previousLoaded != offset and is dropped
            // with code 42 instead of being appended twice.
            if (previousLoaded == offset) {
                List<? extends T> collection = deezerCollection.getData();
                // concatLists builds a new list, so lists already copied out earlier are not
                // affected.
                previousResult.setResultList(concatLists(previousResult.getResultList(), collection));
                // Example: 25 are loaded, offset is 25 and 25 more are returned. With no next link
                // the list holds 50 items with code 2. With a next link the total becomes 51 and
                // the code 0, so the next countResults sees 51 != 50 and requests offset 50.
                if (deezerCollection.getNext() == null) {
                    previousResult.setResultCode(2);
                } else {
                    // a next page exists: the total is set one past the loaded size to force loading it
                    previousResult.setTotal(previousResult.getResultList().size()+1);
                    previousResult.setResultCode(0);
                }
            }  else {
                previousResult.setResultCode(42);
            }
        }
    }

    /**
     * Retrofit callback for paged lists. It merges a page into the cached result it was built with
     * and then always calls onComplete, whose subclass version copies the result and notifies
     * listeners. Because it is an inner class, subclasses are constructed with
     * deezerProvider.super(...).
     */
    abstract class ListCallback<T extends Data, U extends T> implements Callback<DeezerCollection<U>> {
        protected SourceResult<T> result;
        /**
         * The list size when the request was made; addCollectionPage appends only if the list
         * still has this size.
         */
        protected int offset;

        public ListCallback(MusicSource.SourceResult<T> result, int offset) {
            this.result = result;
            this.offset = offset;
        }

        @Override
        public void success(DeezerCollection<U> collection, Response response) {
            // A response that parses but carries an error gets code 42 and merges nothing. The
            // next countResults turns code 42 back into 1, so the following call retries.
            if (collection.getError() != null) {
                result.setResultCode(42);
            } else {
                addCollectionPage(offset, result, collection);
            }
            // Called on every path, so listeners hear of errors as well as of new pages.
            onComplete();
        }

        @Override
        public void failure(RetrofitError error) {
            result.setResultCode(42);
            onComplete();
        }

        abstract public void onComplete();

    }

    /**
     * Works like ListCallback, but the response is a charts object that holds several collections.
     * The subclass chooses the one to merge through storeCharts.
     */
    abstract class ChartsCallback<T extends Data, U extends T> implements Callback<DeezerCharts> {
        protected SourceResult<T> result;
        /**
         * Set by storeCharts and read right after it by addCollectionPage in success.
         */
        protected DeezerCollection<U> pendingCollection;
        protected int offset;

        public ChartsCallback(MusicSource.SourceResult<T> result, int offset) {
            this.result = result;
            this.offset = offset;
        }

        @Override
        public void success(DeezerCharts charts, Response response) {
            if (charts.getError() != null) {
                result.setResultCode(42);
            } else {
                // storeCharts must run first, because pendingCollection is null until it does.
                storeCharts(charts);
                addCollectionPage(offset, result, pendingCollection);
            }
            onComplete();
        }

        @Override
        public void failure(RetrofitError error) {
            result.setResultCode(42);
            onComplete();
        }

        public abstract void storeCharts(DeezerCharts charts);

        public abstract void onComplete();

    }

    /**
     * Stores one fetched item as a one-element result, and total is set to 1 in every case. If the
     * list size still equals offset, the list is replaced by data alone with code 2; otherwise the
     * code is 42. Example: a fresh result of size 0 requested with offset 0 stores the item, and
     * the next countResults sees total 1 equal to size 1 with code 2, so it makes no request.
     */
    static private <T extends Data, U extends T> void addSingleResult(int offset, SourceResult<T> result, U data) {
        synchronized (result) {
            result.getTotal();
            int size = result.getResultList().size();
            result.setTotal(1);
            if (size == offset) {
                List<T> list = new ArrayList<>();
                list.add(data);
                result.setResultList(list);
                result.setResultCode(2);
            } else {
                result.setResultCode(42);
            }
        }
    }

    /**
     * Retrofit callback for requests that return one item rather than a page. It merges the item
     * with addSingleResult and then always calls onComplete.
     */
    abstract class ItemCallback<T extends Data, U extends T> implements Callback<U> {
        protected SourceResult<T> result;
        protected int offset;

        public ItemCallback(MusicSource.SourceResult<T> result, int offset) {
            this.result = result;
            this.offset = offset;
        }

        @Override
        public void success(U item, Response response) {
            // U is bounded only by the data type, so the cast to DeezerItem is what gives access
            // to getError.
            if (((DeezerItem) item).getError() != null) {
                result.setResultCode(42);
            } else {
                addSingleResult(offset, result, item);
            }
            onComplete();
        }

        @Override
        public void failure(RetrofitError error) {
            result.setResultCode(42);
            onComplete();
        }

        abstract public void onComplete();

    }

    /**
     * Returns a new list of previous followed by incoming; neither input list is changed.
     */
    static private <T> List<T> concatLists(List<T> previous, List<? extends T> incoming) {
        List<T> result = new ArrayList<T>();
        result.addAll(previous);
        result.addAll(incoming);
        return result;
    }

    /**
     * Registers with the session before it builds the API client and caches, so session events
     * from then on call release. Each result cache holds ten entries and each file cache holds
     * four.
     */
    public DeezerProvider(final int sourceId, DeezerSession session, RestAdapter.LogLevel logLevel) {
        super(sourceId);
        this.session = session;
        session.addSessionListener(this);
        apiClient = new DeezerClient(logLevel);

        searchTracksCache = new LruCache<>(10);
        searchArtistsCache = new LruCache<>(10);
        searchAlbumsCache = new LruCache<>(10);
        searchPlaylistsCache = new LruCache<>(10);

        trackByIdCache = new LruCache<>(10);
        artistByIdCache = new LruCache<>(10);
        albumByIdCache = new LruCache<>(10);
        playlistByIdCache = new LruCache<>(10);
        userCache = new LruCache<>(10);
        radioCache = new LruCache<>(10);
        genreCache = new LruCache<>(10);

        artistTracksCache = new LruCache<>(10);
        albumTracksCache = new LruCache<>(10);
        playlistTracksCache = new LruCache<>(10);
        genreTracksCache = new LruCache<>(10);
        albumsByGenreCache = new LruCache<>(10);
        artistAlbumsCache = new LruCache<>(10);
        radioTracksCache = new LruCache<>(10);
        albumsOfArtistCache = new LruCache<>(10);
        albumArtistsCache = new LruCache<>(10);
        userPlaylistsCache = new LruCache<>(10);

        radioSearchCache = new LruCache<>(10);
        trackFileCache = new DownloadedFileLruCache(4);
        previewFileCache = new DownloadedFileLruCache(4);
    }

    /**
     * Opening, changing or failing the session all discard every cached result, so results built
     * under an earlier session are not returned again.
     */
    @Override
    public void onSessionOpened() {
        release();
    }

    @Override
    public void onSessionChanged() {
        release();
    }

    @Override
    public void onSessionError() {
        release();
    }

    @Override
    public void init(Context context) {
        appContext = context;
    }

    @Override
    public boolean recordAllowed() {
        return false;
    }

    @Override
    public ActivityHandler getActivityHandler() {
        return session;
    }

    public DeezerSession getSession() {
        return session;
    }

    /**
     * Empties every result cache and both file caches, and nulls each unkeyed result so that the
     * next call builds a fresh one through ensureResult. Callbacks still in flight keep their old
     * result objects and notify listeners from them, but no fetch method returns those objects
     * again.
     */
    @Override
    public void release() {
        clearCache(searchTracksCache);
        clearCache(searchArtistsCache);
        clearCache(searchAlbumsCache);
        clearCache(searchPlaylistsCache);
        clearCache(trackByIdCache);
        clearCache(artistByIdCache);
        clearCache(albumByIdCache);
        clearCache(playlistByIdCache);
        clearCache(userCache);
        clearCache(radioCache);
        clearCache(genreCache);
        clearCache(artistTracksCache);
        clearCache(albumTracksCache);
        clearCache(playlistTracksCache);
        clearCache(genreTracksCache);
        clearCache(albumsByGenreCache);
        clearCache(artistAlbumsCache);
        clearCache(radioTracksCache);
        clearCache(albumsOfArtistCache);
        clearCache(albumArtistsCache);
        clearCache(userPlaylistsCache);
        clearCache(radioSearchCache);
        clearCache(trackFileCache);
        clearCache(previewFileCache);

        genreResult = null;
        userResult = null;

        trackResult = null;
        artistResult = null;
        albumResult = null;
        playlistResult = null;
        radioResult = null;
        trackPageResult = null;
        trackChartResult = null;
        albumPageResult = null;
        playlistPageResult = null;
        radioPageResult = null;
        trackListResult = null;
    }

    /**
     * A track counts as stored only while its data id is in trackFileCache, and release empties
     * that cache.
     */
    @Override
    public boolean isTrackOnStorage(Track track) {
        return trackFileCache.get(track.getDataId()) != null;
    }

    @Override
    public boolean isTrackPresent(Track track) {
        return true;
    }

    @Override
    public File downloadTrack(Track track, FileDownloadListener fileDownloadListener) {
        final File trackFile = trackFileCache.get(track.getDataId());
        if (trackFile == null) {
            // it's not in the cache, we need to download it.
            final String deezerID = track.getDataId();
            apiClient.getDownloaderApi().downloadTrack(session.getAccessToken(), session.getUserId(), deezerID, new FileDownloadCallback(
                    deezerID, fileDownloadListener, trackFileCache));
        }
        return trackFile;
    }

    /**
     * Protocol shared by the fetch methods below: take the cached result for the key, and let
     * countResults set code 1 when more data is needed. If it does, request the page starting at
     * page, which is the current list size; otherwise set code 2. The caller gets a copy of the
     * list as it is now, and the new page reaches listeners only through the callback.
     */
    @Override
    public SourceResult<Track> searchTracks(String query, final int offset) {
        final SourceResult<Track> result = obtainResult(searchTracksCache, query);
        int page = countResults(result);
        // The request is asynchronous, so this call returns the list as it stood before the
        // request, and the first search returns whatever the new result held.
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().searchTracks(query, page, null, new TrackSearchCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    /**
     * Returns the current list size, which is the next page offset, and sets code 1 unless the
     * list is complete. Afterwards the code is 2 only if it was already 2 and the total equals the
     * size. Every other case, including 0 after a page with a next link and 42 after a failure,
     * becomes 1. Example: 50 loaded, total 51 and code 0 give code 1 and a request at 50; 50
     * loaded, total 50 and code 2 stay at code 2.
     */
    static private <T> int countResults(SourceResult<T> result) {
        synchronized (result) {
            int page = result.getResultList().size();
            if (result.getTotal() != page) {
                result.setResultCode(1);
            }
            if (result.getResultCode() != 2) {
                result.setResultCode(1);
            }
            return page;
        }
    }

    @Override
    public SourceResult<Track> getOfflineTracksFor(String query, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Artist> searchArtists(String query, final int offset) {
        final SourceResult<Artist> result = obtainResult(searchArtistsCache, query);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().searchArtists(query, page, null, new ArtistSearchCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Album> searchAlbums(String query, final int offset) {
        final SourceResult<Album> result = obtainResult(searchAlbumsCache, query);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().searchAlbums(query, page, null, new AlbumSearchCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Playlist> searchPlaylists(String query, final int offset) {
        final SourceResult<Playlist> result = obtainResult(searchPlaylistsCache, query);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().searchPlaylists(query, page, null, new PlaylistSearchCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Playlist> searchOfflinePlaylists(String query, int offset) {
        throw new UnsupportedOperationException();
    }

    /**
     * By-id lookups follow the same protocol but go through ItemCallback, so the stored list holds
     * the one item. page is the current list size, which addSingleResult compares with the size
     * when the item arrives.
     */
    @Override
    public SourceResult<Track> getTrackForId(String id) {
        final SourceResult<Track> result = obtainResult(trackByIdCache, id);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getTrack(id, new TrackItemCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Artist> getArtistForId(String id) {
        final SourceResult<Artist> result = obtainResult(artistByIdCache, id);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getArtist(id, new ArtistItemCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Album> getAlbumForId(String id) {
        final SourceResult<Album> result = obtainResult(albumByIdCache, id);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getAlbum(id, new AlbumItemCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Playlist> getPlaylistForId(String id) {
        final SourceResult<Playlist> result = obtainResult(playlistByIdCache, id);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getPlaylist(id, new PlaylistItemCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    /**
     * If starting the request throws NumberFormatException, the result gets code 42 and a copy is
     * returned. No callback runs, so listeners are not told, and the next call retries because
     * countResults turns 42 into 1.
     */
    @Override
    public SourceResult<Album> getAlbumForArtist(String artistId, int offset) {
        final SourceResult<Album> result = obtainResult(artistAlbumsCache, artistId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            try {
                apiClient.getDeezerApi().getArtistAlbums(artistId, page, null, new AlbumsCallback(this, result, page));
            } catch (NumberFormatException e) {
                result.setResultCode(42);
                return copyResult(result, getId());
            }
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    /**
     * getAllAlbums, getAllArtists, getAllPlaylists and getAllTracks throw
     * UnsupportedOperationException, as do getOfflineTracksFor, searchOfflinePlaylists,
     * getAlbumsFromTrack and getDownloadedTracks.
     */
    @Override
    public SourceResult<Album> getAllAlbums(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Artist> getAllArtists(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Playlist> getAllPlaylists(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getAllTracks(int offset) {
        throw new UnsupportedOperationException();
    }

    /**
     * Cached per query in radioSearchCache and requested through getGenreRadios with that query;
     * RadioListCallback reports the pages.
     */
    public SourceResult<Radio> fetchRadiosOfQuery(String query, int offset) {
        final SourceResult<Radio> result = obtainResult(radioSearchCache, query);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getGenreRadios(query, page, null, new RadioListCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Album> getAlbumsFromTrack(String trackId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getDownloadedTracks(int offset) {
        throw new UnsupportedOperationException();
    }

    /**
     * Pages tracks per album id through getAlbumTracks. NumberFormatException is handled as in
     * getAlbumForArtist.
     */
    @Override
    public SourceResult<Track> getTracksForAlbum(String albumId, final int offset) {
        final SourceResult<Track> result = obtainResult(albumTracksCache, albumId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            try {
                apiClient.getDeezerApi().getAlbumTracks(albumId, page, null, new TrackListCallback(this, result, page));
            } catch (NumberFormatException e) {
                result.setResultCode(42);
                return copyResult(result, getId());
            }
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Track> getTracksForArtist(String artistId, final int offset) {
        final SourceResult<Track> result = obtainResult(artistTracksCache, artistId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            try {
                apiClient.getDeezerApi().getArtistTopTracks(artistId, page, null, new ArtistTracksCallback(this, result, page));
            } catch (NumberFormatException e) {
                result.setResultCode(42);
                return copyResult(result, getId());
            }
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public SourceResult<Track> getTracksForPlaylist(final String playlistId, final int offset) {
        final SourceResult<Track> result = obtainResult(playlistTracksCache, playlistId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            try {
                apiClient.getDeezerApi().getPlaylistTracks(playlistId, page, null, new PlaylistTracksCallback(this, result, page));
            } catch (NumberFormatException e) {
                result.setResultCode(42);
                return copyResult(result, getId());
            }
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    /**
     * Uses the single albumResult whatever offset is passed. offset goes only to the API call.
     */
    @Override
    public SourceResult<Album> getOfflineAlbums(final int offset) {
        albumResult = ensureResult(albumResult);
        int page = countResults(albumResult);
        if (albumResult.getResultCode() == 1) {
            // The API call is given offset, not page, and page reaches only the callback's merge check.
            apiClient.getDeezerApi().getUserAlbums(offset, null, new AlbumListCallback(this, albumResult, page));
        } else {
            albumResult.setResultCode(2);
        }
        return copyResult(albumResult, getId());
    }

    /**
     * Requests getEditorialCharts with artistId and merges only the albums collection of the
     * response, through AlbumChartsCallback.storeCharts. Results are cached per artist in
     * albumsOfArtistCache.
     */
    public SourceResult<Album> fetchAlbumsOfArtist(String artistId, int offset) {
        final SourceResult<Album> result = obtainResult(albumsOfArtistCache, artistId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getEditorialCharts(artistId, page, null, new AlbumChartsCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    /**
     * Same charts request with albumId, but ArtistChartsCallback merges the artists collection,
     * cached per album in albumArtistsCache.
     */
    public SourceResult<Artist> fetchArtistsOfAlbum(String albumId, final int offset) {
        final SourceResult<Artist> result = obtainResult(albumArtistsCache, albumId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getEditorialCharts(albumId, page, null, new ArtistChartsCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    /**
     * Same handling as getOfflineAlbums, applied to the single playlistResult through
     * getUserPlaylists.
     */
    @Override
    public SourceResult<Playlist> getOfflinePlaylists(final int offset) {
        playlistResult = ensureResult(playlistResult);
        int page = countResults(playlistResult);
        if (playlistResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getUserPlaylists(offset, null, new PlaylistListCallback(this, playlistResult, page));
        } else {
            playlistResult.setResultCode(2);
        }
        return copyResult(playlistResult, getId());
    }

    /**
     * Pages recommended playlists into the single playlistPageResult, which nothing keys, so every
     * caller shares one growing list.
     */
    public SourceResult<Playlist> fetchPlaylistsPage(final int offset) {
        playlistPageResult = ensureResult(playlistPageResult);
        int page = countResults(playlistPageResult);
        if (playlistPageResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getRecommendedPlaylists(offset, null, new PlaylistPageCallback(this, playlistPageResult, page));
        } else {
            playlistPageResult.setResultCode(2);
        }
        return copyResult(playlistPageResult, getId());
    }

    /**
     * Charts request with userId whose playlists collection is merged by PlaylistChartsCallback
     * and cached per user in userPlaylistsCache.
     */
    public SourceResult<Playlist> fetchPlaylistsOfUser(String userId, int offset) {
        final SourceResult<Playlist> result = obtainResult(userPlaylistsCache, userId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getEditorialCharts(userId, page, null, new PlaylistChartsCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    /**
     * Pages the user's tracks from getUserTracks into trackResult; ChartTracksCallback reports
     * them.
     */
    @Override
    public SourceResult<Track> getOfflineTrackList(final int offset) {
        trackResult = ensureResult(trackResult);
        int page = countResults(trackResult);
        if (trackResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getUserTracks(offset, null, new ChartTracksCallback(this, trackResult, page));
        } else {
            trackResult.setResultCode(2);
        }
        return copyResult(trackResult, getId());
    }

    /**
     * Pages the user's artists from getUserArtists into artistResult; ArtistsCallback reports
     * them.
     */
    @Override
    public SourceResult<Artist> getOfflineArtists(final int offset) {
        artistResult = ensureResult(artistResult);
        int page = countResults(artistResult);
        if (artistResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getUserArtists(offset, null, new ArtistsCallback(this, artistResult, page));
        } else {
            artistResult.setResultCode(2);
        }
        return copyResult(artistResult, getId());
    }

    /**
     * Pages flow tracks from getFlowTracks into trackListResult; FavoriteTracksCallback reports
     * them.
     */
    public SourceResult<Track> fetchTracksPage(final int offset) {
        trackListResult = ensureResult(trackListResult);
        int page = countResults(trackListResult);
        if (trackListResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getFlowTracks(offset, null, new FavoriteTracksCallback(this, trackListResult, page));
        } else {
            trackListResult.setResultCode(2);
        }
        return copyResult(trackListResult, getId());
    }

    /**
     * Pages recommended albums into albumPageResult; AlbumPageCallback reports them.
     */
    public SourceResult<Album> fetchAlbumsPage(final int offset) {
        albumPageResult = ensureResult(albumPageResult);
        int page = countResults(albumPageResult);
        if (albumPageResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getRecommendedAlbums(offset, null, new AlbumPageCallback(this, albumPageResult, page));
        } else {
            albumPageResult.setResultCode(2);
        }
        return copyResult(albumPageResult, getId());
    }

    /**
     * Pages the user's radios from getUserRadios into radioResult; RadioPageCallback reports them.
     */
    public SourceResult<Radio> fetchRadiosPage(int offset) {
        radioResult = ensureResult(radioResult);
        int page = countResults(radioResult);
        if (radioResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getUserRadios(offset, null, new RadioPageCallback(this, radioResult, page));
        } else {
            radioResult.setResultCode(2);
        }
        return copyResult(radioResult, getId());
    }

    /**
     * Uses one userResult. ItemCallback stores the user as a single-item list, so after the first
     * success total 1, size 1 and code 2 stop further requests until release.
     */
    public SourceResult<User> fetchCurrentUser() {
        userResult = ensureResult(userResult);
        int page = countResults(userResult);
        if (userResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getCurrentUser(new UserCallback(this, userResult, page));
        } else {
            userResult.setResultCode(2);
        }
        return copyResult(userResult, getId());
    }

    /**
     * Pages recommended radios into radioPageResult; RadioCallback reports them.
     */
    public SourceResult<Radio> fetchRadiosByGenre(int offset) {
        radioPageResult = ensureResult(radioPageResult);
        int page = countResults(radioPageResult);
        if (radioPageResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getRecommendedRadios(offset, null, new RadioCallback(this, radioPageResult, page));
        } else {
            radioPageResult.setResultCode(2);
        }
        return copyResult(radioPageResult, getId());
    }

    /**
     * Pages recommended tracks into trackChartResult; TrackPageCallback reports them.
     */
    public SourceResult<Track> fetchTrackChart(int offset) {
        trackChartResult = ensureResult(trackChartResult);
        int page = countResults(trackChartResult);
        if (trackChartResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getRecommendedTracks(offset, null, new TrackPageCallback(this, trackChartResult, page));
        } else {
            trackChartResult.setResultCode(2);
        }
        return copyResult(trackChartResult, getId());
    }

    /**
     * Pages the user history into trackPageResult; AlbumTracksCallback reports them.
     */
    public SourceResult<Track> fetchTrackSelection(int offset) {
        trackPageResult = ensureResult(trackPageResult);
        int page = countResults(trackPageResult);
        if (trackPageResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getUserHistory(offset, null, new AlbumTracksCallback(this, trackPageResult, page));
        } else {
            trackPageResult.setResultCode(2);
        }
        return copyResult(trackPageResult, getId());
    }

    /**
     * Unlike the other unkeyed methods, this one passes page, the current size of genreResult, to
     * the API call instead of offset.
     */
    public SourceResult<Genre> fetchGenres(int offset) {
        genreResult = ensureResult(genreResult);
        int page = countResults(genreResult);
        if (genreResult.getResultCode() == 1) {
            apiClient.getDeezerApi().getGenres(page, null, new GenreListCallback(this, genreResult, page));
        } else {
            genreResult.setResultCode(2);
        }
        return copyResult(genreResult, getId());
    }

    /**
     * Requests charts for genreId and merges only their track collection, cached per genre in
     * genreTracksCache.
     */
    public SourceResult<Track> fetchTracksOfGenre(String genreId, int offset) {
        final SourceResult<Track> result = obtainResult(genreTracksCache, genreId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            apiClient.getDeezerApi().getEditorialCharts(genreId, page, null, new TrackChartsCallback(this, result, page));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    /**
     * Cached per radio id in radioTracksCache. Pages come from getRadioTracks and
     * GenreTracksCallback reports them, and NumberFormatException is handled as in
     * getAlbumForArtist.
     */
    public SourceResult<Track> fetchTracksOfRadio(final String radioId, final int offset) {
        final SourceResult<Track> result = obtainResult(radioTracksCache, radioId);
        int page = countResults(result);
        if (result.getResultCode() == 1) {
            try {
                apiClient.getDeezerApi().getRadioTracks(radioId, page, null, new GenreTracksCallback(this, result, page));
            } catch (NumberFormatException e) {
                result.setResultCode(42);
                return copyResult(result, getId());
            }
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

}
