/*
 * Serves SoundCloud tracks, playlists, users and activity pages to listeners, and also handles
 * track downloads and playback beacons. Each paged getter finds or creates a MutableResult, either
 * in a ten-entry LruCache keyed by id or query or in a single field. It marks that result loading,
 * fires an asynchronous Retrofit request with a PagedCallback or SingleCallback, and returns a
 * copy of what is cached so far. The callback merges the reply into that same cached object, sets
 * its result code and notifies listeners with a fresh copy. init registers the session listener,
 * loads the session and resolves a custom API base URL. release removes the listener, and every
 * session event or release clears all cached state.
 */
package com.belberio.android.sdk.multisource.soundcloud;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import app.source.MusicSource.SourceResult;
import app.source.download.ActivityHandler;
import app.source.download.DownloadError;
import app.source.download.FileDownloadListener;
import app.source.download.OfflineSource;

import com.renvoza.core.util.Preconditions;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.User;
import com.belberio.android.sdk.multisource.soundcloud.network.ApiClient;
import com.belberio.android.sdk.multisource.soundcloud.crypto.CryptoKeyManager;
import com.belberio.android.sdk.multisource.soundcloud.download.DownloadedFileLruCache;
import com.belberio.android.sdk.multisource.soundcloud.download.SoundcloudDownloadCallback;
import com.belberio.android.sdk.multisource.soundcloud.model.renvoza.RenvozaExplore;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrackMedia;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * SoundCloud implementation of {@link OfflineSource}.
 */
public class SoundcloudSource extends OfflineSource {

    /**
     * Id logcat
     */
    private static final String TAG = "SoundcloudSource";

    /**
     * max page size
     */
    private static final int MAX_PAGE_SIZE = 20;

    /**
     * Host of the playback events; the system property "soundcloud.beacon.base_url" points it
     * elsewhere (a local replacement server for runs and tests).
     */
    private static final String BEACON_BASE_URL = System.getProperty("soundcloud.beacon.base_url", "https://api-partners.soundcloud.com");

    /**
     * <code>true</code> if the source have been initialized
     */
    private boolean initialized;

    /**
     * the SoundCloud session
     */
    SoundcloudConnection session;

    /**
     * Created once in the constructor so the same instance can be added in init and removed in
     * release. Each of its events clears all caches.
     */
    private final SoundcloudConnection.SessionListener sessionListener;

    /**
     * Kept so that initCustomApi can use it when the explore base URL arrives.
     */
    private RestAdapter.LogLevel logLevel;

    /**
     * Directory handed to each download callback. clearCaches deletes its files on a background
     * thread.
     */
    private File cacheDir;

    /**
     * the SoundCloud REST SDK API
     */
    private ApiClient api;

    /**
     * Obtained from getInstance and given the key from the constructor, then passed to every
     * download callback.
     */
    private CryptoKeyManager cryptoManager;

    /**
     * offset-cached search results
     */
    private LruCache<String, MutableResult<Track>> searchTracksCache;

    /**
     * offset-cached search results
     */
    private LruCache<String, MutableResult<Playlist>> searchPlaylistsCache;

    /**
     * offset-cached tracks
     */
    private LruCache<String, MutableResult<Track>> trackCache;

    /**
     * offset-cached tracks
     */
    private LruCache<String, MutableResult<Track>> playlistTracksCache;

    /**
     * offset-cached tracks
     */
    private LruCache<String, MutableResult<Track>> trackListCache;

    /**
     * offset-cached tracks
     */
    private LruCache<String, MutableResult<Track>> userTracksCache;

    /**
     * offset-cached playlists
     */
    private LruCache<String, MutableResult<Playlist>> playlistsCache;

    /**
     * offset-cached track feed
     */
    private LruCache<String, MutableResult<Track>> userTrackFeedCache;

    /**
     * Track media keyed by data id and filled by downloadTrack. The beacon senders use its URLs
     * when an entry is present.
     */
    private LruCache<String, SoundcloudTrackMedia> trackMediaCache;

