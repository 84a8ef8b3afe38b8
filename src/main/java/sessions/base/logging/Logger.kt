package sessions.base.logging

/**
 * Log sink of the sessions kit.
 */
interface Logger {

    fun log(tag: String, message: String)

}

/**
 * Writes to logcat through the kits' shared logger while [enabled].
 */
class DebugLogger(private val enabled: Boolean) : Logger {

    override fun log(tag: String, message: String) {
        if (enabled) {
            sdk.core.common.base.log.Logger.log(tag, message)
        }
    }

}

/**
 * Drops every log.
 */
class NoOpLogger : Logger {

    override fun log(tag: String, message: String) {}

}
