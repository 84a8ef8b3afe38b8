/*
 * Describes for Retrofit 1 the asynchronous GET calls the SDK makes to the Tidal API: playback
 * manifests, featured, top, rising and recommended track lists, the user's playlists and favorite
 * tracks, sessions, album, artist and playlist contents, and search. Retrofit fills each path
 * segment and query parameter from the annotated arguments, and hands the parsed body or a failure
 * to the trailing Callback. @Keep stops code shrinking from removing or renaming the interface,
 * because Retrofit reaches it through a reflection proxy. Kotlin default values apply only to
 * Kotlin callers; a Java caller must pass every argument, including each default.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.web_request

import androidx.annotation.Keep

import com.ralvalor.sdk.android.multisource.tidal.TidalAlbum
import com.ralvalor.sdk.android.multisource.tidal.TidalPlaylist
import com.ralvalor.sdk.android.multisource.tidal.TidalTrack
import com.ralvalor.sdk.android.multisource.tidal.internal.models.SearchResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalFavoritePlaylistResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalFavoriteTrackResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalPagingResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalUserResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TrackManifestResponse

import retrofit.Callback
import retrofit.http.GET
import retrofit.http.Path
import retrofit.http.Query

/**
 * The Tidal web service
 *
 */

@Keep
internal interface MwmWrapperTidalService {

    /**
     * Get the manifest of a track
     */
    @GET("/tracks/{trackId}/playbackinfopostpaywall")
    fun getTrackManifest(@Path("trackId") trackId: String,
                    @Query("playbackmode") playbackMode: String = "STREAM",
                    @Query("assetpresentation") assetPresentation: String = "FULL",
                    @Query("audioquality") audioQuality: String = "HIGH",
                         callback: Callback<TrackManifestResponse>)

    /**
     * Get the new tracks
     */
    @GET("/featured/new/tracks")
    fun getNewTracks(@Query("offset") offset: Int,
                     @Query("limit") limit: Int,
                     @Query("countryCode") countryCode: String,
                     callback: Callback<TidalPagingResponse<TidalTrack>>)

    /**
     * Get the top tracks
     */
    @GET("/featured/top/tracks")
    fun getTop20Tracks(@Query("offset") offset: Int,
                       @Query("limit") limit: Int,
                       @Query("countryCode") countryCode: String,
                       callback: Callback<TidalPagingResponse<TidalTrack>>)

    /**
     * Get rising tracks
     */
    @GET("/rising/new/tracks")
    fun getRisingTracks(@Query("offset") offset: Int,
                        @Query("limit") limit: Int,
                        @Query("countryCode") countryCode: String,
                        callback: Callback<TidalPagingResponse<TidalTrack>>)

    /**
     * Get the recommended tracks
     */
    @GET("/featured/recommended/tracks")
    fun getRecommendedTracks(@Query("offset") offset: Int,
                             @Query("limit") limit: Int,
                             @Query("countryCode") countryCode: String,
                             callback: Callback<TidalPagingResponse<TidalTrack>>)

    /**
     * Get a list of the user's playlists
     */
    @GET("/users/{userId}/playlistsAndFavoritePlaylists")
    fun getMyPlaylists(@Path("userId") userId: Long,
                       @Query("offset") offset: Int,
                       @Query("limit") limit: Int,
                       @Query("order") order: String,
                       @Query("orderDirection") orderDirection: String,
                       @Query("countryCode") countryCode: String,
                       callback: Callback<TidalPagingResponse<TidalFavoritePlaylistResponse<TidalPlaylist>>>)

    /**
     * Get a list of the user's tracks
     */
    @GET("/users/{userId}/favorites/tracks")
    fun getMyTracks(@Path("userId") userId: Long,
                       @Query("offset") offset: Int,
                       @Query("limit") limit: Int,
                       @Query("order") order: String,
                       @Query("orderDirection") orderDirection: String,
                       @Query("countryCode") countryCode: String,
                       callback: Callback<TidalPagingResponse<TidalFavoriteTrackResponse<TidalTrack>>>)

    /**
     * Get the user's sessions
     */
    @GET("/sessions/")
    fun getUserSessions(callback: Callback<TidalUserResponse>)

