/*
 * A lazily made singleton that forwards to ServiceProvider.getInstance(). getService passes the
 * class lookup straight on, and getInstance is synchronized so racing first calls share one
 * instance.
 */
package com.solsabex.framework.manager;

import com.solsabex.framework.service.ServiceProvider;

/**
 * The entry to the framework's services.
 */
public class ServiceManager {

    private static ServiceManager instance;

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public ServiceProvider getServiceProvider() {
        return ServiceProvider.getInstance();
    }

    public <T> T getService(Class<T> clz) {
        return ServiceProvider.getInstance().getService(clz);
    }
}
