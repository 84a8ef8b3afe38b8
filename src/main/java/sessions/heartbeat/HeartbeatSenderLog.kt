/*
 * Sends nothing over the network; each send only writes one log line.
 */
package sessions.heartbeat

import sessions.base.logging.Logger

internal class HeartbeatSenderLog(private val logger: Logger) : HeartbeatSender {

    override fun send() {
        logger.log("sessions-kit", "HeartbeatSenderLog#send()")
    }

}
