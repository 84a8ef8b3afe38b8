package com.belberio.android.sdk.multisource.deezer.oauth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Watches WebView navigation for the redirect URI, takes the authorization code from it and
 * exchanges that code for an access token.
 */
class OAuthWebViewClient extends WebViewClient {

    private final AccessTokenRequester requester;
    private final String appId;
    private final String clientSecret;
    private final String redirectUri;
    private final String deezerHost;
    private final DeezerOAuthListener listener;

    /**
     * The token request answers on an OkHttp thread; the listener is called on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    OAuthWebViewClient(AccessTokenRequester requester, String appId, String clientSecret,
                       String redirectUri, String deezerHost, DeezerOAuthListener listener) {
        this.requester = requester;
        this.appId = appId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.deezerHost = deezerHost;
        this.listener = listener;
    }

    private void requestToken(String code) {
        requester.requestAccessToken(appId, clientSecret, code, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("DeezerOAuthWVC", "Error during requesting the access token", e);
                notifyResult(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is a query string: "access_token=...&expires=...".
                String body = response.body().string();
                String accessToken = response.isSuccessful()
                        ? Uri.parse("?" + body).getQueryParameter("access_token") : null;
                notifyResult(accessToken);
            }
        });
    }

    private void notifyResult(final String accessToken) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || accessToken.isEmpty()) {
                    listener.onFailure();
                } else {
                    listener.onSuccess(new DeezerAccessToken(accessToken));
                }
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the redirect itself is caught: a Deezer page whose url carries the redirect URI as
        // a parameter still loads.
        if (url.startsWith(redirectUri) && !url.contains(deezerHost)) {
            String code = Uri.parse(url).getQueryParameter("code");
            if (code != null) {
                requestToken(code);
            } else {
                Log.e("DeezerOAuthWVC", "No code in the redirect URI (found : '" + url + "')");
                listener.onFailure();
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
