/*
 * Receives the result of the cover image upload that MixUploadCallback starts and only logs its
 * HTTP status or error. Neither outcome reaches the listener or changes the mix.
 */
package app.renridex.source;

import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class CoverUploadCallback implements Callback<Response> {

    final MixUploadCallback uploadCallback;

    CoverUploadCallback(MixUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void success(Response response, Response rawResponse) {
        Log.d(RenriDexSource.LOG_TAG, "cover success : " + response.getStatus());
    }

    @Override
    public void failure(RetrofitError error) {
        Log.d(RenriDexSource.LOG_TAG, "cover failure : " + error.getLocalizedMessage());
    }
}
