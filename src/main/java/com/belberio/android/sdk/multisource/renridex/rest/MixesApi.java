/*
 * Retrofit interface for the mix service. Mixes are created and listed per device at the same
 * device path, and both calls deliver their results asynchronously through callbacks.
 */
package com.belberio.android.sdk.multisource.renridex.rest;

import com.belberio.android.sdk.multisource.renridex.model.dist.RenriDexDist;
import com.belberio.android.sdk.multisource.renridex.model.dist.ResultMixes;
import com.belberio.android.sdk.multisource.renridex.model.dist.ResultUpload;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface MixesApi {

    /**
     * The mix is sent as the request body through the adapter's converter, and the upload result
     * comes back in the callback.
     */
    @POST("/devices/{deviceid}/mixes/")
    void createMix(@Path("deviceid") String deviceId, @Body RenriDexDist mix, Callback<ResultUpload> result);

    @GET("/devices/{deviceid}/mixes/")
    void getMixes(@Path("deviceid") String deviceId, Callback<ResultMixes> results);
}
