/*
 * Serves catalog browsing, search and user favorites from a remote music service through a
 * Retrofit web service. It also fetches track audio by first requesting a manifest and then
 * downloading the URL inside it over the same OkHttp client. Every paged query follows one
 * pattern: take or create a cached TidalResult, reset its code with markResultLoading, request the
 * page at requestedOffset plus requestedLimit, and return a snapshot at once. When the response
 * arrives, PagedResultCallback merges the page into that same cached result, and the query's
 * onResultReady pushes a fresh snapshot to the listeners. Callers therefore see data in two steps:
 * an immediate copy of what is already cached, then a later listener notification. init must run
 * before any query so the session is restored and a country code is available, and release undoes
 * the listener registration made there.
 */
package com.ralvalor.sdk.android.multisource.tidal

import android.content.Context
import android.util.Base64
import android.util.Log
import androidx.collection.LruCache
import app.source.MusicSource.SourceResult
import app.source.download.ActivityHandler
import app.source.download.DownloadError
import app.source.download.FileDownloadListener
import app.source.download.OfflineSource
import com.belberio.android.sdk.multisource.datamodels.Album
import com.belberio.android.sdk.multisource.datamodels.Artist
import com.belberio.android.sdk.multisource.datamodels.Data
import com.belberio.android.sdk.multisource.datamodels.Playlist
import com.belberio.android.sdk.multisource.datamodels.Track
import com.ralvalor.sdk.android.multisource.tidal.download.TidalDownloadCallback
import com.ralvalor.sdk.android.multisource.tidal.internal.models.SearchResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalFavoritePlaylistResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalFavoriteTrackResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalPagingResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalResult
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TrackManifestResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.web_request.MwmWrapperTidalService
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import org.json.JSONObject
import retrofit.Callback
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.client.OkClient
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import java.io.File
import java.util.ArrayList
import java.util.Collections

/**
 * Tidal implementation to browse the music catalog.
 */
class TidalMusicSource(context: Context, sourceId: Int, logLevel: RestAdapter.LogLevel) : OfflineSource(sourceId) {

    //region Service container.
    /** OkHttp client instance. */
    private lateinit var clientLazy: Lazy<OkHttpClient>

    /** Web service used for all the queries. */
    private lateinit var serviceLazy: Lazy<MwmWrapperTidalService>

    /** Connection listener registered on the session while the source is in use. */
    private lateinit var connectionListener: DefaultConnectionListener

    /** Client internal cache to avoid requesting music file when we already know them. */
    private lateinit var fileCache: LruCache<String, File>

    /** Provides the download folder location. */
    private lateinit var downloadDir: File

    /** User credentials for the service. */
    private lateinit var session: TidalConnector
    //endregion

    private val httpClient: OkHttpClient
        get() = clientLazy.value

    private val mwmService: MwmWrapperTidalService
        get() = serviceLazy.value

    //region Service containers.

    /** Cache for search tracks operation. */
    private lateinit var searchTracksCache: LruCache<String, TidalResult<Track>>

    /** Cache for search artists operation. */
    private lateinit var searchArtistsCache: LruCache<String, TidalResult<Artist>>

    /** Cache for search albums operation. */
    private lateinit var searchAlbumsCache: LruCache<String, TidalResult<Album>>

    /** Cache for search playlists operation. */
    private lateinit var searchPlaylistsCache: LruCache<String, TidalResult<Playlist>>

    /** Cache for  tracks for artist operation. */
    private lateinit var tracksForArtistCache: LruCache<String, TidalResult<Track>>

    /** Cache for  tracks for album operation. */
    private lateinit var tracksForAlbumCache: LruCache<String, TidalResult<Track>>

    /** Cache for  tracks for playlist selection. */
    private lateinit var tracksForPlaylistCache: LruCache<String, TidalResult<Track>>

    /** Cache for albums for artist operation. */
    private lateinit var albumsForArtistCache: LruCache<String, TidalResult<Album>>

    /** Cache for known playlist for the user. */
    private lateinit var myPlaylistsCache: LruCache<String, TidalResult<Playlist>>

    /** Cache for known track for the user. */
    private lateinit var myTracksCache: LruCache<String, TidalResult<Track>>

    /** Cache for recommended tracks. */
    private var recommendedResult: TidalResult<Track>? = null

    /** Cache for new tracks. */
    private var newTracksResult: TidalResult<Track>? = null

    /** Cache for rising tracks. */
    private var risingResult: TidalResult<Track>? = null

