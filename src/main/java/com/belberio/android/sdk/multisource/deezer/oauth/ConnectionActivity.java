/*
 * Shows a WebView that loads the URI passed in the launching intent and serves it through an
 * OAuthWebViewClient built from the intent's extras. That client reports through a
 * DeezerOAuthListener. The listener's callbacks end the activity with RESULT_CODE_SUCCESS and the
 * token string under KEY_ACCESS_TOKEN, or with RESULT_CODE_FAILURE. onNewIntent gives a second way
 * out: a VIEW intent that carries data counts as success and is returned as it arrived. Every path
 * ends in setResult followed by finish.
 */
package com.belberio.android.sdk.multisource.deezer.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.belberio.android.sdk.multisource.deezer.R;

/**
 * Activity used to proceed an authorization to the user's Deezer account.
 *
 */
public class ConnectionActivity extends AppCompatActivity {

    public static final int REQUEST_CODE_SIGN_IN = 12;
    /**
     * RESULT_FIRST_USER is 1, so failure is 1 and success is 2, which keeps both apart from
     * RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_FAILURE = RESULT_FIRST_USER + 0;
    public static final int RESULT_CODE_SUCCESS = RESULT_FIRST_USER + 1;

    public static final String KEY_WEB_URI = "webUri";
    public static final String KEY_ACCESS_TOKEN = "accessToken";

    /**
     * These extras are read in createOauthWebViewClient. A missing extra comes back as null and is
     * passed on to the client as null.
     */
    public static final String KEY_APP_ID = "clientId";
    public static final String KEY_CLIENT_SECRET = "clientSecret";
    public static final String KEY_REDIRECT_URI = "redirectUri";
    public static final String KEY_DEEZER_HOST = "deezerHost";

    /**
     * Create the listener which manage connection.
     */
    private DeezerOAuthListener createDeezerOAuthConnectionListener() {

        return new DeezerOAuthListener() {
            @Override
            public void onSuccess(DeezerAccessToken accessToken) {
                Intent intent = new Intent();
                // Only the token string is returned, not the DeezerAccessToken object.
                intent.putExtra(KEY_ACCESS_TOKEN, accessToken.getAccessToken());
                ConnectionActivity.this.setResult(ConnectionActivity.RESULT_CODE_SUCCESS, intent);
                ConnectionActivity.this.finish();
            }

            @Override
            public void onFailure() {
                ConnectionActivity.this.setResult(ConnectionActivity.RESULT_CODE_FAILURE);
                ConnectionActivity.this.finish();
            }
            
        };
        
    }

    /**
     * Create a WebViewClient which will try to retrieve authorization key when redirect is required.
     */
    private WebViewClient createOauthWebViewClient(Intent intent) {
        String appId = intent.getStringExtra(KEY_APP_ID);
        String clientSecret = intent.getStringExtra(KEY_CLIENT_SECRET);
        String redirectUri = intent.getStringExtra(KEY_REDIRECT_URI);
        String deezerHost = intent.getStringExtra(KEY_DEEZER_HOST);

        AccessTokenRequester requester = new AccessTokenRequester();
        // Each call creates its own AccessTokenRequester, and with it a new OkHttpClient.
        return new OAuthWebViewClient(requester, appId, clientSecret, redirectUri,
                deezerHost, createDeezerOAuthConnectionListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view layout
        setContentView(R.layout.activity_connection);

        Intent intent = getIntent();
        
        // get connection information
        String uri = intent.getStringExtra(KEY_WEB_URI);
        
        // create web client & listener
        WebViewClient webViewClient = createOauthWebViewClient(intent);
        
        // get web view and set web client
        WebView webView = (WebView) findViewById(R.id.activity_connection_web_view);
        // The client is set before loadUrl so that navigation during the first load already passes
        // through it.
        webView.setWebViewClient(webViewClient);
        
        // enable javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // set a plain "Android" user agent
        webSettings.setUserAgentString("Android");
        
        // load url
        webView.loadUrl(uri);
        
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // success or failure
        
        String action = intent.getAction();
        String dataUri = intent.getDataString();

        // Both branches hand back the incoming intent, so on success the caller can read the
        // redirect data string from the result.
        if (Intent.ACTION_VIEW.equals(action) && dataUri != null) { // success, return intent
            setResult(ConnectionActivity.RESULT_CODE_SUCCESS, intent);
            finish();
        } else {
            setResult(ConnectionActivity.RESULT_CODE_FAILURE, intent);
            finish();
        }
    }

}
