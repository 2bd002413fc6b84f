package com.lf.commons.net;

import java.net.InetAddress;

public class NetUtils {

	/** @return the IP address of the host, or null if it has no name or cannot be resolved */
	public static String resolveAddress(String hostname) {
		try {
			// Any failure, an unknown host included, gives null. The lookup may wait on name
			// resolution.
			return hostname == null ? null : InetAddress.getByName(hostname).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}
}
