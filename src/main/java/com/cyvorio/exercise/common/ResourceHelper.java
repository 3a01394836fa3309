/*
 * Resolves Android resources by name through the app context: the system status bar height in
 * pixels, and a drawable id built from a level string.
 */
package com.cyvorio.exercise.common;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NumberUtils;

public class ResourceHelper {
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = BaseApp.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = BaseApp.getAppContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getLevelDrawableId(String lev) {
        int level = NumberUtils.parseInt(lev);
        // Levels of zero or below become 1, so "-3" looks up level_1.
        if (level <= 0) {
            level = 1;
        }
        return BaseApp.getAppContext().getResources().getIdentifier("level_" + level, "drawable", BaseApp.getAppContext().getPackageName());
    }
}
