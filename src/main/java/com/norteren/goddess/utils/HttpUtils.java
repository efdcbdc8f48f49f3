/*
 * Walks the device's network interfaces to report a local IPv4 address as text.
 */
package com.norteren.goddess.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class HttpUtils {

	/**
	 * The device's first IPv4 address that is not a loopback one, or null when it has none.
	 */
	public static String getIP() {
		try {
			// The first match wins, so the result follows the order in which the system lists
			// interfaces and addresses.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A socket failure prints its trace and the method ends in null.
			e.printStackTrace();
		}
		return null;
	}
}
