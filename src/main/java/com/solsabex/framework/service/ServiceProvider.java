package com.solsabex.framework.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out services: by name from the registry the app installs (ServiceLocatorHolder), and by
 * class as one shared instance of that class, made on first use.
 */
public class ServiceProvider {

    private static ServiceProvider instance;

    private final Map<Class<?>, Object> byClass = new HashMap<Class<?>, Object>();

    public static synchronized ServiceProvider getInstance() {
        if (instance == null) {
            instance = new ServiceProvider();
        }
        return instance;
    }

    /** The service registered under name, or null. */
    public Object getService(String name) {
        ServiceLocator locator = ServiceLocatorHolder.getInstance().getLocator();
        return locator == null ? null : locator.getService(name);
    }

    /** The shared instance of clz (which needs an empty constructor). */
    public synchronized <T> T getService(Class<T> clz) {
        Object service = byClass.get(clz);
        if (service == null) {
            try {
                service = clz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("can't make service " + clz.getName(), e);
            }
            byClass.put(clz, service);
        }
        return clz.cast(service);
    }
}