    /**
     * Files already downloaded, keyed by track data id. A hit lets downloadTrackFile skip the
     * network.
     */
    private DownloadedFileLruCache downloadCache;

    /**
     * last results from the activities request
     */
    MutableResult<Track> activities;

    /**
     * last results from the followings request
     */
    MutableResult<User> followings;

    /**
     * last results from the followers request
     */
    MutableResult<User> followers;

    private MutableResult<User> users;

    private MutableResult<Genre> genres;

    private MutableResult<Genre> relatedGenres;

    /**
     * baseDir, session and logLevel must be non-null. cryptedKey may be null and is passed as it
     * is to the key manager. The API client is taken from the session once, here. Each cache holds
     * at most ten results, so an eleventh key evicts the least recently used one, and a later
     * request for that key starts again from its first page.
     */
    public SoundcloudSource(int sourceId, File baseDir, SoundcloudConnection session, RestAdapter.LogLevel logLevel, @Nullable byte[] cryptedKey) {
        super(sourceId);
        Preconditions.checkNotNull(baseDir);
        Preconditions.checkNotNull(session);
        Preconditions.checkNotNull(logLevel);

        this.session = session;
        api = session.getApiClient();
        this.logLevel = logLevel;

        sessionListener = createSessionListener();
        cryptoManager = CryptoKeyManager.getInstance();
        cryptoManager.setKey(cryptedKey);

        searchTracksCache = new LruCache<>(10);
        searchPlaylistsCache = new LruCache<>(10);
        trackCache = new LruCache<>(10);
        playlistTracksCache = new LruCache<>(10);
        trackListCache = new LruCache<>(10);
        userTracksCache = new LruCache<>(10);
        playlistsCache = new LruCache<>(10);
        userTrackFeedCache = new LruCache<>(10);
        trackMediaCache = new LruCache<>(10);
        downloadCache = new DownloadedFileLruCache(4);

        // Downloads live in a soundcloud subdirectory of baseDir.
        cacheDir = new File(baseDir, "soundcloud");
    }

    /**
     * @param cache the cache to use
     * @param key   the key to use
     * @param <T>   the type wrapped by the result
     * @return the corresponding result
     */
    private static <T extends Data> MutableResult<T> getOrCreateCachedResult(LruCache<String, MutableResult<T>> cache, String key) {
        // A new result starts with code 1, so the caller's markLoading keeps it loadable, and it
        // uses the key as both id and request id. It is stored before being returned so that the
        // callback and later calls share this exact object.
        MutableResult<T> result = cache.get(key);
        if (result == null) {
            result = new MutableResult<>();
            result.setResultCode(1);
            result.setId(key);
            result.setRequestId(key);
            cache.put(key, result);
        }
        return result;
    }

    /**
     * Used for the single-field results: activities, followers and followings. Unlike the cached
     * results, a fresh result here gets no id, only code 1.
     */
    private static <T> MutableResult<T> orEmptyResult(MutableResult<T> result) {
        if (result == null) {
            result = new MutableResult<>();
            result.setResultCode(1);
        }
        return result;
    }

    /**
     * Drops every cached result and single-field result, so the next call to any getter starts
     * again from its first page.
     */
    private void clearCaches() {
        clearCache(searchTracksCache);
        clearCache(searchPlaylistsCache);
        clearCache(trackCache);
        clearCache(playlistTracksCache);
        clearCache(trackListCache);
        clearCache(userTracksCache);
        clearCache(playlistsCache);
        clearCache(userTrackFeedCache);
        clearCache(trackMediaCache);
        users = null;
        followers = null;
        followings = null;
        activities = null;
        genres = null;
        relatedGenres = null;
        clearCache(downloadCache);

        // File deletion runs on a new thread so a session event does not block its caller on disk
        // work. It only starts if the directory exists.
        if (cacheDir.exists()) {
            Thread thread = new Thread(createCacheDeleteTask());
            thread.start();
        }
    }

