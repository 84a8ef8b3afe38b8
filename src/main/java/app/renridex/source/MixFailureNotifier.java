/*
 * Token passed to OfflineListener.onFailed when the mix file upload fails, carrying the
 * MixUploadResponseCallback that received the failure and its Retrofit error.
 */
package app.renridex.source;

import app.source.offline.DownloadToken;

import retrofit.RetrofitError;

class MixFailureNotifier implements DownloadToken {

    final MixUploadResponseCallback responseCallback;
    final RetrofitError error;

    MixFailureNotifier(MixUploadResponseCallback responseCallback, RetrofitError error) {
        this.responseCallback = responseCallback;
        this.error = error;
    }
}
