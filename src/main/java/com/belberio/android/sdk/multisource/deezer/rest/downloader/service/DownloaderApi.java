package com.belberio.android.sdk.multisource.deezer.rest.downloader.service;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;

/**
 * Retrofit 1 service serving the full audio file of a Deezer track to a signed-in user.
 */
public interface DownloaderApi {

    /**
     * The raw response is streamed, so the body is read while it arrives.
     */
    @Streaming
    @GET("/tracks/{id}")
    void downloadTrack(@Query("access_token") String accessToken,
                       @Query("user_id") String userId,
                       @Path("id") String trackId,
                       Callback<Response> callback);
}
