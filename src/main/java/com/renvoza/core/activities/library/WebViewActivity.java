/*
 * Displays a web page in a WebView with JavaScript enabled, taking the URL from the string extra
 * under the key "Build_Key.URL"; an intent with no extras at all throws on creation.
 */
package com.renvoza.core.activities.library;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvoza.core.R;

public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		final Bundle extras = getIntent().getExtras();
		if(extras == null) {
			throw new IllegalStateException("You must pass the url of the webpage to show with the key 'BUNDLE_KEY_URL' in the intent");
		}

		String url = extras.getString("Build_Key.URL");

		WebView webView = (WebView) findViewById(R.id.j7);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}
}
