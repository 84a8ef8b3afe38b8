/*
 * Retrofit 1 declarations of GET requests sent to the proxy under SOUNDCLOUD_BASE_URL, each tagged
 * with a client_id query. Every method returns void and delivers its result asynchronously through
 * the trailing Callback. Path arguments fill the matching braces in the URL. Paging comes in two
 * forms: an opaque string (the "cursor" query for followers and activities, the "next" query for
 * followings), or offset and limit integers. Retrofit leaves null query values out of the URL, so
 * passing a null cursor or next omits it.
 */
package com.belberio.android.sdk.multisource.soundcloud.network.api;

import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudMeFeatures;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudPlaylist;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrackMedia;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudActivitiesModel;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudCollection;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.collection.SoundcloudUsers;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Simple Android wrapper for the Soundcloud API.
 */
public interface SoundcloudApi {

    // -- Session -- //

    @GET("/me/features")
    void getMyFeatures(
            @Query("client_id") String clientId,
            Callback<SoundcloudMeFeatures> callback);

    // -- Me -- //

    @GET("/me/followers")
    void getMyFollowers(
            @Query("client_id") String clientId,
            @Query("cursor") String cursor,
            @Query("limit") int limit,
            Callback<SoundcloudUsers> callback);

    /**
     * The argument named nextHref is sent as "cursor", and limit comes before it here, whereas
     * getMyFollowers takes cursor before limit. Callers must follow each method's own order.
     */
    @GET("/me/activities")
    void getMyActivities(
            @Query("client_id") String clientId,
            @Query("limit") int limit,
            @Query("cursor") String nextHref,
            Callback<SoundcloudActivitiesModel> callback);

    // -- Users -- //

    @GET("/users/{user_urn}/followings")
    void getUserFollowings(
            @Path("user_urn") String userUrn,
            @Query("client_id") String clientId,
            @Query("next") String nextHref,
            @Query("limit") int limit,
            Callback<SoundcloudUsers> callback);

    /**
     * Offset paging works by item count. For example, the third page of 20 uses offset 40 and
     * limit 20. The reply arrives wrapped in a SoundcloudCollection.
     */
    @GET("/users/{user_urn}/tracks/uploads")
    void getUserUploads(
            @Path("user_urn") String userUrn,
            @Query("client_id") String clientId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            Callback<SoundcloudCollection<SoundcloudTrack>> callback);

    /**
     * Same query shape and SoundcloudCollection wrapper as getUserUploads, but for the tracks the
     * user liked.
     */
    @GET("/users/{user_urn}/likes/tracks")
    void getUserLikes(
            @Path("user_urn") String userUrn,
            @Query("client_id") String clientId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            Callback<SoundcloudCollection<SoundcloudTrack>> callback);

    /**
     * Offset-paged like the track lists, with playlists in the wrapper.
     */
    @GET("/users/{user_urn}/playlists")
    void getUserPlaylists(
            @Path("user_urn") String userUrn,
            @Query("client_id") String clientId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            Callback<SoundcloudCollection<SoundcloudPlaylist>> callback);

    // -- Tracks -- //


    @GET("/tracks/{track_urn}")
    void getTrack(
            @Path("track_urn") String trackUrn,
            @Query("client_id") String clientId,
            Callback<SoundcloudTrack> callback);

    /**
     * The search text goes in "q", and Retrofit URL-encodes it. The results come back in a
     * SoundcloudCollection, while searchPlaylists returns a bare List.
     */
    @GET("/tracks")
    void searchTracks(
            @Query("client_id") String clientId,
            @Query("q") String search,
            @Query("offset") int offset,
            @Query("limit") int limit,
            Callback<SoundcloudCollection<SoundcloudTrack>> callback);

    /**
     * A null anonymousId leaves the anonymous_id query out of the URL.
     */
    @GET("/tracks/{track_urn}/play")
    void getTrackMedia(
            @Path("track_urn") String trackUrn,
            @Query("client_id") String clientId,
            @Query("anonymous_id") String anonymousId,
            Callback<SoundcloudTrackMedia> soundcloudTrackMediaCallback);

    // -- Playlists -- //

    @GET("/playlists/{playlist_urn}/tracks")
    void getPlaylistTracks(
            @Path("playlist_urn") String playlistUrn,
            @Query("client_id") String clientId,
            @Query("offset") int offset,
            @Query("limit") int limit,
            Callback<List<SoundcloudTrack>> callback);

    /**
     * Because the reply is a plain List with no wrapper, the caller advances the offset itself,
     * for example by the size of each page received.
     */
    @GET("/playlists")
    void searchPlaylists(
            @Query("client_id") String clientId,
            @Query("q") String search,
            @Query("offset") int offset,
            @Query("limit") int limit,
            Callback<List<SoundcloudPlaylist>> callback);

}
