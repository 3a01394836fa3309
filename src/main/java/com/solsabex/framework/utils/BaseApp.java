package com.solsabex.framework.utils;

import android.app.Application;
import android.content.Context;

import com.solsabex.framework.app.activity.model.UserInfo;
import com.solsabex.framework.service.ServiceLocator;
import com.solsabex.framework.service.ServiceLocatorHolder;

/**
 * The framework's Application: it holds the app context for the static helpers, the signed-in
 * account, and answers getSystemService from the service registry before the platform's.
 */
public class BaseApp extends Application {

    private static BaseApp instance;
    private static Context appContext;
    private static UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }
    /** The signed-in user, or null before sign-in. */
    public static UserInfo getUserInfo() {
        return userInfo;
    }

    /** Remembers the signed-in account (null: signed out). */
    public static void setAccountInfo(UserInfo accountInfo) {
        userInfo = accountInfo;
    }

    @Override
    public Object getSystemService(String name) {
        ServiceLocator locator = ServiceLocatorHolder.getInstance().getLocator();
        if (locator != null) {
            Object service = locator.getService(name);
            if (service != null) {
                return service;
            }
        }
        return super.getSystemService(name);
    }
}