    /**
     * Clears the cache from its keys.
     *
     * @param cache the cache to clear
     * @param <U>   the type of the values cached
     */
    private static <U> void clearCache(LruCache<String, U> cache) {
        // Keys are read from snapshot(), which is a copy, so removing entries during the loop does
        // not disturb the iteration.
        for (String key : cache.snapshot().keySet()) {
            cache.remove(key);
        }
    }

    /**
     * @param result   source
     * @param sourceId the source id to set
     * @return the copy result
     */
    static <T extends Data> MutableResult<T> copyResult(MutableResult<T> result, int sourceId) {
        // Listeners and callers get this copy instead of the cached object, whose list keeps
        // growing as pages arrive. The list is copied and wrapped as unmodifiable, but its items
        // are the same objects, so setSourceId also changes them in the cached result. requestId
        // is taken from the source result's id.
        MutableResult<T> copy = new MutableResult<>();
        // Locking on the result matches setPageResults, markLoading and setSingleResult, so a page
        // cannot be merged halfway through a copy.
        synchronized (result) {
            copy.setId(result.getId());
            List<T> list = new ArrayList<>();
            list.addAll(result.getResultList());
            for (T data : list) {
                if (data != null) {
                    data.setSourceId(sourceId);
                }
            }
            copy.setResultList(Collections.unmodifiableList(list));
            copy.setTotal(result.getTotal());
            copy.setResultCode(result.getResultCode());
            copy.setRequestId(result.getId());
            copy.setRequestedOffset(result.getRequestedOffset());
            copy.setRequestedLimit(result.getRequestedLimit());
        }
        return copy;
    }

    /**
     * Every session change, including a failure, clears all caches, so results fetched under one
     * session are not served under another.
     */
    private SoundcloudConnection.SessionListener createSessionListener() {
        return new SoundcloudConnection.SessionListener() {

            @Override
            public void onSessionOpened() {
                clearCaches();
            }

            @Override
            public void onSessionClosed() {
                clearCaches();
            }

            @Override
            public void onSessionUpdated() {
                clearCaches();
            }

            @Override
            public void onSessionFailed() {
                clearCaches();
            }
        };
    }

    private Runnable createCacheDeleteTask() {
        return new Runnable() {
            @Override
            public void run() {
                // listFiles returns null when the directory is missing or unreadable. Only its
                // direct entries are deleted before the directory itself.
                File[] files = cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                cacheDir.delete();
            }
        };
    }

    private void downloadTrackFile(final Track track, final String url, final FileDownloadListener listener) {
        Preconditions.checkNotNull(track);
        Preconditions.checkNotNull(url);

        // A file already in downloadCache is reported at once on the calling thread and no request
        // is made. The listener may be null.
        File downloadedContent = downloadCache.get(track.getDataId());
        if (downloadedContent != null) {
            if (listener != null) {
                listener.onDownloadSaved(downloadedContent);
            }
            return;
        }
        // Otherwise the URL is fetched asynchronously with the API's OkHttp client. The callback
        // receives the data id, cacheDir, downloadCache and cryptoManager to handle the body and
        // report to the listener.
        Request request = new Request.Builder().url(url).build();
        OkHttpClient httpClient = api.getHttpClient();
        Call call = httpClient.newCall(request);
        com.squareup.okhttp.Callback callback = new SoundcloudDownloadCallback(track.getDataId(), cacheDir, listener, downloadCache, cryptoManager);
        call.enqueue(callback);
    }

