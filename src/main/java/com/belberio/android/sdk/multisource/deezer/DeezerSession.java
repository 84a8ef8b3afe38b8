package com.belberio.android.sdk.multisource.deezer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.source.download.ActivityHandler;

import com.belberio.android.sdk.multisource.deezer.oauth.ConnectionActivity;
import com.belberio.android.sdk.multisource.deezer.oauth.SessionStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sign-in state of the Deezer user: the access token kept by {@link SessionStore}, obtained
 * through the OAuth screen {@link ConnectionActivity}, and the listeners told when it changes.
 * The app id, secret and redirect uri are the string resources deezer_app_id,
 * deezer_app_secret and deezer_redirect_uri; the system property "deezer.connect.base_url" points
 * the sign-in pages elsewhere (a local replacement server for runs and tests).
 */
public class DeezerSession implements ActivityHandler {

    /**
     * Deezer addresses the signed-in user as "me".
     */
    private static final String CURRENT_USER_ID = "me";

    private final Context appContext;
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();

    public DeezerSession(Context context) {
        appContext = context.getApplicationContext();
        SessionStore.getInstance().load(appContext);
    }

    public void addSessionListener(SessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionListener(SessionListener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return SessionStore.getInstance().getAccessToken();
    }

    public String getUserId() {
        return CURRENT_USER_ID;
    }

    /**
     * Opens the Deezer sign-in page; the result comes back through {@link #handleActivityResult}.
     */
    @Override
    public void onAttach(Activity activity) {
        String host = System.getProperty("deezer.connect.base_url", "https://connect.deezer.com");
        String appId = appContext.getString(R.string.deezer_app_id);
        String redirectUri = appContext.getString(R.string.deezer_redirect_uri);
        Uri webUri = Uri.parse(host + "/oauth/auth.php").buildUpon()
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("perms", "basic_access,offline_access")
                .build();

        Intent intent = new Intent(activity, ConnectionActivity.class);
        intent.putExtra(ConnectionActivity.KEY_WEB_URI, webUri.toString());
        intent.putExtra(ConnectionActivity.KEY_APP_ID, appId);
        intent.putExtra(ConnectionActivity.KEY_CLIENT_SECRET, appContext.getString(R.string.deezer_app_secret));
        intent.putExtra(ConnectionActivity.KEY_REDIRECT_URI, redirectUri);
        intent.putExtra(ConnectionActivity.KEY_DEEZER_HOST, Uri.parse(host).getHost());
        activity.startActivityForResult(intent, ConnectionActivity.REQUEST_CODE_SIGN_IN);
    }

    @Override
    public boolean checkAvailable() {
        return isConnected();
    }

    /**
     * Signs the user out.
     */
    @Override
    public void onDetach(Activity activity) {
        SessionStore.getInstance().saveAccessToken(appContext, null);
        for (SessionListener listener : listeners) {
            listener.onSessionChanged();
        }
    }

    /**
     * @return true when the result is the one of the sign-in screen, false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ConnectionActivity.REQUEST_CODE_SIGN_IN) {
            return false;
        }
        String accessToken = data == null ? null : data.getStringExtra(ConnectionActivity.KEY_ACCESS_TOKEN);
        if (resultCode == ConnectionActivity.RESULT_CODE_SUCCESS && accessToken != null) {
            SessionStore.getInstance().saveAccessToken(appContext, accessToken);
            for (SessionListener listener : listeners) {
                listener.onSessionOpened();
            }
        } else {
            for (SessionListener listener : listeners) {
                listener.onSessionError();
            }
        }
        return true;
    }

    /**
     * Told when the user signs in, signs out, or a sign-in fails.
     */
    public interface SessionListener {

        void onSessionOpened();

        void onSessionChanged();

        void onSessionError();
    }
}
