/*
 * Token passed to OfflineListener.onFailed when the createMix request fails, carrying the
 * MixUploadCallback that made the call and its Retrofit error.
 */
package app.renridex.source;

import app.source.offline.DownloadToken;

import retrofit.RetrofitError;

class CreateFailureNotifier implements DownloadToken {

    final MixUploadCallback uploadCallback;
    final RetrofitError error;

    CreateFailureNotifier(MixUploadCallback uploadCallback, RetrofitError error) {
        this.uploadCallback = uploadCallback;
        this.error = error;
    }
}
