/*
 * Builds and holds the catalog components from a context, debug flag, embedded track list and
 * catalog configuration. Each public property reads a lazy value, so a component is created on
 * first access and that same instance is returned afterwards. Components resolve their
 * dependencies through the same private resolve functions. The synchronization manager and error
 * handler therefore share one main-thread poster, and the track cache receives the very repository
 * exposed as trackStore. No call order is required, since whichever property is read first pulls
 * in what it needs.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded

import android.content.Context
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaCatalogConfiguration
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors.ErrorHandler
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors.ErrorHandlerFactory
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.Logger2
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.LoggerFactory
import com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread.MainThreadPost
import com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread.MainThreadPostFactory
import com.ralvalor.sdk.android.multisource.mwm_renvoza.playlist.PlaylistRepository
import com.ralvalor.sdk.android.multisource.mwm_renvoza.playlist.PlaylistRepositoryFactory
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.cache.EmbeddedTrackCache
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.cache.TrackCacheFactory
import com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync.CatalogSyncManager
import com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync.CatalogSynchronizationFactory

public class CatalogModule(
    private val context: Context,
    private val debug: Boolean,
    private val embeddedTracks: List<MwmRenvozaTrack>,
    private val catalogConfiguration: MwmRenvozaCatalogConfiguration
) {

    /**
     * A getter over the lazy rather than a stored value, so every read returns the one instance
     * held by trackStoreLazy.
     */
    public val trackStore: PlaylistRepository
        get() = resolveTrackStore()

    public val repository: CatalogSyncManager
        get() = resolveRepository()

    public val loader: EmbeddedTrackCache
        get() = resolveLoader()

    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first reads from several threads
     * still create a single instance.
     */
    private val mainThreadPostLazy = lazy {
        MainThreadPostFactory().create()
    }

    private val trackStoreLazy = lazy {
        PlaylistRepositoryFactory().create()
    }

    /**
     * Creating the repository first also forces the main-thread poster, error handler and logger
     * into existence. The main-thread poster is created before the error handler reuses it.
     */
    private val repositoryLazy = lazy {
        CatalogSynchronizationFactory(
            context,
            debug,
            resolveMainThreadPost(),
            resolveErrorHandler(),
            resolveLogger(),
            catalogConfiguration
        ).createSynchronizationManager()
    }

    /**
     * Reading loader first also creates the track store, because the cache is given
     * resolveTrackStore's instance.
     */
    private val loaderLazy = lazy {
        TrackCacheFactory(
            context = context,
            catalogRepository = resolveTrackStore(),
            embeddedTracks = embeddedTracks
        ).createTrackCache()
    }

    /**
     * Only repositoryLazy resolves the error handler, and likewise the logger, so neither exists
     * until repository is first read.
     */
    private val errorHandlerLazy = lazy {
        ErrorHandlerFactory(resolveMainThreadPost()).createErrorHandler()
    }

    /**
     * The debug flag reaches both this logger and the synchronization factory.
     */
    private val loggerLazy = lazy {
        LoggerFactory(debug).createLogger()
    }

    /**
     * These functions are the single access points to each lazy, used by both the public getters
     * and the other lazies so that instances are shared.
     */
    private fun resolveTrackStore(): PlaylistRepository {
        return trackStoreLazy.value
    }

    private fun resolveRepository(): CatalogSyncManager {
        return repositoryLazy.value
    }

    private fun resolveLoader(): EmbeddedTrackCache {
        return loaderLazy.value
    }

    private fun resolveErrorHandler(): ErrorHandler {
        return errorHandlerLazy.value
    }

    private fun resolveLogger(): Logger2 {
        return loggerLazy.value
    }

    private fun resolveMainThreadPost(): MainThreadPost {
        return mainThreadPostLazy.value
    }
}
