/*
 * Scans the device's network interfaces and returns the first IPv4 address that is not loopback,
 * as text.
 */
package com.dalviria.easyandroid.util.system;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 本机IP地址
 */
public class IpAddressUtils {

    /**
     * 第一个非回环的IPv4地址，没有时返回""
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when no interface exists, which this check covers.
            // Interface order decides which address wins, IPv6 addresses are skipped, and a
            // SocketException ends the scan with "".
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }
}
