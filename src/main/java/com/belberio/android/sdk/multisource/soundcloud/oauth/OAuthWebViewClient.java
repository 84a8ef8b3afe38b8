/*
 * Watches the WebView's page loads for the OAuth redirect. When a URL matches, it takes the "code"
 * query parameter and exchanges it through SoundcloudOAuthApi.requestToken. Each intercepted
 * redirect ends in a single onSuccess or onFailure on the listener, with a missing code or a
 * failed or empty token reply counting as failure. Pages that don't match load normally.
 */
package com.belberio.android.sdk.multisource.soundcloud.oauth;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvoza.core.util.Preconditions;
import com.belberio.android.sdk.multisource.soundcloud.network.ApiClient;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.OAuthCredential;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class OAuthWebViewClient extends WebViewClient {

    private final ApiClient apiClient;
    private final OAuthListener listener;
    private final String clientId;
    private final String clientSecret;
    private final String redirectUri;
    private final String soundcloudHost;

    /**
     * Every argument is checked for null, so the launching intent must carry all four string
     * extras that ConnectionActivity reads.
     */
    OAuthWebViewClient(ApiClient apiClient,
                       String clientId,
                       String clientSecret,
                       String redirectUri,
                       String soundcloudHost,
                       OAuthListener listener) {

        Preconditions.checkNotNull(apiClient);
        Preconditions.checkNotNull(clientId);
        Preconditions.checkNotNull(clientSecret);
        Preconditions.checkNotNull(redirectUri);
        Preconditions.checkNotNull(soundcloudHost);
        Preconditions.checkNotNull(listener);

        this.apiClient = apiClient;
        this.listener = listener;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.soundcloudHost = soundcloudHost;
    }

    private void requestToken(final String code) {

        apiClient.getOAuthApi().requestToken(clientId, redirectUri, clientSecret, "authorization_code", code, new Callback<OAuthCredential>() {
            @Override
            public void success(OAuthCredential credential, Response response) {
                // A successful HTTP reply whose body converts to null is reported as a failure
                // instead of being passed on.
                if (credential != null) {
                    listener.onSuccess(credential);
                } else {
                    Log.e("SoundcloudOAuthWVC", "Error during requesting the UserToken from UserCode, error -> object response is null");
                    listener.onFailure();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("SoundcloudOAuthWVC", "Error during requesting the UserToken from UserCode, error -> " + error);
                listener.onFailure();
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This is a substring test, not a parse. A URL counts as the redirect when it contains
        // redirectUri anywhere and does not contain soundcloudHost, so a page that mentions both
        // is left to the WebView. For example, if the page reaches redirectUri with ?code=xyz
        // appended and no SoundCloud host in the URL, code becomes xyz.
        if (url.contains(redirectUri) && !url.contains(soundcloudHost)) {
            Uri uri = Uri.parse(url);
            String code = uri.getQueryParameter("code");
            if (code != null) {
                requestToken(code);
            } else {
                Log.e("SoundcloudOAuthWVC", "Error during retrieve the UserCode in params of redirect URI (found : '" + url + "')");
                listener.onFailure();
            }

            // Returning true stops the WebView from loading the redirect itself, whether or not a
            // code was found.
            return true;
        } else {
            // Any other URL gets the default WebViewClient behaviour.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
