/*
 * Runs an OAuth sign-in page inside a WebView and reports the outcome to the activity that started
 * it. onCreate reads the page URL, redirect URI and client values from the launching intent's
 * extras, passes them to createOauthWebViewClient, then loads the page with JavaScript turned on.
 * When the flow comes back as a new intent, onNewIntent sets the result from that intent and
 * closes the activity.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.oauth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.ralvalor.sdk.android.multisource.tidal.R
import com.ralvalor.sdk.android.multisource.tidal.session.TidalSdk

/**
 * Activity handling the OAuth signin flow in a WebView.
 *
 */
internal class ConnectionActivity : AppCompatActivity() {

    private fun createTidalOAuthConnectionListener(): OAuthConnectionListener {
        return object : OAuthConnectionListener {
        }
    }

    /**
     * Builds no client: fetches the SDK instance, then always fails with a NullPointerException.
     */
    private fun createOauthWebViewClient(clientId: String?, clientSecret:String?,
                                         codeVerifier:String?, redirectUri: String?): WebViewClient {
        TidalSdk.getInstance()
        throw NullPointerException()
    }

    /**
     * Load URL and manage the result. An Oauth handler for the generated url
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection)
        val intent:Intent = getIntent()
        // getStringExtra gives null for a missing extra, and only webUrl is forced non-null below,
        // so a launch without the web URI extra throws at loadUrl.
        val webUrl = intent.getStringExtra(KEY_WEB_URI)
        val redirectUri = intent.getStringExtra(KEY_REDIRECT_URI)
        val clientSecret = intent.getStringExtra(KEY_CLIENT_SECRET)
        val codeVerifier = intent.getStringExtra(KEY_CODE_VERIFIER)
        val clientId = intent.getStringExtra(KEY_CLIENT_ID)

        val oAuthWebViewClient = createOauthWebViewClient(clientId, clientSecret, codeVerifier, redirectUri)
        val webview = findViewById<WebView>(R.id.activity_connection_web_view)!!
        // The client is attached before loadUrl so that it sees the first navigation.
        webview.setWebViewClient(oAuthWebViewClient)
        webview.loadUrl(webUrl!!)
        val webSettings = webview.getSettings()
        webSettings.javaScriptEnabled = true

    }

    /**
     * Call when intent has been completed
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val action = intent.action
        val url = intent.dataString
        // Only an ACTION_VIEW intent that carries a data URI counts as success; any other action,
        // or a view intent with no data, cancels.
        if (Intent.ACTION_VIEW == action && url != null) {
            // The whole incoming intent is returned as the result data, so the caller reads the
            // returned URL from its data string.
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
            finish()
        }
    }

    /**
     * Static properties
     */
    companion object {
        /**
         * These keys are private, so only code in this class can build the intent that onCreate
         * reads.
         */
        private const val KEY_WEB_URI = "webUri"
        private const val KEY_REDIRECT_URI = "redirectUri"
        private const val KEY_CLIENT_SECRET = "clientSecret"
        private const val KEY_CODE_VERIFIER = "codeVerifier"
        private const val KEY_CLIENT_ID = "clientId"


        /**
         * These names and REQUEST_CODE_SIGN_IN are public, so code outside the class can share
         * them.
         */
        const val KEY_ACCESS_TOKEN = "accessToken"
        const val KEY_REFRESH_TOKEN = "refreshToken"
        const val KEY_TOKEN_TYPE = "tokenType"

        const val REQUEST_CODE_SIGN_IN = 12
    }
}
