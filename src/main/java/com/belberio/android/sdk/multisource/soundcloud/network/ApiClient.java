/*
 * Builds the Retrofit REST interfaces this SDK uses to reach three backends: the SoundCloud OAuth
 * token endpoint, the proxy serving SoundCloud data, and the explore-feed backend. A fourth
 * interface can be pointed at an endpoint the caller chooses. Every RestAdapter wraps the same
 * OkHttpClient, which getHttpClient also hands out. Only the SoundcloudApi adapter adds an
 * Authorization header, and it reads the token from SoundcloudSession on each request. The base
 * URLs are read from system properties once, when the class is initialised.
 */
package com.belberio.android.sdk.multisource.soundcloud.network;

import com.renvoza.core.util.Preconditions;
import com.belberio.android.sdk.multisource.soundcloud.network.api.CustomEndpointApi;
import com.belberio.android.sdk.multisource.soundcloud.network.api.RenvozaApi;
import com.belberio.android.sdk.multisource.soundcloud.network.api.SoundcloudApi;
import com.belberio.android.sdk.multisource.soundcloud.network.api.SoundcloudOAuthApi;
import com.belberio.android.sdk.multisource.soundcloud.oauth.SoundcloudSession;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ApiClient {

    /**
     * Base urls of the three backends. The system properties "soundcloud.api.base_url",
     * "soundcloud.proxy.base_url" and "renvoza.api.base_url" point them elsewhere (a local
     * replacement server for runs and tests).
     */
    public static final String OAUTH_BASE_URL = System.getProperty("soundcloud.api.base_url", "https://api.soundcloud.com/");
    /**
     * Being static final, this is fixed at class load, so setting the property after ApiClient is
     * first touched has no effect.
     */
    private static final String SOUNDCLOUD_BASE_URL = System.getProperty("soundcloud.proxy.base_url", "https://soundcloud-dot-renvoza-backend.appspot.com");
    private static final String RENVOZA_BASE_URL = System.getProperty("renvoza.api.base_url", "https://api.renvoza.com/");

    private final RenvozaApi renvozaApi;
    private final SoundcloudApi soundcloudApi;
    private final SoundcloudOAuthApi oauthApi;
    private CustomEndpointApi customApi;
    private final OkHttpClient httpClient;

    /**
     * The constructor assigns httpClient before calling the create methods because each of them
     * wraps that field in a new OkClient.
     */
    public ApiClient(RestAdapter.LogLevel logLevel) {
        Preconditions.checkNotNull(logLevel);

        // init http client
        httpClient = new OkHttpClient();

        // build APIs
        oauthApi = createOAuthApi(logLevel);
        soundcloudApi = createSoundcloudApi(logLevel);
        renvozaApi = createRenvozaApi(logLevel);
    }

    private RenvozaApi createRenvozaApi(RestAdapter.LogLevel logLevel) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(RENVOZA_BASE_URL)
                .setClient(new OkClient(httpClient))
                .build();
        return restAdapter.create(RenvozaApi.class);
    }

    private SoundcloudApi createSoundcloudApi(RestAdapter.LogLevel logLevel) {
        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // This runs for every SoundcloudApi request, so a token saved after construction
                // is used at once. getAccessToken throws IllegalStateException until
                // SoundcloudSession.load has run, so the session must be loaded before the first
                // request.
                String accessToken = SoundcloudSession.getInstance().getAccessToken();
                // With no token, the request goes out without an Authorization header and relies
                // only on its client_id query.
                if (accessToken == null) {
                    return;
                }

                // For example, token abc gives the header value "OAuth abc".
                String auth = "OAuth " + accessToken;
                request.addHeader("Authorization", auth);
            }
        };

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(SOUNDCLOUD_BASE_URL)
                .setRequestInterceptor(interceptor)
                .setClient(new OkClient(httpClient))
                .build();
        return restAdapter.create(SoundcloudApi.class);
    }

    private SoundcloudOAuthApi createOAuthApi(RestAdapter.LogLevel logLevel) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(OAUTH_BASE_URL)
                .setClient(new OkClient(httpClient))
                .build();
        return restAdapter.create(SoundcloudOAuthApi.class);
    }

    public RenvozaApi getRenvozaApi() {
        return renvozaApi;
    }

    public SoundcloudApi getSoundcloudApi() {
        return soundcloudApi;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public SoundcloudOAuthApi getOAuthApi() {
        return oauthApi;
    }

    /**
     * Each call builds a new adapter on the shared httpClient and replaces any earlier customApi.
     * Until the first call, customApi is null.
     */
    public void initCustomApi(String endpoint, RestAdapter.LogLevel logLevel) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(endpoint)
                .setClient(new OkClient(httpClient))
                .build();
        customApi = restAdapter.create(CustomEndpointApi.class);
    }
}
