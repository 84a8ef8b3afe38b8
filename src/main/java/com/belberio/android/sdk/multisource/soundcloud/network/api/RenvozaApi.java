package com.belberio.android.sdk.multisource.soundcloud.network.api;

import com.belberio.android.sdk.multisource.soundcloud.model.renvoza.RenvozaExplore;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Renvoza API
 */
public interface RenvozaApi {

    // -- Explore -- //

    /**
     * Get an Explore feed.
     * @param callback The callback
     */
    @GET("/v1/music/source/soundcloud/explore/")
    void getExplore(Callback<RenvozaExplore> callback);
}
