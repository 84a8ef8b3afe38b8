/*
 * Receives the result of the mix file upload that MixUploadCallback starts, and reaches the
 * source, mix and listener through that callback's fields. Success refreshes the downloaded mix
 * list and tells the listener. Failure first clears the mix's server info and saves it, so the
 * stored mix no longer points at a server mix, then refreshes the list and reports a
 * MixFailureNotifier.
 */
package app.renridex.source;

import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class MixUploadResponseCallback implements Callback<Response> {

    final MixUploadCallback uploadCallback;

    MixUploadResponseCallback(MixUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void success(Response response, Response rawResponse) {
        Log.d(RenriDexSource.LOG_TAG, "mix success : " + response.getStatus());
        uploadCallback.source.getDownloadedTracks(0);
        if(uploadCallback.listener != null) {
            uploadCallback.listener.onSuccess();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Log.d(RenriDexSource.LOG_TAG, "mix failure : " + error.getLocalizedMessage());
        uploadCallback.mix.removeServerInfo();
        uploadCallback.source.saveMix(uploadCallback.mix);
        uploadCallback.source.getDownloadedTracks(0);
        if (uploadCallback.listener != null) {
            MixFailureNotifier token = new MixFailureNotifier(this, error);
            uploadCallback.listener.onFailed(token);
        }
    }
}