    /** Cache for top 20 tracks. */
    private var top20Result: TidalResult<Track>? = null
    //endregion

    init {
        // Both clients are built only on first use; Kotlin's lazy uses synchronized initialization
        // by default, so concurrent first accesses still create a single instance.
        clientLazy = lazy { OkHttpClient() }
        // The adapter is built on httpClient, so this first access also creates the OkHttpClient;
        // web service calls and file downloads then share that one client.
        serviceLazy = lazy {
            RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(MwmWrapperTidalService.ENDPOINT_PROD)
                .setClient(OkClient(httpClient))
                .build()
                .create(MwmWrapperTidalService::class.java)
        }
        // The same listener instance is added in init and removed in release, so this field must
        // keep that instance between the two calls.
        connectionListener = DefaultConnectionListener()
        // Holds at most four downloaded files, counted by entries because LruCache counts each
        // entry as one unless sizeOf is overridden. An evicted track is requested again on its
        // next download and reported as not on storage.
        fileCache = LruCache(4)
        // The folder is only described here, not created; it is handed to TidalDownloadCallback
        // for each file download.
        downloadDir = File(context.cacheDir, "tidal")
        // The connector supplies the country code and user id that every request below needs, and
        // it is also returned as this source's ActivityHandler.
        session = TidalConnector(context)
        // Each keyed cache keeps paged results for up to ten distinct queries or ids. When a key
        // is evicted, its accumulated pages are lost, and the next call for it starts over with a
        // fresh result.
        searchTracksCache = LruCache(10)
        searchArtistsCache = LruCache(10)
        searchAlbumsCache = LruCache(10)
        searchPlaylistsCache = LruCache(10)
        tracksForArtistCache = LruCache(10)
        tracksForAlbumCache = LruCache(10)
        tracksForPlaylistCache = LruCache(10)
        albumsForArtistCache = LruCache(10)
        myPlaylistsCache = LruCache(10)
        myTracksCache = LruCache(10)
    }

    /** The session, which callers use to sign in and out. */
    val connector: TidalConnector
        get() = session

    /**
     * The listener is added before restoreSession, so it is already registered while the restore
     * runs. Browsing calls made before a country code exists throw from the !! on getCountryCode.
     */
    override fun init(context: Context) {
        session.addConnectionListener(connectionListener)
        session.restoreSession()
    }

    /**
     * Recording is never allowed for this source.
     */
    override fun recordAllowed(): Boolean {
        return false
    }

