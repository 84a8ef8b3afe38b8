package app.allator.server.config;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Where the music server of this device can be reached.
 */
public final class NetworkConfig {

    private NetworkConfig() {
    }

    /**
     * @return the base url of the server on this device's first IPv4 address that is not a
     * loopback address, like "http://192.168.1.2:1616"; the loopback address when there is none.
     */
    public static String getServerUrl(Context context, String scheme, int port) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            return scheme + "://" + address.getHostAddress() + ":" + port;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // No interface can be read: the loopback address is used.
        }
        return scheme + "://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }
}
