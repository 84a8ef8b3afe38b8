/*
 * Declares the Deezer REST calls as a Retrofit 1 interface; DeezerClient turns it into a proxy
 * whose paths resolve against the configured base URL. Each method is an asynchronous GET: it
 * returns void, and Retrofit delivers the parsed body or the error to the trailing Callback. Paged
 * calls take index and limit as nullable Integer query parameters, and Retrofit 1 leaves out any
 * query parameter whose value is null. @Path ids are substituted into the URL, and every request
 * also carries access_token when DeezerClient's interceptor finds a stored token.
 */
package com.belberio.android.sdk.multisource.deezer.client.service.api;

import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.deezer.model.DeezerAlbum;
import com.belberio.android.sdk.multisource.deezer.model.DeezerArtist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerGenre;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerRadio;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.belberio.android.sdk.multisource.deezer.model.DeezerUser;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCharts;
import com.belberio.android.sdk.multisource.deezer.model.collection.DeezerCollection;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The method names and paths must stay in step with the server routes, because Retrofit builds the
 * URL only from the annotations and never checks it.
 */
public interface DeezerApi {

    //////////////////////////////
    //// CURRENT USER CALLS  ////
    ////////////////////////////

    @GET("/user/me")
    void getCurrentUser(Callback<DeezerUser> userCallback);

    /**
     * No user id appears in the path, so the user is identified only by the access_token parameter
     * that DeezerClient adds; the same holds for every other /user/me call.
     */
    @GET("/user/me/history")
    void getUserHistory(@Query("index") @Nullable Integer index,
                        @Query("limit") @Nullable Integer limit,
                        Callback<DeezerCollection<DeezerTrack>> tracksCallback);

    /**
     * Passing null for both index and limit sends a bare /user/me/tracks with no paging
     * parameters.
     */
    @GET("/user/me/tracks")
    void getUserTracks(@Query("index") @Nullable Integer index,
                       @Query("limit") @Nullable Integer limit,
                       Callback<DeezerCollection<DeezerTrack>> tracksCallback);

    @GET("/user/me/albums")
    void getUserAlbums(@Query("index") @Nullable Integer index,
                       @Query("limit") @Nullable Integer limit,
                       Callback<DeezerCollection<DeezerAlbum>> albumsCallback);

    @GET("/user/me/artists")
    void getUserArtists(@Query("index") @Nullable Integer index,
                        @Query("limit") @Nullable Integer limit,
                        Callback<DeezerCollection<DeezerArtist>> artistsCallback);

    @GET("/user/me/playlists")
    void getUserPlaylists(@Query("index") @Nullable Integer index,
                          @Query("limit") @Nullable Integer limit,
                          Callback<DeezerCollection<DeezerPlaylist>> playlistsCallback);

    @GET("/user/me/radios")
    void getUserRadios(@Query("index") @Nullable Integer index,
                       @Query("limit") @Nullable Integer limit,
                       Callback<DeezerCollection<DeezerRadio>> radiosCallback);

    /**
     * The four recommendation calls differ only in path and element type; each returns a
     * DeezerCollection parsed from the response.
     */
    @GET("/user/me/recommendations/tracks")
    void getRecommendedTracks(@Query("index") @Nullable Integer index,
                              @Query("limit") @Nullable Integer limit,
                              Callback<DeezerCollection<DeezerTrack>> tracksCallback);

    @GET("/user/me/recommendations/albums")
    void getRecommendedAlbums(@Query("index") @Nullable Integer index,
                              @Query("limit") @Nullable Integer limit,
                              Callback<DeezerCollection<DeezerAlbum>> albumsCallback);

    @GET("/user/me/recommendations/playlists")
    void getRecommendedPlaylists(@Query("index") @Nullable Integer index,
                                 @Query("limit") @Nullable Integer limit,
                                 Callback<DeezerCollection<DeezerPlaylist>> playlistsCallback);

    @GET("/user/me/recommendations/radios")
    void getRecommendedRadios(@Query("index") @Nullable Integer index,
                              @Query("limit") @Nullable Integer limit,
                              Callback<DeezerCollection<DeezerRadio>> radiosCallback);

    //////////////////////////
    //// ARTIST CALLS  ////
    ////////////////////////

    @GET("/artist/{id}")
    void getArtist(@Path("id") String artistId, Callback<DeezerArtist> artistCallback);

    /**
     * Example: getArtistAlbums("27", 25, 25, cb) requests /artist/27/albums?index=25&limit=25,
     * plus access_token when a token is stored.
     */
    @GET("/artist/{id}/albums")
    void getArtistAlbums(@Path("id") String artistId,
                         @Query("index") @Nullable Integer index,
                         @Query("limit") @Nullable Integer limit,
                         Callback<DeezerCollection<DeezerAlbum>> albumsCallback);

