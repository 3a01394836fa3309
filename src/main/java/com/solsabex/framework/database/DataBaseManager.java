package com.solsabex.framework.database;

import com.solsabex.framework.service.ServiceProvider;

/**
 * Hands out the app's table access objects (DAOs), one shared instance of each class.
 */
public class DataBaseManager {

    private static DataBaseManager instance;

    public static synchronized DataBaseManager getInstance() {
        if (instance == null) {
            instance = new DataBaseManager();
        }
        return instance;
    }

    public <T> T getDao(Class<T> daoClass) {
        return ServiceProvider.getInstance().getService(daoClass);
    }
}
