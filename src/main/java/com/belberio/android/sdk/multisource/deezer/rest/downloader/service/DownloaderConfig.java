package com.belberio.android.sdk.multisource.deezer.rest.downloader.service;

/**
 * Settings of the full-track download service.
 */
public final class DownloaderConfig {

    /**
     * Base url of the download service; the system property "deezer.downloader.base_url" points it
     * elsewhere (a local replacement server for runs and tests).
     */
    public static final String ENDPOINT = System.getProperty("deezer.downloader.base_url",
            "https://deezer-downloader.example");

    private DownloaderConfig() {
    }
}
