package com.solsabex.framework.network;

/**
 * The network service under its older name: see NetworkProvider.
 */
public class NetworkManager {

    public static NetworkProvider getInstance() {
        return NetworkProvider.getInstance();
    }
}
