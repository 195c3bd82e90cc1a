package com.renrinia.android.utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Network helpers.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * Lists the machine's own addresses, from every interface that is up, loopback excepted.
     *
     * @param includeIpv6 whether IPv6 addresses are listed too, in brackets
     * @return the addresses as text
     */
    public static List<String> obtainLocalIpAddresses(boolean includeIpv6) {
        final List<String> addresses = new ArrayList<>();
        try {
            final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return addresses;
            }
            for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        addresses.add(address.getHostAddress());
                    } else if (includeIpv6 && address instanceof Inet6Address) {
                        String host = address.getHostAddress();
                        final int scope = host.indexOf('%');
                        addresses.add("[" + (scope >= 0 ? host.substring(0, scope) : host) + "]");
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces can be listed: none is reported
        }
        return addresses;
    }
}
