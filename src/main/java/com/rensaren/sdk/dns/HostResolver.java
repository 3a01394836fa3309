package com.rensaren.sdk.dns;

import java.net.InetAddress;

/**
 * Resolves the upload host's name itself, so that the request can go to an address with the
 * name kept in the Host header.
 */
public class HostResolver {

    /**
     * The first address of host, or null when it cannot be resolved.
     */
    public static String resolve(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