    /**
     * Get the tracks for an album
     */
    @GET("/albums/{albumId}/tracks")
    fun getTracksForAlbum(@Path("albumId") albumId: String,
                          @Query("offset") offset: Int,
                          @Query("limit") limit: Int,
                          @Query("countryCode") countryCode: String,
                          callback: Callback<TidalPagingResponse<TidalTrack>>)

    /**
     * Get the tracks for an artist
     */
    @GET("/artists/{artistId}/toptracks")
    fun getTracksForArtist(@Path("artistId") artistId: String,
                           @Query("offset") offset: Int,
                           @Query("limit") limit: Int,
                           @Query("countryCode") countryCode: String,
                           callback: Callback<TidalPagingResponse<TidalTrack>>)

    /**
     * Get the tracks for a playlist
     */
    @GET("/playlists/{playlistId}/tracks")
    fun getTracksForPlaylist(@Path("playlistId") playlistId: String,
                             @Query("offset") offset: Int,
                             @Query("limit") limit: Int,
                             @Query("countryCode") countryCode: String,
                             callback: Callback<TidalPagingResponse<TidalTrack>>)

    /**
     * Get the albums for an artist
     */
    @GET("/artists/{artistId}/albums")
    fun getAlbumsForArtist(@Path("artistId") artistId: String,
                           @Query("offset") offset: Int,
                           @Query("limit") limit: Int,
                           @Query("countryCode") countryCode: String,
                           callback: Callback<TidalPagingResponse<TidalAlbum>>)

    /**
     * Search the tracks
     */
    @GET("/search")
    fun searchTracks(@Query("offset") offset: Int,
                     @Query("limit") limit: Int,
                     @Query("countryCode") countryCode: String,
                     @Query("types") types: String? = "TRACKS",
                     @Query("query") query: String,
                     callback: Callback<SearchResponse>)
    /**
     * Search the albums
     */
    @GET("/search")
    fun searchAlbums(@Query("offset") offset: Int,
                     @Query("limit") limit: Int,
                     @Query("countryCode") countryCode: String,
                     @Query("types") types: String? = "ALBUMS",
                     @Query("query") query: String,
                     callback: Callback<SearchResponse>)
    /**
     * Search the artists
     */
    @GET("/search")
    fun searchArtists(@Query("offset") offset: Int,
                      @Query("limit") limit: Int,
                      @Query("countryCode") countryCode: String,
                      @Query("types") types: String? = "ARTISTS",
                      @Query("query") query: String,
                         callback: Callback<SearchResponse>)

    /**
     * Search the playlists
     */
    @GET("/search")
    fun searchPlaylists(@Query("offset") offset: Int,
                        @Query("limit") limit: Int,
                        @Query("countryCode") countryCode: String,
                        @Query("types") types: String? = "PLAYLISTS",
                        @Query("query") query: String,
                         callback: Callback<SearchResponse>)

    /**
     * Most list calls page with offset and limit and need a countryCode. The four search methods
     * share the /search path and differ only in their default types value, so a caller that passes
     * types explicitly decides what any of them returns. ENDPOINT_PROD and IMAGES_ENDPOINT are
     * vals and not consts because each is read from a system property once, when the companion is
     * first initialized. Setting the property after that point changes neither value, so any
     * override must be in place before the first access.
     */
    companion object {
         // The staging API host is fixed at compile time and can't be changed by a property. Like
         // the production default, it ends in /v1/ with a trailing slash, while the images host
         // has none. The method paths all begin with a slash, so a maintainer who changes one of
         // these hosts should check how the adapter joins the host to each path before relying on
         // the result.
         const val ENDPOINT_DEV = "https://api.stage.tidal.com/v1/"
         // The API host is separate from the auth host used for token calls. The system property
         // "tidal.api.base_url" points it elsewhere (a local replacement server for runs and tests).
         val ENDPOINT_PROD: String = System.getProperty("tidal.api.base_url", "https://api.tidal.com/v1/")
         // Host of the cover images; the system property "tidal.images.base_url" points it elsewhere.
         val IMAGES_ENDPOINT: String = System.getProperty("tidal.images.base_url", "https://resources.tidal.com/images")
    }
}