    /**
     * Adds unique items from the new list into the original list.
     *
     * @param originalList the original list
     * @param newList      the new list
     * @param <U>          the type of the items
     * @return a new result
     */
    private static <U extends Data> List<U> mergeUniqueItems(List<U> originalList, List<? extends U> newList) {
        // Keeps the original order and appends each new item that Data.Utils.equals finds nowhere
        // in originalList. Candidates are checked only against originalList, not against each
        // other. Example: original [A, B] with new [B, C] gives [A, B, C]. The cost grows with the
        // product of the two list sizes.
        List<U> result = new ArrayList<U>(originalList);
        for (U candidate : newList) {
            boolean offer = true;
            for (U original : originalList) {
                if (Data.Utils.equals(original, candidate)) {
                    offer = false;
                    break;
                }
            }
            if (offer) {
                result.add(candidate);
            }
        }
        return result;
    }

    private String getMediaUrl(SoundcloudTrackMedia media) {
        Preconditions.checkNotNull(media);

        // Only the media's HTTP URL is used. A null here makes downloadTrack report
        // NO_DOWNLOAD_URL.
        String url = media.getMedia().getHttpUrl();
        if (url != null) {
            return url;
        }
        return null;
    }

    /**
     * Result codes: 0 page loaded, 1 more to load, 2 complete, 42 request failed.
     *
     * @param <T> the type wrapped by the result
     */
    private static <T> void markLoading(MutableResult<T> result) {
        // A complete result (2) stays complete. Any other code, including 42 after a failure,
        // becomes 1, so the caller issues a new request. Example: after a page has loaded with
        // code 0, the next call sets 1 and fetches the following page.
        synchronized (result) {
            if (result.getResultCode() != 2) {
                result.setResultCode(1);
            }
        }
    }

    private void fetchExploreBaseUrl() {
        // On success, the returned base URL configures the custom API with the stored log level.
        // On failure nothing is set and no retry is made.
        api.getRenvozaApi().getExplore(new Callback<RenvozaExplore>() {

            @Override
            public void success(RenvozaExplore renvozaExplore, Response response) {
                api.initCustomApi(renvozaExplore.getBaseUrl(), logLevel);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // failure is ignored
            }
        });
    }

    /**
     * @param <T> the type wrapped by the result
     */
    private static <T extends Data> void setPageResults(int requestedOffset, int requestedLimit, MutableResult<T> original, List<? extends T> newList) {
        // Merges the page into the cached result and records its offset and limit, so the next
        // getter call starts at offset + limit. Example: a page at offset 20 with limit 20 makes
        // the next request start at 40. total becomes the merged count, not a server total, and
        // code 0 means a page arrived but more may follow.
        synchronized (original) {
            List<T> merge = mergeUniqueItems(original.getResultList(), newList);
            original.setResultList(merge);
            original.setTotal(merge.size());
            original.setResultCode(0);
            original.setRequestedOffset(requestedOffset);
            original.setRequestedLimit(requestedLimit);
        }
    }

    /**
     * @param <T> the type wrapped by the result
     */
    private static <T extends Data, U extends T> void setSingleResult(MutableResult<T> original, U content) {
        synchronized (original) {
            // The list is replaced, not merged. Code 2 makes later getTrackForId calls return the
            // cached track without a new request.
            List<T> singleton = new ArrayList<>();
            singleton.add(content);

            original.setResultList(singleton);
            original.setTotal(1);
            original.setResultCode(2);
        }
    }

