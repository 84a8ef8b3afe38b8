/*
 * Forwards each send call to every wrapped sender, in list order.
 */
package sessions.heartbeat

internal class HeartbeatSenderComposite(
    private val senders: List<HeartbeatSender>) : HeartbeatSender {

    override fun send() {
        for (sender in senders) {
            sender.send()
        }
    }

}
