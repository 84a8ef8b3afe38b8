/*
 * Serves tracks from a lazily built catalog module as an offline music source. While the catalog
 * sync manager reports SYNCHRONIZING, each query method records a PendingRequest and returns a
 * result still marked as requesting. Otherwise it reads the playlist repository and converts
 * CatalogTrack entries to MwmRenvozaTrack. When the sync listener sees SYNCHRONIZED, it loads the
 * synced catalog into the repository, replays the queued requests through the same query methods
 * and then notifies SyncListeners. Downloads of non-embedded tracks go through TrackStorage, and
 * their FileDownloadListeners wait as PendingDownloads until the storage listener reports success
 * or failure.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza

import android.content.Context
import app.source.MusicSource.SourceResult
import app.source.download.ActivityHandler
import app.source.download.DownloadError
import app.source.download.FileDownloadListener
import app.source.download.OfflineSource
import com.belberio.android.sdk.multisource.datamodels.Album
import com.belberio.android.sdk.multisource.datamodels.Artist
import com.belberio.android.sdk.multisource.datamodels.Playlist
import com.belberio.android.sdk.multisource.datamodels.Track
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogModule
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.UnlockCondition
import com.ralvalor.sdk.android.multisource.mwm_renvoza.playlist.PlaylistRepository
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.cache.EmbeddedTrackCache
import com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync.CatalogSyncManager
import java.io.File

/**
 * Only trackFiles is kept as a property; the other constructor arguments are captured by the lazy
 * CatalogModule initializer below.
 */
