/*
 * Looks up the network observer in the registered service locator on each call. If none is found,
 * it falls back to one framework-made NetworkObserver, created on first need and reused
 * afterwards. Both methods are synchronized, so each singleton is made at most once.
 */
package com.solsabex.framework.network;

import com.solsabex.framework.service.ServiceLocator;
import com.solsabex.framework.service.ServiceLocatorHolder;
import com.solsabex.framework.service.network.NetworkObserver;

/**
 * Hands out the registered network service.
 */
public class NetworkProvider {

    private static NetworkProvider instance;
    private NetworkObserver fallback;

    public static synchronized NetworkProvider getInstance() {
        if (instance == null) {
            instance = new NetworkProvider();
        }
        return instance;
    }

    /** The "networkobserver_srv" service, or a framework one when none is registered. */
    public synchronized NetworkObserver getNetworkSensor() {
        ServiceLocator locator = ServiceLocatorHolder.getInstance().getLocator();
        // A missing locator, a missing service, or a service of another type all lead to the
        // fallback.
        Object service = locator == null ? null : locator.getService("networkobserver_srv");
        if (service instanceof NetworkObserver) {
            return (NetworkObserver) service;
        }
        if (fallback == null) {
            fallback = new NetworkObserver();
        }
        return fallback;
    }
}
