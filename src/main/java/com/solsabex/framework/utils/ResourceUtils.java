/*
 * Turns resource names into ids at run time with Resources.getIdentifier in the app's own package,
 * for the id and drawable types; an unknown name gives 0.
 */
package com.solsabex.framework.utils;

import android.content.Context;

/**
 * Looks the app's resources up by name.
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
