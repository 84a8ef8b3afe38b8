/*
 * Handles the server reply to createMix and then starts the file uploads. On success it stores the
 * server mix id and share URL on the mix and saves it. It then refreshes the downloaded list and
 * sends the mix file to the upload URL from the reply, plus a JPEG cover when the mix has one. The
 * mix upload reports back through MixUploadResponseCallback, which reaches source, mix and
 * listener through this object's fields; the cover upload result is only logged. On failure the
 * listener gets a CreateFailureNotifier.
 */
package app.renridex.source;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.sdk.media.library.core.renridex.http.FileNameSanitizer;
import app.sdk.media.library.core.renridex.http.UploadBody;
import app.sdk.media.library.core.renridex.http.UrlHelper;
import app.source.offline.OfflineListener;

import com.belberio.android.sdk.multisource.renridex.model.dist.ResultUpload;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

class MixUploadCallback implements Callback<ResultUpload> {

    final RenriDexSource source;
    final RenriDex mix;
    final OfflineListener listener;

    MixUploadCallback(RenriDexSource source, RenriDex mix, OfflineListener listener) {
        this.source = source;
        this.mix = mix;
        this.listener = listener;
    }

    @Override
    public void success(ResultUpload resultUpload, Response response) {
        Log.d(RenriDexSource.LOG_TAG, "createMix success : " + response.getStatus());
        Log.d(RenriDexSource.LOG_TAG, "path : " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
        // The server ids are saved before any upload starts, so MixUploadResponseCallback.failure
        // must clear them again with removeServerInfo if the file upload fails.
        mix.setServerMixId(resultUpload.getMixId());
        mix.setServerShareUrl(resultUpload.getShareUrl());
        source.saveMix(mix);
        // Reloads the downloaded mixes so the new server ids reach listeners once that reload's
        // own server check finishes.
        source.getDownloadedTracks(0);

        Uri dataUri = Uri.parse(mix.getDataUri());
        File mixFile = new File(dataUri.getPath());
        File coverFile = null;

        // A null cover means only the mix file is uploaded and no cover request is made.
        if(mix.getCover(0, 0) != null) {
            Uri coverUri = Uri.parse(mix.getCover(0, 0));
            coverFile = new File(coverUri.getPath());
        }

        if(listener != null) {
            listener.onCanceled();
        }

        // Spaces become underscores before sanitizing, so a file named "my mix.mp3" reaches
        // FileNameSanitizer as "my_mix.mp3"; the listener is handed to the body as well.
        UploadBody uploadBody = new UploadBody(FileNameSanitizer.sanitize(mixFile.getName().replaceAll(" ", "_")), mixFile, listener);
        // Each upload URL from the reply is split into a base URL that selects the service and a
        // path passed to the call.
        source.restClient.getMixUploadService(UrlHelper.getBaseUrl(resultUpload.getMixUploadUrl()))
                .upload(UrlHelper.getPath(resultUpload.getMixUploadUrl()), uploadBody, new MixUploadResponseCallback(this));

        if (coverFile != null) {
            TypedFile coverBody = new TypedFile("image/jpeg", coverFile);
            source.restClient.getCoverUploadService(UrlHelper.getBaseUrl(resultUpload.getCoverUploadUrl()))
                    .upload(UrlHelper.getPath(resultUpload.getCoverUploadUrl()), coverBody, new CoverUploadCallback(this));
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Log.d(RenriDexSource.LOG_TAG, "createMix failure : " + error.getLocalizedMessage());
        if(listener != null) {
            CreateFailureNotifier token = new CreateFailureNotifier(this, error);
            listener.onFailed(token);
        }
    }
}
