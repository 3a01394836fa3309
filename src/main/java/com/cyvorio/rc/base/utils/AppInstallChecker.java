package com.cyvorio.rc.base.utils;

import android.content.pm.PackageManager;

import com.solsabex.framework.utils.BaseApp;

/**
 * Which other apps are installed on the device (payment apps, competing apps).
 */
public class AppInstallChecker {

    /** The competing apps that the config request reports; this build names none. */
    private static final String[] COMPETE_APPS = {};

    private static final AppInstallChecker INSTANCE = new AppInstallChecker();

    public static AppInstallChecker getInstance() {
        return INSTANCE;
    }

    public boolean isAppInstalled(String packageName) {
        try {
            BaseApp.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The installed competing apps, comma separated. */
    public String getCompeteApp() {
        StringBuilder sb = new StringBuilder();
        for (String app : COMPETE_APPS) {
            if (isAppInstalled(app)) {
                sb.append(sb.length() > 0 ? "," : "").append(app);
            }
        }
        return sb.toString();
    }
}
