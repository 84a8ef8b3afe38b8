/*
 * Retrofit file endpoints relative to a base URL chosen when the adapter is built. A multipart
 * POST uploads a file under an id, and a GET downloads one; both hand the raw Response to a
 * callback.
 */
package com.belberio.android.sdk.multisource.renridex.rest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Streaming;
import retrofit.mime.TypedFile;

public interface FileService {

    @Multipart
    @POST("/{id}")
    void upload(@Path("id") String id, @Part("file") TypedFile file, Callback<Response> callback);

    @GET("/{id}")
    @Streaming
    void download(@Path("id") String id, Callback<Response> callback);
}
