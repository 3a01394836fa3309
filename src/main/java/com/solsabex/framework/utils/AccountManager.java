package com.solsabex.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version, and the key that tells this account's settings apart.
 */
public class AccountManager {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The signed-in user's id, for keys of settings that belong to one account; "" when none. */
    public static String getAccountKey(Context context) {
        return BaseApp.getUserInfo() == null || BaseApp.getUserInfo().userId == null ? "" : BaseApp.getUserInfo().userId;
    }
}