class MwmRenvozaTrackSource(
    context: Context,
    sourceId: Int,
    debug: Boolean,
    embeddedTracks: List<MwmRenvozaTrack>,
    catalogConfiguration: MwmRenvozaCatalogConfiguration,
    private val trackFiles: TrackStorage
) : OfflineSource(sourceId) {
    /**
     * The three lazy properties that follow read members of this one module, so whichever is
     * touched first builds the module exactly once.
     */
    private val catalogModule: CatalogModule by lazy {
        CatalogModule(
            context,
            debug,
            embeddedTracks,
            catalogConfiguration
        )
    }

    private val synchronizer: CatalogSyncManager by lazy {
        catalogModule.repository
    }

    private val library: PlaylistRepository by lazy {
        catalogModule.trackStore
    }

    private val embeddedTrackCache: EmbeddedTrackCache by lazy {
        catalogModule.loader
    }

    /**
     * Both listeners are created with the object but are registered only in init and unregistered
     * in release.
     */
    private val syncListener = SyncStatusListener()
    private val trackFilesListener = createTrackFilesListener()

    /**
     * A set, and PendingRequest compares by value, so a query repeated while syncing is queued and
     * replayed once.
     */
    private val pendingRequests = mutableSetOf<PendingRequest>()
    /**
     * Keyed by track id and listener, so one listener asking twice for the same track is called
     * back once.
     */
    private val pendingDownloads = mutableSetOf<PendingDownload>()
    private val syncListeners = mutableSetOf<SyncListener>()

    /**
     * Makes init and release idempotent: repeated init calls do nothing until release, and release
     * before init does nothing.
     */
    private var initialized = false

    init {
        // Reading embeddedTrackCache forces the lazy CatalogModule to be built during construction,
        // not on first query.
        embeddedTrackCache.populate()
    }

    /**
     * Duration is scaled by 1000, so a catalog value of 215 becomes 215000L; the cover becomes a
     * path resolved by TrackStorage from the medium cover.
     */
    private fun CatalogTrack.toTrack() = MwmRenvozaTrack(
        id,
        title,
        artist,
        duration * 1000L,
        trackFiles.getLocalPath(cover.medium),
        fileUrl,
        unlockId,
        bpm
    )

    private fun List<CatalogTrack>.toTrackList() = map { it.toTrack() }

    /**
     * False for a uid unknown to the repository, for embedded tracks, and for tracks with no
     * stored file.
     */
    fun isTrackDeletable(uid: String): Boolean {
        val track = library.getTrack(uid) ?: return false
        return !library.isEmbedded(uid) && trackFiles.hasTrack(track.toTrack())
    }

    override fun recordAllowed() = true

    /**
     * Matches by exact membership in each track's genres list and returns every match, with no
     * paging.
     */
    fun getTracksForGenre(id: String): SourceResult<Track> {
        val result = SourceResult<Track>()

        result.requestId = id
        // Same gate as the other queries: resultCode 1 with isRequesting true means the answer
        // will arrive later through the listeners; 0 means the list is final.
        if (synchronizer.status == CatalogSyncManager.SyncStatus.SYNCHRONIZING) {
            pendingRequests += PendingRequest(PendingRequest.Type.TRACKS_FOR_GENRE, id)
            result.setIsRequesting(true)
            result.resultCode = 1

        } else {
            result.setIsRequesting(false)
            result.resultCode = 0
            val tracks = library.getTracks().filter { id in it.genres }
            result.setResultList(tracks.toTrackList())
            result.total = tracks.size
        }
        return result
    }

    /**
     * These catalog views are not offered by this source, and every one throws, so callers must
     * stick to the track queries.
     */
    override fun getOfflineAlbums(offset: Int): SourceResult<Album> = throw UnsupportedOperationException()
    override fun getOfflineArtists(offset: Int): SourceResult<Artist> = throw UnsupportedOperationException()
    override fun getOfflineTrackList(offset: Int): SourceResult<Track> = throw UnsupportedOperationException()
    override fun getAlbumForArtist(artistId: String, offset: Int): SourceResult<Album> = throw UnsupportedOperationException()
    override fun getAlbumForId(id: String): SourceResult<Album> = throw UnsupportedOperationException()
    override fun getAlbumsFromTrack(s: String, offset: Int): SourceResult<Album> = throw UnsupportedOperationException()
    override fun getAllAlbums(offset: Int): SourceResult<Album> = throw UnsupportedOperationException()
    override fun getAllArtists(offset: Int): SourceResult<Artist> = throw UnsupportedOperationException()
    override fun getAllPlaylists(offset: Int): SourceResult<Playlist> = throw UnsupportedOperationException()
    override fun getArtistForId(id: String): SourceResult<Artist> = throw UnsupportedOperationException()
    override fun getPlaylistForId(id: String): SourceResult<Playlist> = throw UnsupportedOperationException()
    override fun getTracksForAlbum(albumId: String, offset: Int): SourceResult<Track> = throw UnsupportedOperationException()
    override fun getTracksForArtist(artistId: String, offset: Int): SourceResult<Track> = throw UnsupportedOperationException()
    override fun getOfflinePlaylists(offset: Int): SourceResult<Playlist> = throw UnsupportedOperationException()
    override fun searchOfflinePlaylists(query: String, offset: Int): SourceResult<Playlist> = throw UnsupportedOperationException()
    override fun getActivityHandler(): ActivityHandler = throw UnsupportedOperationException()

    /**
     * Returns every track whatever the offset, and total equals the list size; the offset only
     * keeps queued requests distinct.
     */
    override fun getAllTracks(offset: Int): SourceResult<Track> {
        val result = SourceResult<Track>()
        if (synchronizer.status == CatalogSyncManager.SyncStatus.SYNCHRONIZING) {
            pendingRequests += PendingRequest(PendingRequest.Type.ALL_TRACKS, offset = offset)
            result.setIsRequesting(true)
            result.resultCode = 1

        } else {
            result.setIsRequesting(false)
            result.resultCode = 0
            val tracks = library.getTracks()
            result.setResultList(tracks.toTrackList())
            result.total = tracks.size
        }
        return result
    }

    /**
     * An unknown id is not an error: resultCode 0 with an empty list and total 0.
     */
    override fun getTrackForId(id: String): SourceResult<Track> {
        val result = SourceResult<Track>()

        result.requestId = id
        if (synchronizer.status == CatalogSyncManager.SyncStatus.SYNCHRONIZING) {
            pendingRequests += PendingRequest(PendingRequest.Type.TRACK_FOR_ID, id)
            result.setIsRequesting(true)
            result.resultCode = 1

        } else {
            result.setIsRequesting(false)
            result.resultCode = 0
            val track = library.getTrack(id)
            if (track != null) {
                result.setResultList(listOf(track.toTrack()))
                result.total = 1

            } else {
                result.setResultList(listOf())
                result.total = 0
            }
        }
        return result
    }

    /**
     * Returns the playlist's own track order; an unknown playlist id gives an empty list with
     * resultCode 0.
     */
    override fun getTracksForPlaylist(playlistId: String, offset: Int): SourceResult<Track> {
        val result = SourceResult<Track>()

        result.requestId = playlistId
        if (synchronizer.status == CatalogSyncManager.SyncStatus.SYNCHRONIZING) {
            pendingRequests += PendingRequest(PendingRequest.Type.TRACKS_FOR_PLAYLIST, playlistId, offset)
            result.setIsRequesting(true)
            result.resultCode = 1

        } else {
            result.setIsRequesting(false)
            result.resultCode = 0
            val playlist = library.getPlaylist(playlistId)
            if (playlist != null) {
                result.setResultList(playlist.tracks.toTrackList())
                result.total = playlist.tracks.size

            } else {
                result.setResultList(listOf())
                result.total = 0
            }
        }
        return result
    }

    override fun searchAlbums(query: String, offset: Int): SourceResult<Album> = throw UnsupportedOperationException()
    override fun searchArtists(query: String, offset: Int): SourceResult<Artist> = throw UnsupportedOperationException()
    override fun searchPlaylists(query: String, offset: Int): SourceResult<Playlist> = throw UnsupportedOperationException()

    /**
     * requestId carries the query text, so a result delivered after sync can be matched to the
     * search that asked for it.
     */
    override fun searchTracks(query: String, offset: Int): SourceResult<Track> {
        val result = SourceResult<Track>()

        result.requestId = query
        if (synchronizer.status == CatalogSyncManager.SyncStatus.SYNCHRONIZING) {
            pendingRequests += PendingRequest(PendingRequest.Type.SEARCH_TRACKS, query, offset)
            result.setIsRequesting(true)
            result.resultCode = 1

        } else {
            result.setIsRequesting(false)
            result.resultCode = 0
            // Matches any part of the title ignoring case, so "love" matches "Love Song".
            val tracks = library.getTracks().filter { it.title.contains(query, true) }
            result.setResultList(tracks.toTrackList())
            result.total = tracks.size
        }
        return result
    }

    /**
     * The sync listener is added before sync() so that a status change raised while sync runs is
     * not missed; the Context argument is not used.
     */
    override fun init(context: Context) {
        if (initialized) return

        synchronizer.addListener(syncListener)
        synchronizer.sync()

        trackFiles.addListener(trackFilesListener)

        initialized = true
    }

    /**
     * Unlike isTrackPresent, a track of another type throws here; embedded tracks count as stored
     * without checking TrackStorage.
     */
    override fun isTrackOnStorage(track: Track): Boolean {
        if (track !is MwmRenvozaTrack) throw IllegalStateException("The track requested is not instance of MWMRenvozaTracks")
        return library.isEmbedded(track.dataId) || trackFiles.hasTrack(track)
    }

    /**
     * True only when the repository knows the track id; a foreign track type gives false.
     */
    override fun isTrackPresent(track: Track): Boolean {
        if (track !is MwmRenvozaTrack) return false
        return library.getTrack(track.dataId) != null
    }

    override fun getDownloadedTracks(offset: Int): SourceResult<Track> = throw UnsupportedOperationException()
    override fun getOfflineTracksFor(id: String, offset: Int): SourceResult<Track> = throw UnsupportedOperationException()

    /**
     * Unregisters the listeners that init added; queued requests and downloads stay in their sets.
     */
    override fun release() {
        if (!initialized) return

        trackFiles.removeListener(trackFilesListener)

        synchronizer.removeListener(syncListener)

        initialized = false
    }

    /**
     * Includes only tracks the repository marks as embedded, not those saved through TrackStorage.
     */
    fun getOfflineTracks(): List<Track> {
        val playable = library.getTracks().filter { library.isEmbedded(it.id) }
        return playable.toTrackList()
    }

    /**
     * Returns whatever the repository holds for this id, or null.
     */
    fun getPlaylistEntry(id: String): UnlockCondition? {
        return library.getTrackInfo(id)
    }

    /**
     * Embedded tracks are skipped silently, but a non-embedded id missing from the repository
     * throws.
     */
    fun removeTrackFile(trackId: String) {
        if (library.isEmbedded(trackId)) return

        val track = library.getTrack(trackId)
            ?: throw IllegalStateException("Track with id '$trackId' is not found")

        trackFiles.deleteTrack(track.toTrack())
    }

    /**
     * Returns a File at once for embedded or already stored tracks. Otherwise it starts a save and
     * returns null, and the file is later delivered to the listener through trackFilesListener. A
     * foreign track type gets error code 11 with WRONG_TRACK_SOURCE.
     */
    override fun downloadTrack(track: Track, listener: FileDownloadListener?): File? {
        if (track !is MwmRenvozaTrack) {
            listener?.onDownloadError(11, DownloadError.WRONG_TRACK_SOURCE)
            return null
        }

        if (library.isEmbedded(track.dataId)) {
            // Embedded tracks are served from the embedded track cache, populated before the file is
            // looked up.
            embeddedTrackCache.populate()
            return embeddedTrackCache.getFile(track.dataId)

        } else {
            if (trackFiles.hasTrack(track)) return trackFiles.getTrackFile(track)

            // With a null listener the save still starts, but nobody is told when it finishes.
            if (listener != null) {
                pendingDownloads += PendingDownload(track.dataId, listener)
            }

            // Called even if a save for this track is already pending; the storage listener
            // answers every matching pending entry.
            trackFiles.saveTrack(track)
        }
        return null
    }

    /**
     * Both callbacks answer every pending download with the track's id and then remove them. The
     * removeAll runs after forEach, so the set is not changed while it is being iterated.
     */
    private fun createTrackFilesListener(): TrackStorage.Listener {
        return object : TrackStorage.Listener {
            override fun onTrackReady(track: MwmRenvozaTrack) {
                pendingDownloads.forEach {
                    if (it.trackId == track.dataId) {
                        val file = trackFiles.getTrackFile(track)
                        // The storage reported the track ready but returned no file, so this is
                        // reported as UNKNOWN with code 11.
                        if (file == null) {
                            it.listener.onDownloadError(11, DownloadError.UNKNOWN)

                        } else {
                            it.listener.onDownloadSaved(file)
                        }
                    }
                }
                pendingDownloads.removeAll { it.trackId == track.dataId }
            }

            override fun onTrackError(track: MwmRenvozaTrack, error: Throwable) {
                pendingDownloads.forEach {
                    if (it.trackId == track.dataId) {
                        it.listener.onDownloadError(11, DownloadError.UNKNOWN)
                    }
                }
                pendingDownloads.removeAll { it.trackId == track.dataId }
            }
        }
    }

    /**
     * Acts only on transitions to SYNCHRONIZED and ignores every other status.
     */
    private inner class SyncStatusListener : CatalogSyncManager.CatalogSyncListener {
        override fun onChanged() {
            if (synchronizer.status != CatalogSyncManager.SyncStatus.SYNCHRONIZED) return

            // Must run before the replay below, because the replayed queries read the repository.
            library.setPlaylist(synchronizer.catalog)

            // Answer the requests received while the catalog was synchronizing
            val requests = pendingRequests.toList()
            pendingRequests.clear()
            // Each queued request is rerun once per listener, and the callback depends on its
            // type. Playlist queries go to onTracksFiltered, searches to onTracksFetched,
            // all-tracks and by-id queries to onTracksChanged, and genre queries to onTracksMoved.
            // The data!! calls hold because every type except ALL_TRACKS is queued with its id or
            // query.
            requests.forEach {
                when (it.type) {
                    PendingRequest.Type.TRACKS_FOR_PLAYLIST -> {
                        listeners.forEach { listener ->
                            listener.onTracksFiltered(getTracksForPlaylist(it.data!!, it.offset))
                        }
                    }
                    PendingRequest.Type.SEARCH_TRACKS -> {
                        listeners.forEach { listener ->
                            listener.onTracksFetched(searchTracks(it.data!!, it.offset))
                        }
                    }
                    PendingRequest.Type.ALL_TRACKS -> {
                        listeners.forEach { listener ->
                            listener.onTracksChanged(getAllTracks(it.offset))
                        }
                    }
                    PendingRequest.Type.TRACK_FOR_ID -> {
                        listeners.forEach { listener ->
                            listener.onTracksChanged(getTrackForId(it.data!!))
                        }
                    }
                    PendingRequest.Type.TRACKS_FOR_GENRE -> {
                        listeners.forEach { listener ->
                            listener.onTracksMoved(getTracksForGenre(it.data!!))
                        }
                    }
                    else -> throw IllegalStateException("Pending Request Type not managed : ${it.type}")
                }
            }
            // SyncListeners are called after all replayed results have been delivered.
            syncListeners.forEach { it.onSynchronized() }
        }
    }

    /**
     * Hand-written value equality over type, data and offset. For example, two
     * searchTracks("rock", 0) calls during sync build equal requests with equal hashes, so the set
     * keeps one.
     */
    private class PendingRequest(val type: Type, val data: String? = null, val offset: Int = 0) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PendingRequest) return false

            if (type != other.type) return false
            if (data != other.data) return false
            if (offset != other.offset) return false

            return true
        }

        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + (data?.hashCode() ?: 0)
            result = 31 * result + offset
            return result
        }

        override fun toString(): String {
            return "PendingRequest(type=$type, data=$data, offset=$offset)"
        }

        /**
         * One value per query method that can be deferred while syncing.
         */
        enum class Type {
            TRACKS_FOR_PLAYLIST,
            SEARCH_TRACKS,
            ALL_TRACKS,
            TRACK_FOR_ID,
            TRACKS_FOR_GENRE
        }
    }

    /**
     * Ties a FileDownloadListener to the track id it waits for; equality covers both fields.
     */
    private class PendingDownload(val trackId: String, val listener: FileDownloadListener) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PendingDownload) return false

            if (trackId != other.trackId) return false
            if (listener != other.listener) return false

            return true
        }

        override fun hashCode(): Int {
            var result = trackId.hashCode()
            result = 31 * result + listener.hashCode()
            return result
        }

        override fun toString(): String {
            return "PendingDownload(trackId=$trackId, listener=$listener)"
        }
    }

    /**
     * Called each time the sync listener handles a SYNCHRONIZED status, after pending requests
     * have been answered.
     */
    interface SyncListener {
        fun onSynchronized()
    }
}
