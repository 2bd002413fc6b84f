package com.lf.commons.net;

import java.net.InetAddress;

/**
 * The name and address of this computer in the network.
 */
public class NetworkInfo {
    private NetworkInfo() {
    }

    /** The host name, or null where it can't be found. */
    public static String getHostName() {
        try {
            // Each call asks again. If the local host can't be resolved, the result is null rather
            // than an exception.
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return null;
        }
    }

    /** The IP address of the host name, or null where it can't be found. */
    public static String getIpAddress() {
        // This is the address of getLocalHost, which can be a loopback address.
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
