package sessions.setup

import sdk.core.common.base.BaseConfig
import sessions.heartbeat.ActivityTracker
import sessions.heartbeat.SessionsComponents
import sessions.lookup.FetcherHttp
import sessions.lookup.SessionLookup

/**
 * Top-level API
 */
object SessionsKit {

    /**
     * Initiates the kit.
     *
     * @param baseConfig Common config for all kits.
     * @param sessionsKitConfig Sessions kit config.
     */
    fun init(baseConfig: BaseConfig, sessionsKitConfig: SessionsKitConfig) {
        val components =
            SessionsComponents.ComponentAccessor
        // Must run first: the emitter and sender getters below throw while no instance exists.
        components.init(baseConfig, sessionsKitConfig)
        val tracker = ActivityTracker.Starter
        // Repeated init calls keep the first components and tracker; later configs have no effect.
        tracker.start(
            baseConfig.application,
            components.emitter,
            components.sender)
        SessionLookup.init(FetcherHttp(sessionsKitConfig.okHttpClient, baseConfig.application.cacheDir))
    }

}
