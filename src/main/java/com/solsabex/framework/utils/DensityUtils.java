package com.solsabex.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen density and size: dp to pixels by the app's display.
 */
public class DensityUtils {

    private static DisplayMetrics metrics(Context context) {
        Context c = context != null ? context : BaseApp.getAppContext();
        return c.getResources().getDisplayMetrics();
    }

    /** dp to whole pixels, rounded. */
    public static int dip2px(float dp) {
        return (int) (dp * metrics(null).density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }
}
