package com.belberio.android.sdk.multisource.renridex.rest;

import com.squareup.okhttp.OkHttpClient;

import retrofit.Endpoint;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * main client to communicate with servers
 */
public class MixRestClient {

    /**
     * Hosts of the mix server and of the website; the system properties "renridex.mixes.base_url"
     * and "renridex.website.base_url" point them elsewhere (a local replacement server for runs and
     * tests).
     */
    private static final String MIXES_BASE_URL =
            System.getProperty("renridex.mixes.base_url", "https://api.mixes.example/v1/");
    private static final String WEBSITE_BASE_URL =
            System.getProperty("renridex.website.base_url", "https://api.website.example/");

    private WebApi webApi;
    private MixesApi mixesApi;

    private DynamicEndpoint mixUploadEndpoint;
    private DynamicEndpoint coverUploadEndpoint;
    private DynamicEndpoint downloadEndpoint;

    private FileService mixUploadService;
    private FileService coverUploadService;
    private FileService downloadService;

    /**
     * {@link MixRestClient Constructor}
     * <p/>
     * Create clients for main service and for each file service
     *
     * @param logLevel Level of log output in adb
     */
    public MixRestClient(RestAdapter.LogLevel logLevel) {
        // Each adapter gets its own OkHttpClient.
        mixesApi = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(MIXES_BASE_URL)
                .setClient(new OkClient(new OkHttpClient()))
                .build().create(MixesApi.class);

        webApi = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(WEBSITE_BASE_URL)
                .setClient(new OkClient(new OkHttpClient()))
                .build().create(WebApi.class);

        // Each file service has its own endpoint, so three base URLs can be held at once. Retrofit
        // reads the URL when each request is made.
        mixUploadEndpoint = new DynamicEndpoint();
        coverUploadEndpoint = new DynamicEndpoint();
        downloadEndpoint = new DynamicEndpoint();

        mixUploadService = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(mixUploadEndpoint)
                .setClient(new OkClient(new OkHttpClient()))
                .build().create(FileService.class);

        coverUploadService = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(coverUploadEndpoint)
                .setClient(new OkClient(new OkHttpClient()))
                .build().create(FileService.class);

        downloadService = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setEndpoint(downloadEndpoint)
                .setClient(new OkClient(new OkHttpClient()))
                .build().create(FileService.class);
    }

    /**
     * Access to the mixes api
     *
     * @return mixes api
     */
    public MixesApi getMixesApi() {
        return mixesApi;
    }

    /*
     * Three file services, each bound to its own endpoint whose url is set on access
     */

    /**
     * Get retrofit client to access the first file service, which uploads mix files
     *
     * @param url the base url of the file service
     * @return file service
     */
    public FileService getMixUploadService(String url) {
        // Changes the base URL for every later request through mixUploadService, including requests
        // made by other code holding this service.
        mixUploadEndpoint.setUrl(url);
        return mixUploadService;
    }

    /**
     * Get retrofit client to access the third file service, which downloads mix files
     *
     * @param url the base url of the file service
     * @return file service
     */
    public FileService getDownloadService(String url) {
        downloadEndpoint.setUrl(url);
        return downloadService;
    }

    /**
     * Get retrofit client to access the second file service, which uploads mix covers
     *
     * @param url the base url of the file service
     * @return file service
     */
    public FileService getCoverUploadService(String url) {
        coverUploadEndpoint.setUrl(url);
        return coverUploadService;
    }

    /*
     * Dynamic endpoint whose location is the "url" field
     */
    public class DynamicEndpoint implements Endpoint {

        /**
         * Set through getMixUploadService, getCoverUploadService or getDownloadService before the
         * first request on that service.
         */
        private String url = "";

        public void setUrl(String url) {
            this.url = url;
        }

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
