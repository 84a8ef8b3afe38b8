package com.belberio.android.sdk.multisource.soundcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.source.download.ActivityHandler;

import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudMeFeatures;
import com.belberio.android.sdk.multisource.soundcloud.network.ApiClient;
import com.belberio.android.sdk.multisource.soundcloud.oauth.ConnectionActivity;
import com.belberio.android.sdk.multisource.soundcloud.oauth.SoundcloudSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sign-in state of the SoundCloud user: the tokens kept by {@link SoundcloudSession}, obtained
 * through the OAuth screen {@link ConnectionActivity}, and the account read from /me/features (its
 * urn, and whether it is a limited account). The client id, secret and redirect uri are the string
 * resources soundcloud_client_id, soundcloud_client_secret and soundcloud_redirect_uri; the
 * sign-in page is on the host of {@link ApiClient#OAUTH_BASE_URL}.
 */
public class SoundcloudConnection implements ActivityHandler {

    private final Context appContext;
    private final ApiClient apiClient;
    private final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    /**
     * Urn of the signed-in user, known once /me/features answered.
     */
    private String userId;
    private boolean limitedAccount;

    public SoundcloudConnection(Context context, RestAdapter.LogLevel logLevel) {
        appContext = context.getApplicationContext();
        apiClient = new ApiClient(logLevel);
        // Loaded here too, as every token read throws until the stored session is loaded.
        SoundcloudSession.getInstance().load(appContext);
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public String getAccessToken() {
        return SoundcloudSession.getInstance().getAccessToken();
    }

    public String getUserId() {
        return userId;
    }

    public boolean isConnected() {
        return getAccessToken() != null && userId != null;
    }

    public boolean isLimitedAccount() {
        return limitedAccount;
    }

    public void addSessionListener(SessionListener listener) {
        if (!sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    public void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    public void addListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Reads the stored tokens and, when there are some, the account they belong to.
     */
    public void loadSession() {
        SoundcloudSession.getInstance().load(appContext);
        if (getAccessToken() != null) {
            fetchAccount(false);
        }
    }

    /**
     * Opens the SoundCloud sign-in page; the result comes back through
     * {@link #handleActivityResult}.
     */
    public void login(Activity activity) {
        String clientId = appContext.getString(R.string.soundcloud_client_id);
        String redirectUri = appContext.getString(R.string.soundcloud_redirect_uri);
        Uri webUri = Uri.parse(ApiClient.OAUTH_BASE_URL).buildUpon()
                .appendPath("connect")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("response_type", "code")
                .build();

        Intent intent = new Intent(activity, ConnectionActivity.class);
        intent.putExtra(ConnectionActivity.KEY_LAUNCH_TYPE, ConnectionActivity.LAUNCH_TYPE_OAUTH);
        intent.putExtra(ConnectionActivity.KEY_WEB_URI, webUri.toString());
        intent.putExtra(ConnectionActivity.KEY_CLIENT_ID, clientId);
        intent.putExtra(ConnectionActivity.KEY_CLIENT_SECRET, appContext.getString(R.string.soundcloud_client_secret));
        intent.putExtra(ConnectionActivity.KEY_REDIRECT_URI, redirectUri);
        intent.putExtra(ConnectionActivity.KEY_SOUNDCLOUD_HOST, webUri.getHost());
        activity.startActivityForResult(intent, ConnectionActivity.REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onAttach(Activity activity) {
        login(activity);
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
        SoundcloudSession.getInstance().save(appContext, null, null);
        userId = null;
        limitedAccount = false;
        for (SessionListener listener : sessionListeners) {
            listener.onSessionClosed();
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
            SoundcloudSession.getInstance().save(appContext, accessToken,
                    data.getStringExtra(ConnectionActivity.KEY_REFRESH_TOKEN));
            fetchAccount(true);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            for (ConnectionListener listener : connectionListeners) {
                listener.onConnectionCancelled();
            }
        } else {
            notifyFailure();
        }
        return true;
    }

    /**
     * @param newLogin true right after a sign-in, when the connection listeners wait for the end of
     *                 it; false when a stored session is restored.
     */
    private void fetchAccount(final boolean newLogin) {
        apiClient.getSoundcloudApi().getMyFeatures(getAccessToken(), new Callback<SoundcloudMeFeatures>() {
            @Override
            public void success(SoundcloudMeFeatures features, Response response) {
                userId = features.getUrn();
                limitedAccount = features.isLimitedAccess();
                for (SessionListener listener : sessionListeners) {
                    if (newLogin) {
                        listener.onSessionOpened();
                    } else {
                        listener.onSessionUpdated();
                    }
                }
                if (!newLogin) {
                    return;
                }
                for (ConnectionListener listener : connectionListeners) {
                    if (limitedAccount) {
                        listener.onLimitedAccount();
                    } else {
                        listener.onConnectionSucceeded();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (newLogin) {
                    notifyFailure();
                }
            }
        });
    }

    private void notifyFailure() {
        for (SessionListener listener : sessionListeners) {
            listener.onSessionFailed();
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.onConnectionError();
        }
    }

    /**
     * Told of every change of the session: sign-in, sign-out, restored account, failed sign-in.
     */
    public interface SessionListener {

        void onSessionOpened();

        void onSessionClosed();

        void onSessionUpdated();

        void onSessionFailed();
    }

    /**
     * Told how a sign-in started by {@link #login(Activity)} ends.
     */
    public interface ConnectionListener {

        void onConnectionSucceeded();

        void onConnectionCancelled();

        void onConnectionError();

        void onLimitedAccount();
    }
}
