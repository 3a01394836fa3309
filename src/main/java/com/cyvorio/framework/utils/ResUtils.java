/*
 * Turns a resource name into its integer id by asking the app context's resources for that name
 * and type within the app's own package.
 */
package com.cyvorio.framework.utils;

import com.solsabex.framework.utils.BaseApp;

/**
 * Looks resources up by name in the app's package.
 */
public class ResUtils {

    public static int getLayoutId(String name) {
        return getId(name, "layout");
    }

    public static int getViewId(String name) {
        return getId(name, "id");
    }

    private static int getId(String name, String type) {
        // Android's getIdentifier returns 0 when no resource of that name and type exists, so
        // callers get 0 for an unknown name.
        return BaseApp.getAppContext().getResources().getIdentifier(name, type,
                BaseApp.getAppContext().getPackageName());
    }
}
