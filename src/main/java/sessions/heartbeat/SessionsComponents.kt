/*
 * Builds the kit's emitter, sender and logger from the two configs, each lazily on first read, so
 * the logger is created by whichever of the others needs it first. The companion holds one
 * instance. Init stores it once and ignores later calls, and reading emitter or sender before init
 * throws a NullPointerException.
 */
package sessions.heartbeat

import sdk.core.common.base.BaseConfig
import sessions.base.logging.DebugLogger
import sessions.base.logging.Logger
import sessions.base.logging.NoOpLogger
import sessions.setup.SessionsKitConfig

/**
 * Main dependency injection component for the kit.
 */
internal class SessionsComponents private constructor(
    private val baseConfig: BaseConfig,
    private val sessionsKitConfig: SessionsKitConfig) {

    // MARK: - Stored props

    private val emitter by lazy { createEmitter() }

    private val sender by lazy { createSender() }

    private val logger by lazy { createLogger() }

    // MARK: - Instance API

    private fun createEmitter(): HeartbeatEmitter {
        return HeartbeatEmitterAndroid(
            sessionsKitConfig.frequencyInMillis,
            sessionsKitConfig.deathDelayInMillis,
            logger)
    }

    private fun createSender(): HeartbeatSender {
        var sender: HeartbeatSender =
            HeartbeatSenderHttp(
                baseConfig,
                sessionsKitConfig.okHttpClient,
                logger)
        val appIsInDevelopmentMode = baseConfig.isDevelopment
        if (appIsInDevelopmentMode) {
            // In development each heartbeat is first logged, then sent over HTTP; otherwise only
            // the HTTP sender is used.
            sender = HeartbeatSenderComposite(listOf(HeartbeatSenderLog(logger), sender))
        }
        return sender
    }

    private fun createLogger(): Logger {
        val appIsInDevelopmentMode = baseConfig.isDevelopment
        return if (appIsInDevelopmentMode)
            // Development builds get DebugLogger(true); all others get NoOpLogger.
            DebugLogger(true)
        else
            NoOpLogger()
    }

    /**
     * Singleton access to the components,
     * initialized by [SessionsKit.init].
     */
    companion object ComponentAccessor {

        // MARK: - Stored props

        private var instance: SessionsComponents? = null

        // MARK: - Public instance API

        val emitter: HeartbeatEmitter
            get() = instance!!.emitter

        val sender: HeartbeatSender
            get() = instance!!.sender

        fun init(baseConfig: BaseConfig, sessionsKitConfig: SessionsKitConfig) {
            // A second init keeps the first configs, even if the new ones differ.
            if (instance != null) {
                return
            }
            instance = SessionsComponents(baseConfig, sessionsKitConfig)
        }

    }

}
