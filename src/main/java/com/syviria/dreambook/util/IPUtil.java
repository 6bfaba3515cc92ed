/*
 * Lazily created singleton that walks the network interfaces in the order the platform lists them.
 * It returns the text form of the first IPv4 address that is not loopback.
 */
package com.syviria.dreambook.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * The device's own IPv4 address on its network.
 */
public class IPUtil {

    private static IPUtil sInstance;

    private IPUtil() {
    }

    public static synchronized IPUtil getInstance() {
        if (sInstance == null) {
            sInstance = new IPUtil();
        }
        return sInstance;
    }

    /** The first non-loopback IPv4 address, or "" when the device has none. */
    public String getIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The null check covers getNetworkInterfaces returning null, which then gives "".
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // IPv6 addresses are skipped. The first match on any interface wins, so when
                    // several interfaces are up, the order they are listed in picks the result.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
