/*
 * Builds Retrofit proxies for the Deezer REST API, for the downloader service and for
 * DeezerBaseApi, all sharing one OkHttpClient wrapped in a separate OkClient per adapter. The
 * constructor creates each proxy once and stores it, and callers reach the proxies through the
 * getters. Only the Deezer API proxy adds the session's access token, and it reads that token from
 * SessionStore on every request rather than at construction, so a login or logout after the client
 * is built applies to the next call.
 */
package com.belberio.android.sdk.multisource.deezer.client;

import com.renvoza.core.util.Preconditions;
import com.belberio.android.sdk.multisource.deezer.client.service.api.DeezerApi;
import com.belberio.android.sdk.multisource.deezer.client.service.api.DeezerBaseApi;
import com.belberio.android.sdk.multisource.deezer.oauth.SessionStore;
import com.belberio.android.sdk.multisource.deezer.rest.downloader.service.DownloaderApi;
import com.belberio.android.sdk.multisource.deezer.rest.downloader.service.DownloaderConfig;
import com.squareup.okhttp.OkHttpClient;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class DeezerClient {

    private final OkHttpClient httpClient;
    private final DeezerApi deezerApi;
    private final DownloaderApi downloaderApi;
    private final DeezerEndpoint endpoint;
    private final DeezerBaseApi baseApi;

    public DeezerClient(RestAdapter.LogLevel logLevel) {
        // Rejects a null log level before any adapter is built.
        Preconditions.checkNotNull(logLevel);

        // Must be assigned first, because each create method wraps this same instance in an
        // OkClient and would read null if it ran earlier.
        this.httpClient = new OkHttpClient();
        this.deezerApi = createDeezerApi(logLevel);
        this.downloaderApi = createDownloaderApi(logLevel);
        // Assigned before createBaseApi, which passes this endpoint to its builder; moved below
        // that call, the builder would receive null.
        this.endpoint = new DeezerEndpoint();
        this.baseApi = createBaseApi(logLevel);
    }

    private DeezerApi createDeezerApi(RestAdapter.LogLevel logLevel) {
        // Runs for each request made through the DeezerApi proxy, so the token is looked up at
        // call time; when SessionStore holds no token, the request goes out without an
        // access_token parameter.
        RequestInterceptor accessTokenRequestInterceptor = new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade requestFacade) {
                String accessToken = SessionStore.getInstance().getAccessToken();
                if (accessToken != null) {
                    requestFacade.addQueryParam("access_token", accessToken);
                }
            }
        };

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                // The system property points the client at another server (a local replacement
                // for runs and tests).
                .setEndpoint(System.getProperty("deezer.api.base_url", "https://api.deezer.com/"))
                .setRequestInterceptor(accessTokenRequestInterceptor)
                .setClient(new OkClient(httpClient))
                .build();
        return restAdapter.create(DeezerApi.class);
    }

    private DownloaderApi createDownloaderApi(RestAdapter.LogLevel logLevel) {
        // No request interceptor is set, so downloader requests never carry the access token.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(DownloaderConfig.ENDPOINT)
                .setClient(new OkClient(httpClient))
                .build();
        return restAdapter.create(DownloaderApi.class);
    }

    private DeezerBaseApi createBaseApi(RestAdapter.LogLevel logLevel) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(endpoint)
                .setClient(new OkClient(httpClient))
                .build();
        return restAdapter.create(DeezerBaseApi.class);
    }

    public DeezerApi getDeezerApi() {
        return deezerApi;
    }

    public DownloaderApi getDownloaderApi() {
        return downloaderApi;
    }

    public static class DeezerEndpoint implements Endpoint {
        private String url = "";

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public String getName() {
            return "default";
        }
    }
}