    /**
     * Fire-and-forget: a failure is only logged.
     */
    private void sendBeacon(final String url) {
        Request request = new Request.Builder().url(url).build();
        com.squareup.okhttp.Callback callback = new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(TAG, "[Event] Failed to send event at: " + url, e);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                // the response is not needed
                try {
                    // OkHttp needs each response body closed, even an unread one, to release its
                    // connection.
                    response.body().close();
                } catch (IOException e) {
                    Log.e(TAG, "[Event] Failed to close event response: " + url, e);
                }
            }
        };
        api.getHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * @param <T> the type wrapped by the result
     * @param <U> the type to parse
     */
    abstract class PagedCallback<T extends Data, U extends T, V> implements retrofit.Callback<V> {

        /**
         * The cached result that every page is merged into.
         */
        private final MutableResult<T> target;

        /**
         * The offset and limit this request used. They are stored on the target so that the next
         * request can follow on from them.
         */
        private final int pageOffset;

        private final int pageLimit;

        /**
         * Raw response of the last success. It is set before extractItems and isLastPage run
         * because the subclasses' isLastPage reads it.
         */
        V result;

        /**
         * As an inner class, each instance is tied to the SoundcloudSource whose listeners and
         * fields the subclasses use. The target must be non-null.
         */
        PagedCallback(MutableResult<T> result, int pageOffset, int pageLimit) {
            Preconditions.checkNotNull(result);
            this.target = result;
            this.pageOffset = pageOffset;
            this.pageLimit = pageLimit;
        }

        protected abstract boolean isLastPage();

        /**
         * @param result the object to parse
         * @return a list from the object
         */
        public abstract List<U> extractItems(V result);

        @Override
        public void success(V v, Response response) {
            result = v;
            List<U> items = extractItems(v);
            // Order matters: setPageResults sets code 0, and a last page then raises it to 2
            // before listeners see the copy.
            setPageResults(pageOffset, pageLimit, target, items);
            if (isLastPage()) {
                target.setResultCode(2);
            }
            notifyListeners();
        }

        /**
         * Notifies the listeners.
         */
        public abstract void notifyListeners();

        @Override
        public void failure(RetrofitError error) {
            // Items loaded so far stay in the target and only the code changes to 42. The next
            // getter call turns it back to 1 and retries the same page, since offset and limit
            // were not updated.
            target.setResultCode(42);
            notifyListeners();
        }
    }

    /**
     * Works like PagedCallback but for one object. Success replaces the target's list with that
     * object and marks the result complete. Failure sets 42 and keeps any earlier content.
     */
    abstract class SingleCallback<T extends Data, U extends T> implements Callback<U> {

        private final MutableResult<T> target;

        SingleCallback(MutableResult<T> result) {
            Preconditions.checkNotNull(result);
            this.target = result;
        }

        public abstract void notifyListeners();

        @Override
        public void success(U t, Response response) {
            setSingleResult(target, t);
            notifyListeners();
        }

        @Override
        public void failure(RetrofitError error) {
            target.setResultCode(42);
            notifyListeners();
        }
    }

    @Override
    public SourceResult<Album> getAlbumForArtist(String artistId, int offset) {
        // Album and artist lookups are not served by this source; all of them throw. So do
        // getAllPlaylists, getAllTracks, getPlaylistForId and the album- and artist-based track
        // getters.
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Album> getAlbumForId(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Album> getAlbumsFromTrack(String trackId, int offset) {
        throw new UnsupportedOperationException();
    }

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

    @Override
    public SourceResult<Artist> getArtistForId(String artistId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Playlist> getPlaylistForId(String playlistId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getTrackForId(String trackId) {
        // The track id is the cache key. A first call sends the request and returns a copy that
        // holds no track yet, with code 1; the track arrives later through listeners. Once it has
        // loaded, code 2 makes later calls return the cached copy at once.
        MutableResult<Track> current = getOrCreateCachedResult(trackCache, trackId);
        markLoading(current);
        if (current.getResultCode() == 1) {
            api.getSoundcloudApi().getTrack(trackId, session.getAccessToken(), new TrackCallback(this, current, current));
        } else {
            // Reached only when markLoading left code 2. Setting it again keeps the result
            // complete.
            current.setResultCode(2);
        }
        return copyResult(current, getId());
    }

    @Override
    public SourceResult<Track> getTracksForAlbum(String albumId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getTracksForArtist(String artistId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getTracksForPlaylist(String playlistId, int offset) {
        // Results are cached per playlist id. Each call fetches the next page of up to
        // MAX_PAGE_SIZE tracks after those already cached.
        MutableResult<Track> current = getOrCreateCachedResult(playlistTracksCache, playlistId);
        markLoading(current);
        if (current.getResultCode() == 1) {
            // After a page stored at offset 0 with limit 20, this gives 20 for the next request.
            int requestedOffset = current.getRequestedOffset() + current.getRequestedLimit();
            // The same cached object is passed as both target and cachedResult, so the callback
            // merges into it and reports from it.
            api.getSoundcloudApi().getPlaylistTracks(playlistId, session.getAccessToken(), requestedOffset, MAX_PAGE_SIZE,
                    new PlaylistTracksCallback(this, current, requestedOffset, MAX_PAGE_SIZE, current));
        } else {
            current.setResultCode(2);
        }
        return copyResult(current, getId());
    }

    @Override
    public SourceResult<Playlist> getOfflinePlaylists(int offset) {
        return searchOfflinePlaylists(session.getUserId(), offset);
    }

    @Override
    public SourceResult<Playlist> searchOfflinePlaylists(String userId, int offset) {
        // Cached per user id. The callback chooses the listener event by whether userId is the
        // session user.
        MutableResult<Playlist> current = getOrCreateCachedResult(playlistsCache, userId);
        markLoading(current);
        if (current.getResultCode() == 1) {
            int requestedOffset = current.getRequestedOffset() + current.getRequestedLimit();
            api.getSoundcloudApi().getUserPlaylists(userId, session.getAccessToken(), requestedOffset, MAX_PAGE_SIZE,
                    new UserPlaylistsCallback(this, current, requestedOffset, MAX_PAGE_SIZE, current, userId));
        } else {
            current.setResultCode(2);
        }
        return copyResult(current, getId());
    }

    @Override
    public void init(Context context) {
        // Repeated calls do nothing until release.
        if (initialized) {
            return;
        }
        // Registering first means that any session event raised during loadSession already clears
        // the caches.
        session.addSessionListener(sessionListener);
        session.loadSession();
        fetchExploreBaseUrl();
        initialized = true;
    }

    @Override
    public boolean recordAllowed() {
        return false;
    }

    @Override
    public ActivityHandler getActivityHandler() {
        // The session itself serves as the activity handler.
        return session;
    }

    public SoundcloudConnection getConnection() {
        return session;
    }

    @Override
    public SourceResult<Track> getDownloadedTracks(int offset) {
        return getOfflineTracksFor(session.getUserId(), offset);
    }

    @Override
    public SourceResult<Track> getOfflineTracksFor(String userId, int offset) {
        // Same paging scheme as getTracksForPlaylist, cached per user id in userTracksCache.
        MutableResult<Track> current = getOrCreateCachedResult(userTracksCache, userId);
        markLoading(current);
        if (current.getResultCode() == 1) {
            int requestedOffset = current.getRequestedOffset() + current.getRequestedLimit();
            api.getSoundcloudApi().getUserUploads(userId, session.getAccessToken(), requestedOffset, MAX_PAGE_SIZE,
                    new UserTracksCallback(this, current, requestedOffset, MAX_PAGE_SIZE, current, userId));
        } else {
            current.setResultCode(2);
        }
        return copyResult(current, getId());
    }

    @Override
    public void release() {
        // Does nothing unless init has run; after this, init may be called again.
        if (!initialized) {
            return;
        }
        // The listener is removed before clearing so that no further session events reach this
        // source.
        session.removeSessionListener(sessionListener);
        clearCaches();
        initialized = false;
    }

    @Override
    public SourceResult<Album> searchAlbums(String albumName, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Artist> searchArtists(String artistName, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Playlist> searchPlaylists(String query, int offset) {
        // Keyed by the query string, so each distinct query pages on its own.
        // PlaylistSearchCallback marks the result complete only when a page comes back empty.
        MutableResult<Playlist> current = getOrCreateCachedResult(searchPlaylistsCache, query);
        markLoading(current);
        if (current.getResultCode() == 1) {
            int requestedOffset = current.getRequestedOffset() + current.getRequestedLimit();
            api.getSoundcloudApi().searchPlaylists(session.getAccessToken(), query, requestedOffset, MAX_PAGE_SIZE,
                    new PlaylistSearchCallback(this, current, requestedOffset, MAX_PAGE_SIZE, current));
        } else {
            current.setResultCode(2);
        }
        return copyResult(current, getId());
    }

    @Override
    public SourceResult<Track> searchTracks(String query, int offset) {
        // Same scheme for track searches. TrackSearchCallback ends paging on an empty page.
        MutableResult<Track> current = getOrCreateCachedResult(searchTracksCache, query);
        markLoading(current);
        if (current.getResultCode() == 1) {
            int requestedOffset = current.getRequestedOffset() + current.getRequestedLimit();
            api.getSoundcloudApi().searchTracks(session.getAccessToken(), query, requestedOffset, MAX_PAGE_SIZE,
                    new TrackSearchCallback(this, current, requestedOffset, MAX_PAGE_SIZE, current));
        } else {
            current.setResultCode(2);
        }
        return copyResult(current, getId());
    }


    public MutableResult<Track> getActivities(int offset) {
        MutableResult<Track> current = orEmptyResult(activities);
        // Storing the result back is needed because ActivitiesCallback reads and writes
        // source.activities rather than only its target.
        activities = current;
        markLoading(current);
        if (current.getResultCode() == 1) {
            // Paging is by cursor: the next URL saved from the last page supplies the cursor query
            // parameter, and the first call sends null. Example: a next URL ending in ?cursor=abc
            // asks for the page after abc.
            String nextUrl = current.getNextUrl();
            String cursor = null;
            if (nextUrl != null) {
                Uri uri = Uri.parse(nextUrl);
                cursor = uri.getQueryParameter("cursor");
            }
            // Offset and limit are passed as 0 because they do not drive this request.
            api.getSoundcloudApi().getMyActivities(session.getAccessToken(), MAX_PAGE_SIZE, cursor,
                    new ActivitiesCallback(this, current, 0, 0));
        } else {
            current.setResultCode(2);
        }
        return copyResult(current, getId());
    }

    @Override
    public SourceResult<Track> getOfflineTrackList(int offset) {
        return getUserTrackFeed(session.getUserId(), offset);
    }

    public SourceResult<Track> getUserTrackFeed(String userId, int offset) {
        // Same offset-based paging as the other cached getters, fetching the user's likes into
        // userTrackFeedCache.
        MutableResult<Track> current = getOrCreateCachedResult(userTrackFeedCache, userId);
        markLoading(current);
        if (current.getResultCode() == 1) {
            int requestedOffset = current.getRequestedOffset() + current.getRequestedLimit();
            api.getSoundcloudApi().getUserLikes(userId, session.getAccessToken(), requestedOffset, MAX_PAGE_SIZE,
                    new UserTrackFeedCallback(this, current, requestedOffset, MAX_PAGE_SIZE, current, userId));
        } else {
            current.setResultCode(2);
        }
        return copyResult(current, getId());
    }

    public SourceResult<User> getFollowers(int offset) {
        // Same cursor scheme as getActivities, kept in the followers field that FollowersCallback
        // updates.
        MutableResult<User> result = orEmptyResult(followers);
        followers = result;
        markLoading(result);
        if (result.getResultCode() == 1) {
            String nextUrl = result.getNextUrl();
            String cursor = null;
            if (nextUrl != null) {
                Uri uri = Uri.parse(nextUrl);
                cursor = uri.getQueryParameter("cursor");
            }
            api.getSoundcloudApi().getMyFollowers(session.getAccessToken(), cursor, MAX_PAGE_SIZE,
                    new FollowersCallback(this, result, 0, 0));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    public SourceResult<User> getFollowings(int offset) {
        MutableResult<User> result = orEmptyResult(followings);
        followings = result;
        markLoading(result);
        if (result.getResultCode() == 1) {
            String nextUrl = result.getNextUrl();
            String cursor = null;
            if (nextUrl != null) {
                Uri uri = Uri.parse(nextUrl);
                // This request reads its cursor from the next URL's next parameter, unlike the
                // other two cursor-based getters.
                cursor = uri.getQueryParameter("next");
            }
            api.getSoundcloudApi().getUserFollowings(session.getUserId(), session.getAccessToken(), cursor, MAX_PAGE_SIZE,
                    new FollowingsCallback(this, result, 0, 0));
        } else {
            result.setResultCode(2);
        }
        return copyResult(result, getId());
    }

    @Override
    public File downloadTrack(final Track track, final FileDownloadListener listener) {
        // Works in two steps: first the track's media info is requested, then its HTTP URL is
        // downloaded by downloadTrackFile, which may answer from downloadCache.
        final String dataId = track.getDataId();
        Callback<SoundcloudTrackMedia> callback = new Callback<SoundcloudTrackMedia>() {
            @Override
            public void success(SoundcloudTrackMedia soundcloudTrackMedia, Response response) {
                // The media is cached before its URL is checked, so the beacon senders can use its
                // URLs for this track even when no download URL is found.
                trackMediaCache.put(dataId, soundcloudTrackMedia);
                String mediaUrl = getMediaUrl(soundcloudTrackMedia);
                if (mediaUrl == null) {
                    if (listener != null) {
                        listener.onDownloadError(3, DownloadError.NO_DOWNLOAD_URL);
                    }
                    return;
                }
                downloadTrackFile(track, mediaUrl, listener);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "SoundcloudDownload Failed to request track media information! " + error.getLocalizedMessage());
                if (listener != null) {
                    listener.onDownloadError(3, DownloadError.UNKNOWN);
                }
            }
        };
        // A new random UUID string is sent with each media request.
        api.getSoundcloudApi().getTrackMedia(dataId, session.getAccessToken(), UUID.randomUUID().toString(), callback);

        // the file is delivered asynchronously to the listener
        return null;
    }

    @Override
    public boolean isTrackOnStorage(Track track) {
        return false;
    }

    @Override
    public boolean isTrackPresent(Track track) {
        return true;
    }

    public void sendCheckpointBeacon(String dataId) {
        // Beacon URLs come from this track's cached media once downloadTrack has fetched it.
        // Otherwise one is built from BEACON_BASE_URL, e.g. base +
        // /tracks/123/beacon?action=checkpoint. A timestamp in milliseconds is then appended as
        // &ts=, and the send is fire-and-forget.
        SoundcloudTrackMedia media = trackMediaCache.get(dataId);
        String url;
        if (media == null) {
            url = BEACON_BASE_URL + "/tracks/" + dataId + "/beacon?action=checkpoint";
        } else {
            url = media.getBeacons().getCheckpoint();
        }
        url += "&ts=" + System.currentTimeMillis();
        sendBeacon(url);
    }

    @Override
    public SourceResult<Album> getOfflineAlbums(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Artist> getOfflineArtists(int offset) {
        throw new UnsupportedOperationException();
    }

    public void sendPauseBeacon(String dataId) {
        // Same scheme as sendCheckpointBeacon, using the pause URL.
        SoundcloudTrackMedia media = trackMediaCache.get(dataId);
        String url;
        if (media == null) {
            url = BEACON_BASE_URL + "/tracks/" + dataId + "/beacon?action=pause";
        } else {
            url = media.getBeacons().getPause();
        }
        url += "&ts=" + System.currentTimeMillis();
        sendBeacon(url);
    }

    public void sendPlayBeacon(String dataId) {
        // Same scheme as sendCheckpointBeacon, using the play URL.
        SoundcloudTrackMedia media = trackMediaCache.get(dataId);
        String url;
        if (media == null) {
            url = BEACON_BASE_URL + "/tracks/" + dataId + "/beacon?action=play";
        } else {
            url = media.getBeacons().getPlay();
        }
        url += "&ts=" + System.currentTimeMillis();
        sendBeacon(url);
    }
}