    /**
     * The top list is paged with the same index and limit pair, and the elements are parsed as
     * DeezerTrack.
     */
    @GET("/artist/{id}/top")
    void getArtistTopTracks(@Path("id") String artistId,
                            @Query("index") @Nullable Integer index,
                            @Query("limit") @Nullable Integer limit,
                            Callback<DeezerCollection<DeezerTrack>> tracksCallback);
    //////////////////////////
    //// ALBUM CALLS  ////
    ////////////////////////

    @GET("/album/{id}")
    void getAlbum(@Path("id") String albumId, Callback<DeezerAlbum> albumCallback);

    /**
     * The album id is a String and goes into the path unchanged apart from Retrofit's URL
     * encoding.
     */
    @GET("/album/{id}/tracks")
    void getAlbumTracks(@Path("id") String albumId,
                        @Query("index") @Nullable Integer index,
                        @Query("limit") @Nullable Integer limit,
                        Callback<DeezerCollection<DeezerTrack>> tracksCallback);

    //////////////////////////
    //// PLAYLIST CALLS  ////
    ////////////////////////

    @GET("/playlist/{id}")
    void getPlaylist(@Path("id") String playlistId, Callback<DeezerPlaylist> playlistCallback);

    /**
     * The elements are parsed as DeezerTrack, the same element type the user and radio track lists
     * use.
     */
    @GET("/playlist/{id}/tracks")
    void getPlaylistTracks(@Path("id") String playlistId,
                           @Query("index") @Nullable Integer index,
                           @Query("limit") @Nullable Integer limit,
                           Callback<DeezerCollection<DeezerTrack>> tracksCallback);



    //////////////////////////
    ////  TRACK CALLS    ////
    ////////////////////////

    @GET("/track/{id}")
    void getTrack(@Path("id") String trackId, Callback<DeezerTrack> trackCallback);

    ////////////////////////////
    //// UTILITES CALLS    ////
    //////////////////////////

    @GET("/editorial/{id}/charts")
    void getEditorialCharts(@Path("id") String editoId,
                            @Query("index") @Nullable Integer index,
                            @Query("limit") @Nullable Integer limit,
                            Callback<DeezerCharts> chartsCallback);

    /**
     * This call takes no path id; a null index and a null limit leave the query empty.
     */
    @GET("/genre")
    void getGenres(@Query("index") @Nullable Integer index,
                   @Query("limit") @Nullable Integer limit,
                   Callback<DeezerCollection<DeezerGenre>> genresCallback);

    /**
     * The genre id comes from the Deezer genre list, such as the one getGenres returns.
     */
    @GET("/genre/{id}/radios")
    void getGenreRadios(@Path("id") String genreId,
                        @Query("index") @Nullable Integer index,
                        @Query("limit") @Nullable Integer limit,
                        Callback<DeezerCollection<DeezerRadio>> radiosCallback);

    /**
     * This call sits with the utility calls but uses the /user/me prefix, so it depends on the
     * access token like the current-user calls.
     */
    @GET("/user/me/flow")
    void getFlowTracks(@Query("index") @Nullable Integer index,
                       @Query("limit") @Nullable Integer limit,
                       Callback<DeezerCollection<DeezerTrack>> tracksCallback);

    /**
     * The radio id can come from any DeezerRadio returned by the radio list calls.
     */
    @GET("/radio/{id}/tracks")
    void getRadioTracks(@Path("id") String radioId,
                        @Query("index") @Nullable Integer index,
                        @Query("limit") @Nullable Integer limit,
                        Callback<DeezerCollection<DeezerTrack>> tracksCallback);

    ///////////////////////////
    //// SEARCH CALLS     ////
    /////////////////////////

    @GET("/search/track")
    void searchTracks(@Query("q") String query,
                      @Query("index") @Nullable Integer index,
                      @Query("limit") @Nullable Integer limit,
                      Callback<DeezerCollection<DeezerTrack>> tracksCallback);

    /**
     * The query text is sent as q, URL-encoded by Retrofit; a null query leaves q out of the
     * request.
     */
    @GET("/search/album")
    void searchAlbums(@Query("q") String query,
                      @Query("index") @Nullable Integer index,
                      @Query("limit") @Nullable Integer limit,
                      Callback<DeezerCollection<DeezerAlbum>> albumsCallback);

    /**
     * Same paging and q handling as searchTracks; only the path and the element type differ.
     */
    @GET("/search/artist")
    void searchArtists(@Query("q") String query,
                       @Query("index") @Nullable Integer index,
                       @Query("limit") @Nullable Integer limit,
                       Callback<DeezerCollection<DeezerArtist>> artistsCallback);

    /**
     * Results are parsed as DeezerPlaylist.
     */
    @GET("/search/playlist")
    void searchPlaylists(@Query("q") String query,
                         @Query("index") @Nullable Integer index,
                         @Query("limit") @Nullable Integer limit,
                         Callback<DeezerCollection<DeezerPlaylist>> playlistsCallback);
}
