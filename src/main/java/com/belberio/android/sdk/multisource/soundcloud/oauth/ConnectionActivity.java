/*
 * Hosts a WebView that loads the URL given in the launching intent and reports back through a
 * result code. For the OAuth launch type, it installs an OAuthWebViewClient that catches the
 * redirect, trades the code for tokens and returns them as result extras. For the subscribe type,
 * it only shows the page, and the outcome arrives through onNewIntent. Each outcome path sets a
 * result and then calls finish().
 */
package com.belberio.android.sdk.multisource.soundcloud.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.belberio.android.sdk.multisource.soundcloud.R;
import com.belberio.android.sdk.multisource.soundcloud.network.ApiClient;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.OAuthCredential;

import retrofit.RestAdapter;

public class ConnectionActivity extends AppCompatActivity {

    /**
     * These are the extras the caller puts in the launching intent. For OAuth, the client id,
     * secret, redirect URI and host are all required, because OAuthWebViewClient checks each one
     * for null.
     */
    public final static String KEY_LAUNCH_TYPE = "launchType";
    public final static String KEY_WEB_URI = "webUri";
    public final static String KEY_CLIENT_ID = "clientId";
    public final static String KEY_CLIENT_SECRET = "clientSecret";
    public final static String KEY_REDIRECT_URI = "redirectUri";
    public final static String KEY_SOUNDCLOUD_HOST = "soundcloudHost";

    /**
     * Extras on the result intent after a successful token exchange.
     */
    public final static String KEY_ACCESS_TOKEN = "accessToken";
    public final static String KEY_REFRESH_TOKEN = "refreshToken";

    /**
     * FAILURE is 1, which equals Activity.RESULT_FIRST_USER. Neither code is RESULT_OK (-1) or
     * RESULT_CANCELED (0), so a back press that returns 0 is distinguishable from both.
     */
    public static final int RESULT_CODE_FAILURE = 1;
    public static final int RESULT_CODE_SUCCESS = 2;

    public final static int LAUNCH_TYPE_OAUTH = 1;
    public final static int LAUNCH_TYPE_SUBSCRIBE_GO_PLUS = 2;

    public final static int REQUEST_CODE_SIGN_IN = 12;
    public final static int REQUEST_CODE_CHECKOUT = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection);

        Intent intent = getIntent();
        // A missing launch type reads as -1, which reaches the default branch and throws.
        int launchType = intent.getIntExtra(KEY_LAUNCH_TYPE, -1);
        String uri = intent.getStringExtra(KEY_WEB_URI);

        WebViewClient webViewClient;
        switch (launchType) {
            case LAUNCH_TYPE_OAUTH:
                webViewClient = createOauthWebViewClient(intent);
                break;

            case LAUNCH_TYPE_SUBSCRIBE_GO_PLUS:
                // With no WebViewClient installed, navigation gets the WebView's default handling,
                // and nothing here produces tokens.
                webViewClient = null;
                break;

            default:
                throw new IllegalStateException("This Launch type isn't managed : " + launchType);
        }

        WebView webView = (WebView) findViewById(R.id.activity_connection_web_view);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(uri);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    /**
     * When a new intent reaches this activity, a VIEW action with data counts as success and
     * anything else as failure. Either way, the incoming intent is passed back as the result data,
     * so the caller can read its data URI.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            setResult(RESULT_CODE_SUCCESS, intent);
            finish();
        } else {
            setResult(RESULT_CODE_FAILURE, intent);
            finish();
        }
    }

    // -- Create -- //

    private WebViewClient createOauthWebViewClient(Intent intent) {
        String clientId = intent.getStringExtra(KEY_CLIENT_ID);
        String clientSecret = intent.getStringExtra(KEY_CLIENT_SECRET);
        String redirectUri = intent.getStringExtra(KEY_REDIRECT_URI);
        String soundcloudHost = intent.getStringExtra(KEY_SOUNDCLOUD_HOST);
        // Log level NONE keeps the client secret, code and tokens in this exchange out of the
        // Retrofit logs.
        ApiClient restClient = new ApiClient(RestAdapter.LogLevel.NONE);

        return new OAuthWebViewClient(
                restClient,
                clientId,
                clientSecret,
                redirectUri,
                soundcloudHost,
                createSoundcloudOAuthConnectionListener());
    }

    /**
     * On success, both tokens are copied into a fresh result intent. On failure, the result code
     * is set without any data intent.
     */
    private OAuthListener createSoundcloudOAuthConnectionListener() {
        return new OAuthListener() {
            @Override
            public void onSuccess(OAuthCredential credential) {
                Intent intent = new Intent();
                intent.putExtra(KEY_ACCESS_TOKEN, credential.getAccessToken());
                intent.putExtra(KEY_REFRESH_TOKEN, credential.getRefreshToken());

                setResult(RESULT_CODE_SUCCESS, intent);
                finish();
            }

            @Override
            public void onFailure() {
                setResult(RESULT_CODE_FAILURE);
                finish();
            }
        };
    }
}