    /**
     * Pages through the top tracks chart, kept in the single top20Result rather than a keyed
     * cache, so one paging state is shared by every caller of this instance. The page position
     * comes from the cached result, not from the argument.
     */
    fun getTop20Tracks(offset: Int): SourceResult<Track> {
        val cachedResult = ensureNonNullResult<Track>(top20Result)
        // Stored back so later calls and the pending callback work on the very same object.
        top20Result = cachedResult

        // Turns a previous OK or error code back into CODE_MORE_DATAS so the next page or a retry
        // is requested. Only CODE_NO_MORE_DATA survives this, and it stops further requests.
        markResultLoading<Track>(cachedResult)
        if (cachedResult.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            // Once a page at offset 20 with limit 20 has been merged, updateResult has stored 20
            // and 20, so this asks for offset 40. A failed request leaves both values unchanged,
            // so a retry repeats the same offset. Calls made while a request is still in flight
            // compute the same offset again; mergeResults then drops the repeated items.
            val requestOffset = cachedResult.requestedOffset + cachedResult.requestedLimit
            // getCountryCode must return non-null here; otherwise the !! throws a
            // NullPointerException on the calling thread before any request is sent.
            mwmService.getTop20Tracks(requestOffset, limit, session.getCountryCode()!!,
                object : PagedResultCallback<Track, TidalTrack, TidalPagingResponse<TidalTrack>>(cachedResult,
                    requestOffset, limit) {
                    // value is assigned in success before this runs, so the !! holds. Only an
                    // empty page ends paging: a final partial page of, say, 7 items still leaves
                    // CODE_OK, and only the next, empty fetch yields CODE_NO_MORE_DATA.
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    // Runs after both success and failure, handing every registered listener a
                    // fresh snapshot through onTracksCached.
                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(cachedResult, id)
                        for (listener in listeners) {
                            listener.onTracksCached(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalTrack>): List<TidalTrack> {
                        return response.items
                    }
                })
        } else {
            // Reached only when markResultLoading left CODE_NO_MORE_DATA in place; no request is
            // made.
            cachedResult.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        // Returned before the response arrives, so the list holds only pages merged by earlier
        // calls, and the code is CODE_MORE_DATAS while a request is pending.
        return copyResultWithSource(cachedResult, id)
    }

    /**
     * Same paging flow as getTop20Tracks, applied to the rising chart, stored in risingResult and
     * announced to listeners through onTracksStored.
     */
    fun getRisingTracks(offset: Int): SourceResult<Track> {
        val cachedResult = ensureNonNullResult<Track>(risingResult)
        risingResult = cachedResult

        markResultLoading<Track>(cachedResult)
        if (cachedResult.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = cachedResult.requestedOffset + cachedResult.requestedLimit
            mwmService.getRisingTracks(requestOffset, limit, session.getCountryCode()!!,
                object : PagedResultCallback<Track, TidalTrack, TidalPagingResponse<TidalTrack>>(cachedResult,
                    requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(cachedResult, id)
                        for (listener in listeners) {
                            listener.onTracksStored(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalTrack>): List<TidalTrack> {
                        return response.items
                    }
                })
        } else {
            cachedResult.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(cachedResult, id)
    }

    /**
     * Returns the file synchronously only on a cache hit. Otherwise it starts an asynchronous
     * manifest request, returns null, and reports the outcome later through onDownloadListener.
     */
    override fun downloadTrack(track: Track, onDownloadListener: FileDownloadListener): File? {
        // First we check the file cache
        val cachedFile = fileCache.get(track.dataId)
        //if it's present we give it directly.
        if (cachedFile != null) {
            // On a hit the listener is called before returning, so the caller receives both the
            // callback and the returned file.
            onDownloadListener.onDownloadSaved(cachedFile)
            return cachedFile
        } else {
            mwmService.getTrackManifest(track.dataId, callback = object : Callback<TrackManifestResponse> {
                override fun success(trackManifestResponse: TrackManifestResponse, response: Response) {
                    val downloadUrl: String?
                    //region
                    // The manifest is a Base64-encoded JSON object holding a "urls" array;
                    // its first entry is used as the download URL.
                    try {
                        // Decodes with Base64.DEFAULT; String(bytes) uses the platform default
                        // charset, which is UTF-8 on Android.
                        val decoded = String(Base64.decode(trackManifestResponse.manifest, Base64.DEFAULT)) //Utf8
                        // getJSONArray and getString throw on a missing key, a wrong type or an
                        // empty array, so such manifests land in the catch below.
                        downloadUrl = JSONObject(decoded).getJSONArray("urls").getString(0)
                    } catch (e: Exception) {
                        // Returning here skips the download, so this error is the only callback
                        // the listener gets for this request.
                        onDownloadListener.onDownloadError(12, DownloadError.ERROR_DURING_MANIFEST_PARSING)
                        return
                    }

                    //endregion
                    // We give the error to the user if there is no url to download
                    if (downloadUrl == null) {
                        onDownloadListener.onDownloadError(12, DownloadError.NO_DOWNLOAD_URL)
                    } else {
                        // Called from inside the Retrofit callback; startDownloadFromUrl checks
                        // the file cache again before queuing the file request.
                        startDownloadFromUrl(track, downloadUrl, onDownloadListener)
                    }
                }

                // Turns the service's error body into a DownloadError: the subStatus field selects
                // one of three subscription errors, and any other value maps to UNKNOWN.
                override fun failure(error: RetrofitError) {
                    Log.e("TidalSource", "TidalDownload Failed to request track media information! "
                            + error.localizedMessage)
                    try {
                        // RetrofitError has no response for network failures, and the body may not
                        // be a TypedByteArray; either case throws here and is caught below, giving
                        // UNKNOWN.
                        val errorBody = (error.response.body as TypedByteArray).bytes
                        // A body that is not JSON, or that lacks an integer subStatus, also throws
                        // into the catch and reports UNKNOWN.
                        val substatus = JSONObject(String(errorBody)).getInt("subStatus")
                        val reasonEnum: DownloadError
                        when (substatus) {
                            5001 -> reasonEnum = DownloadError.USER_SUBSCRIPTION_NOT_VALID_FOR_FOR_CLIENT
                            5002 -> reasonEnum = DownloadError.USER_HAS_NO_VALID_SUBSCRIPTION
                            5003 -> reasonEnum = DownloadError.USER_SUBSCRIPTION_NOT_VALID_FOR_SOUND_QUALITY
                            else -> reasonEnum = DownloadError.UNKNOWN
                        }
                        onDownloadListener.onDownloadError(12, reasonEnum)
                    } catch (e: Exception) {
                        onDownloadListener.onDownloadError(12, DownloadError.UNKNOWN)
                    }

                }
            })

            // in our case, we have to wait for the callback
            return null
        }
    }

    /**
     * Start the download of a file from a well-known URL, unless the file is already cached.
     * @param track the requested track
     * @param url the URL of the digital file
     * @param listener the file download listener
     */
    private fun startDownloadFromUrl(track: Track, url: String, listener: FileDownloadListener) {
        // Checked again because the cache may have gained this track while the manifest request
        // was pending; a hit skips a second download.
        val cachedFile = fileCache.get(track.dataId)
        if (cachedFile != null) {
            listener.onDownloadSaved(cachedFile)
            return
        }
        val request = Request.Builder()
                .url(url)
                .build()
        // Uses the same OkHttpClient as the web service. enqueue runs the call on OkHttp's
        // background threads, where TidalDownloadCallback receives the track id, target folder,
        // listener and file cache.
        val connectionToEnqueue = httpClient.newCall(request)
        connectionToEnqueue.enqueue(TidalDownloadCallback(track.dataId, downloadDir, listener, fileCache))
    }

    override fun getOfflineTracksFor(query: String?, offset: Int): SourceResult<Track> {
        TODO("Not yet implemented")
    }

    override fun getDownloadedTracks(offset: Int): SourceResult<Track> {
        TODO("Not yet implemented")
    }

    override fun getAllTracks(offset: Int): SourceResult<Track> {
        TODO("Not yet implemented")
    }

    override fun getAllAlbums(offset: Int): SourceResult<Album> {
        TODO("Not yet implemented")
    }

    override fun getAllArtists(offset: Int): SourceResult<Artist> {
        TODO("Not yet implemented")
    }

    override fun getAllPlaylists(offset: Int): SourceResult<Playlist> {
        TODO("Not yet implemented")
    }

    override fun getTrackForId(trackId: String?): SourceResult<Track> {
        TODO("Not yet implemented")
    }

    override fun getOfflineArtists(offset: Int): SourceResult<Artist> {
        TODO("Not yet implemented")
    }

    override fun getArtistForId(artistId: String?): SourceResult<Artist> {
        TODO("Not yet implemented")
    }

    override fun searchOfflinePlaylists(query: String?, offset: Int): SourceResult<Playlist> {
        TODO("Not yet implemented")
    }

    override fun getPlaylistForId(playlistId: String?): SourceResult<Playlist> {
        TODO("Not yet implemented")
    }

    /**
     * Reports every track as present without any check, unlike isTrackOnStorage.
     */
    override fun isTrackPresent(track: Track?): Boolean {
        return true
    }

    /**
     * Looks only at the four-entry in-memory file cache, so a track that has been evicted from
     * fileCache reports false.
     */
    override fun isTrackOnStorage(track: Track): Boolean {
        return fileCache.get(track.dataId) != null
    }

    override fun getOfflineAlbums(offset: Int): SourceResult<Album> {
        TODO("Not yet implemented")
    }

    /**
     * The session object serves as this source's ActivityHandler.
     */
    override fun getActivityHandler(): ActivityHandler? {
        return session
    }

    override fun getAlbumForId(albumId: String?): SourceResult<Album> {
        TODO("Not yet implemented")
    }

    override fun getAlbumsFromTrack(dataId: String?, offset: Int): SourceResult<Album> {
        TODO("Not yet implemented")
    }

    /**
     * Results are cached per query string, so each distinct query keeps its own paging state. The
     * playlists section of the SearchResponse must be present, or the !! in the callback throws
     * while the response is handled.
     */
    override fun searchPlaylists(query: String, offset: Int): SourceResult<Playlist> {
        val result = getOrCreateCachedResult<Playlist>(searchPlaylistsCache, query)

        markResultLoading<Playlist>(result)
        if (result.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = result.requestedOffset + result.requestedLimit
            // query and callback are passed by name; offset, limit and country code are passed by
            // position.
            mwmService.searchPlaylists(requestOffset, limit, session.getCountryCode()!!, query = query,
                callback = object : PagedResultCallback<Playlist, TidalPlaylist, SearchResponse>(result, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        // Only the playlists section of the search response decides whether paging
                        // has ended.
                        return value!!.playlists!!.items.isEmpty()
                    }

                    // Listeners receive the updated snapshot through onPlaylistsUpdated, after
                    // success and after failure alike.
                    override fun onResultReady() {
                        val res = copyResultWithSource<Playlist>(result, id)
                        for (listener in listeners) {
                            listener.onPlaylistsUpdated(res)
                        }
                    }

                    override fun toItems(response: SearchResponse): List<TidalPlaylist> {
                        return response.playlists!!.items
                    }
                })
        } else {
            result.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(result, id)
    }

    /**
     * Same flow as searchPlaylists, cached per query in searchAlbumsCache. It reads the albums
     * section of the response and notifies listeners through onAlbumsFetched.
     */
    override fun searchAlbums(query: String, offset: Int): SourceResult<Album> {
        val result = getOrCreateCachedResult<Album>(searchAlbumsCache, query)

        markResultLoading<Album>(result)
        if (result.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = result.requestedOffset + result.requestedLimit
            mwmService.searchAlbums(requestOffset, limit, session.getCountryCode()!!, query = query,
                callback = object : PagedResultCallback<Album, TidalAlbum, SearchResponse>(result, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.albums!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Album>(result, id)
                        for (listener in listeners) {
                            listener.onAlbumsFetched(res)
                        }
                    }

                    override fun toItems(response: SearchResponse): List<TidalAlbum> {
                        return response.albums!!.items
                    }
                })
        } else {
            result.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(result, id)
    }

    /**
     * Same flow as searchPlaylists, cached per query in searchTracksCache. It reads the tracks
     * section of the response and notifies listeners through onTracksFetched.
     */
    override fun searchTracks(query: String, offset: Int): SourceResult<Track> {
        val result = getOrCreateCachedResult<Track>(searchTracksCache, query)

        markResultLoading<Track>(result)
        if (result.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = result.requestedOffset + result.requestedLimit
            mwmService.searchTracks(requestOffset, limit, session.getCountryCode()!!, query = query,
                callback = object : PagedResultCallback<Track, TidalTrack, SearchResponse>(result, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.tracks!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(result, id)
                        for (listener in listeners) {
                            listener.onTracksFetched(res)
                        }
                    }

                    override fun toItems(response: SearchResponse): List<TidalTrack> {
                        return response.tracks!!.items
                    }
                })
        } else {
            result.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(result, id)
    }

    /**
     * Same flow as searchPlaylists, cached per query in searchArtistsCache. It reads the artists
     * section of the response and notifies listeners through onArtistsFetched.
     */
    override fun searchArtists(query: String, offset: Int): SourceResult<Artist> {
        val result = getOrCreateCachedResult<Artist>(searchArtistsCache, query)

        markResultLoading<Artist>(result)
        if (result.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = result.requestedOffset + result.requestedLimit
            mwmService.searchArtists(requestOffset, limit, session.getCountryCode()!!, query = query,
                callback = object : PagedResultCallback<Artist, TidalArtist, SearchResponse>(result, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.artists!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Artist>(result, id)
                        for (listener in listeners) {
                            listener.onArtistsFetched(res)
                        }
                    }

                    override fun toItems(response: SearchResponse): List<TidalArtist> {
                        return response.artists!!.items
                    }
                })
        } else {
            result.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(result, id)
    }

    /**
     * Tracks of one album, cached by album id. The paging response items are used directly, and
     * listeners are notified through onTracksRemoved.
     */
    override fun getTracksForAlbum(albumId: String, offset: Int): SourceResult<Track> {
        val result = getOrCreateCachedResult<Track>(tracksForAlbumCache, albumId)

        markResultLoading<Track>(result)
        if (result.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = result.requestedOffset + result.requestedLimit
            mwmService.getTracksForAlbum(albumId, requestOffset, limit, session.getCountryCode()!!,
                object : PagedResultCallback<Track, TidalTrack, TidalPagingResponse<TidalTrack>>(result, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(result, id)
                        for (listener in listeners) {
                            listener.onTracksRemoved(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalTrack>): List<TidalTrack> {
                        return response.items
                    }
                })
        } else {
            result.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(result, id)
    }

    /**
     * Tracks of one playlist, cached by playlist id in tracksForPlaylistCache. Listeners are
     * notified through onTracksFiltered.
     */
    override fun getTracksForPlaylist(playlistId: String, offset: Int): SourceResult<Track> {
        val result = getOrCreateCachedResult<Track>(tracksForPlaylistCache, playlistId)

        markResultLoading<Track>(result)
        if (result.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = result.requestedOffset + result.requestedLimit
            mwmService.getTracksForPlaylist(playlistId, requestOffset, limit, session.getCountryCode()!!,
                object : PagedResultCallback<Track, TidalTrack, TidalPagingResponse<TidalTrack>>(result, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(result, id)
                        for (listener in listeners) {
                            listener.onTracksFiltered(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalTrack>): List<TidalTrack> {
                        return response.items
                    }
                })
        } else {
            result.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(result, id)
    }

    /**
     * Tracks of one artist, cached by artist id in tracksForArtistCache. Listeners are notified
     * through onTracksAdded.
     */
    override fun getTracksForArtist(artistId: String, offset: Int): SourceResult<Track> {
        val result = getOrCreateCachedResult<Track>(tracksForArtistCache, artistId)

        markResultLoading<Track>(result)
        if (result.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = result.requestedOffset + result.requestedLimit
            mwmService.getTracksForArtist(artistId, requestOffset, limit, session.getCountryCode()!!,
                object : PagedResultCallback<Track, TidalTrack, TidalPagingResponse<TidalTrack>>(result, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(result, id)
                        for (listener in listeners) {
                            listener.onTracksAdded(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalTrack>): List<TidalTrack> {
                        return response.items
                    }
                })
        } else {
            result.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(result, id)
    }

    /**
     * Albums of one artist, cached by artist id in albumsForArtistCache. Listeners are notified
     * through onAlbumsDelivered.
     */
    override fun getAlbumForArtist(artistId: String, offset: Int): SourceResult<Album> {
        val result = getOrCreateCachedResult<Album>(albumsForArtistCache, artistId)

        markResultLoading<Album>(result)
        if (result.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = result.requestedOffset + result.requestedLimit
            mwmService.getAlbumsForArtist(artistId, requestOffset, limit, session.getCountryCode()!!,
                object : PagedResultCallback<Album, TidalAlbum, TidalPagingResponse<TidalAlbum>>(result, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Album>(result, id)
                        for (listener in listeners) {
                            listener.onAlbumsDelivered(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalAlbum>): List<TidalAlbum> {
                        return response.items
                    }
                })
        } else {
            result.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(result, id)
    }

    /**
     * Same unkeyed paging as getTop20Tracks, held in newTracksResult and announced through
     * onTracksReady.
     */
    fun getNewTracks(offset: Int): SourceResult<Track> {
        val cachedResult = ensureNonNullResult<Track>(newTracksResult)
        newTracksResult = cachedResult

        markResultLoading<Track>(cachedResult)
        if (cachedResult.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = cachedResult.requestedOffset + cachedResult.requestedLimit
            mwmService.getNewTracks(requestOffset, limit, session.getCountryCode()!!,
                object : PagedResultCallback<Track, TidalTrack, TidalPagingResponse<TidalTrack>>(cachedResult, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(cachedResult, id)
                        for (listener in listeners) {
                            listener.onTracksReady(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalTrack>): List<TidalTrack> {
                        return response.items
                    }
                })
        } else {
            cachedResult.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(cachedResult, id)
    }

    /**
     * Same unkeyed paging as getTop20Tracks, held in recommendedResult and announced through
     * onTracksRetrieved.
     */
    fun getRecommendedTracks(offset: Int): SourceResult<Track> {
        val cachedResult = ensureNonNullResult<Track>(recommendedResult)
        recommendedResult = cachedResult

        markResultLoading<Track>(cachedResult)
        if (cachedResult.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = cachedResult.requestedOffset + cachedResult.requestedLimit
            mwmService.getRecommendedTracks(requestOffset, limit, session.getCountryCode()!!,
                object : PagedResultCallback<Track, TidalTrack, TidalPagingResponse<TidalTrack>>(cachedResult,
                    requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(cachedResult, id)
                        for (listener in listeners) {
                            listener.onTracksRetrieved(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalTrack>): List<TidalTrack> {
                        return response.items
                    }
                })
        } else {
            cachedResult.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(cachedResult, id)
    }

    /**
     * The signed-in user's favorite playlists, cached under the user id as a string, so each user
     * id gets its own paging state. The request also passes the arguments NAME and ASC.
     */
    override fun getOfflinePlaylists(offset: Int): SourceResult<Playlist> {
        val userId = session.getUserId()
        val cachedResult = getOrCreateCachedResult<Playlist>(myPlaylistsCache, userId.toString())

        markResultLoading<Playlist>(cachedResult)
        if (cachedResult.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = cachedResult.requestedOffset + cachedResult.requestedLimit
            // Each page item wraps a playlist. toItems unwraps them, while isLastPage tests the
            // wrapper list, which has the same length.
            mwmService.getMyPlaylists(userId, requestOffset, limit, "NAME", "ASC", session.getCountryCode()!!, object : PagedResultCallback<Playlist, TidalPlaylist, TidalPagingResponse<TidalFavoritePlaylistResponse<TidalPlaylist>>>(cachedResult, requestOffset, limit) {
                override fun toItems(response: TidalPagingResponse<TidalFavoritePlaylistResponse<TidalPlaylist>>): List<TidalPlaylist> {
                    val lst = response.items
                    val ret = ArrayList<TidalPlaylist>()
                    for (favoritePlaylist in lst) {
                        ret.add(favoritePlaylist.playlist)
                    }
                    return ret
                }

                override fun isLastPage(): Boolean {
                    return value!!.items.isEmpty()
                }

                override fun onResultReady() {
                    val source = copyResultWithSource<Playlist>(cachedResult, id)
                    for (listener in listeners) {
                        listener.onPlaylistsReady(source)
                    }
                }
            })
        } else {
            cachedResult.resultCode = SourceResult.CODE_NO_MORE_DATA
        }

        return copyResultWithSource(cachedResult, id)
    }

    /**
     * Favorite tracks of the signed-in user, keyed the same way as getOfflinePlaylists but held in
     * its own myTracksCache and announced through onTracksDownloaded.
     */
    override fun getOfflineTrackList(offset: Int): SourceResult<Track> {
        val userId = session.getUserId()
        // Cached per user id, in the same way as getOfflinePlaylists.
        val cachedResult = getOrCreateCachedResult<Track>(myTracksCache, userId.toString())

        markResultLoading<Track>(cachedResult)
        if (cachedResult.resultCode == SourceResult.CODE_MORE_DATAS) {
            val limit = 20

            val requestOffset = cachedResult.requestedOffset + cachedResult.requestedLimit
            mwmService.getMyTracks(userId, requestOffset, limit, "NAME", "ASC", session.getCountryCode()!!,
                object : PagedResultCallback<Track, TidalTrack, TidalPagingResponse<TidalFavoriteTrackResponse<TidalTrack>>>(cachedResult, requestOffset, limit) {
                    override fun isLastPage(): Boolean {
                        return value!!.items.isEmpty()
                    }

                    override fun onResultReady() {
                        val res = copyResultWithSource<Track>(cachedResult, id)
                        for (listener in listeners) {
                            listener.onTracksDownloaded(res)
                        }
                    }

                    override fun toItems(response: TidalPagingResponse<TidalFavoriteTrackResponse<TidalTrack>>): List<TidalTrack> {
                        val items = response.items
                        val tracks = ArrayList<TidalTrack>()
                        for (favoriteTracksResponse in items) {
                            // Unwraps each favorite entry to its track, keeping the order of the
                            // response.
                            tracks.add(favoriteTracksResponse.item)
                        }
                        return tracks
                    }
                })
        } else {
            cachedResult.resultCode = SourceResult.CODE_NO_MORE_DATA
        }
        return copyResultWithSource(cachedResult, id)
    }

    override fun release() {
        // Undoes the registration made in init; caches, pending requests and the HTTP client are
        // left as they are.
        session.removeConnectionListener(connectionListener)
    }

    /**
     * Retrofit callback that merges a fetched page into a cached result and notifies when done.
     * A failed request sets the result code to 42; an empty last page sets it to 2.
     */
    private abstract class PagedResultCallback<T : Data, U : T, V>(
        private val cachedResult: TidalResult<T>,
        private val offset: Int,
        private val limit: Int
    ) : Callback<V> {

        /** The last received response. */
        var value: V? = null
            /**
             * Written only by success, before isLastPage and onResultReady run. isLastPage is
             * called only from success, so its !! always finds this set.
             */
            private set

        /**
         * The error is recorded on the shared result without touching its list or paging fields.
         * The next markResultLoading turns it back into CODE_MORE_DATAS, so the same page is
         * requested again.
         */
        override fun failure(error: RetrofitError) {
            cachedResult.resultCode = SourceResult.CODE_RANDOM_ERROR
            onResultReady()
        }

        /**
         * Order matters here. value is stored first because isLastPage reads it, and updateResult
         * sets CODE_OK, which isLastPage may then replace with CODE_NO_MORE_DATA before listeners
         * see the result.
         */
        override fun success(result: V, response: Response) {
            value = result
            val items = toItems(result)
            // A List<U> is accepted as a List<T> because Kotlin's read-only List is covariant and
            // U is a subtype of T.
            updateResult(offset, limit, cachedResult, items)
            if (isLastPage()) {
                cachedResult.resultCode = SourceResult.CODE_NO_MORE_DATA
            }
            onResultReady()
        }

        protected abstract fun isLastPage(): Boolean

        abstract fun onResultReady()

        /**
         * Converts a response into the page's items; U is the service model type, which must be a
         * subtype of the public data type T.
         */
        abstract fun toItems(response: V): List<U>
    }

    companion object {

        /** Returns the cached result for [key], creating and caching a new one when missing. */
        private fun <T : Data> getOrCreateCachedResult(cache: LruCache<String, TidalResult<T>>, key: String): TidalResult<T> {
            // On a miss, the new result starts with CODE_MORE_DATAS, so the first call requests a
            // page, and it carries the key as both id and requestId.
            var result = cache.get(key)
            if (result == null) {
                result = TidalResult<T>()
                result.resultCode = SourceResult.CODE_MORE_DATAS
                result.id = key
                result.requestId = key
                // Stored before any request, so the pending callback and later calls share this
                // object. If the key is evicted, a pending callback still updates this object, but
                // later calls no longer reach it through the cache.
                cache.put(key, result)
            }
            return result
        }

        /** Returns [result], or a new result ready to be loaded when it is null. */
        private fun <T> ensureNonNullResult(result: TidalResult<T>?): TidalResult<T> {
            // Unlike getOrCreateCachedResult, this stores nothing and sets no id; callers assign
            // the returned object to their own field.
            var res = result
            if (res == null) {
                res = TidalResult<T>()
                res.resultCode = SourceResult.CODE_MORE_DATAS
            }
            return res
        }

        /** Returns a snapshot of [result] whose items are tagged with [sourceId]. */
        private fun <T : Data> copyResultWithSource(result: TidalResult<T>, sourceId: Int): TidalResult<T> {
            // Built under the result's lock, so the list, total, code and paging fields all come
            // from one consistent state.
            val copy = TidalResult<T>()
            synchronized(result) {
                copy.id = result.id
                val list = ArrayList<T>()
                // Only the list is new; its items are the same objects as in the cached result, so
                // setting sourceId below also changes them there.
                list.addAll(result.resultList)
                for (data in list) {
                    data.sourceId = sourceId
                }
                // Wrapped as read-only, so holders of the snapshot cannot add or remove items.
                copy.resultList = Collections.unmodifiableList(list)
                copy.total = result.total
                copy.resultCode = result.resultCode
                // requestId is taken from id. For keyed caches both hold the key, while results
                // from ensureNonNullResult have no id set in this class.
                copy.requestId = result.id
                copy.requestedOffset = result.requestedOffset
                copy.requestedLimit = result.requestedLimit
            }
            return copy
        }

        /** Appends to [list] the items of [newItems] that it does not already contain. */
        private fun <T : Data> mergeResults(list: List<T>, newItems: List<T>): List<T> {
            // Starts from a copy, so the list held by the cached result is never changed in place;
            // updateResult swaps in the returned list instead.
            val merged = ArrayList<T>(list)
            for (data in newItems) {
                var isNew = true
                // Each new item is compared with Data.Utils.equals only against the items present
                // before this merge, so the cost grows with both list sizes. Example: existing [a,
                // b] and new [b, c] give [a, b, c].
                for (existing in list) {
                    if (Data.Utils.equals(existing, data)) {
                        isNew = false
                        break
                    }
                }
                if (isNew) {
                    merged.add(data)
                }
            }
            return merged
        }

        /** Marks [result] as loadable again unless its last page was already reached. */
        private fun <T> markResultLoading(result: TidalResult<T>) {
            // Locked on the result so this change does not interleave with updateResult or with
            // taking a snapshot.
            synchronized(result) {
                if (result.resultCode != SourceResult.CODE_NO_MORE_DATA) {
                    result.resultCode = SourceResult.CODE_MORE_DATAS
                }
            }
        }

        /** Merges a fetched page into [result]. */
        private fun <T : Data> updateResult(offset: Int, limit: Int, result: TidalResult<T>, items: List<T>) {
            // Replaces the list reference rather than editing the list, so a reader still holding
            // the old list sees no change.
            synchronized(result) {
                val resultList = result.resultList
                val merged = mergeResults(resultList, items)
                result.resultList = merged
                // total counts the merged items rather than a figure from the service: after a
                // page of 20 and then 7 new items, it is 27.
                result.total = merged.size
                result.resultCode = SourceResult.CODE_OK
                // These two fields drive the next request: offset 40 with limit 20 makes the
                // following call ask for offset 60.
                result.requestedOffset = offset
                result.requestedLimit = limit
            }
        }
    }
}
