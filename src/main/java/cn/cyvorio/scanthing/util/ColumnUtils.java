/*
 * Works out how many columns of the given width fit across the screen, rounded to the nearest
 * whole number and never below 1. For example, 1080 / 300 = 3.6 gives 4.
 */
package cn.cyvorio.scanthing.util;

import android.content.Context;

public class ColumnUtils {

    public static int getColumnCount(Context context, int colomnWidth) {
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int colCount = Math.round(screenWidth / colomnWidth);
        if (colCount == 0) {
            colCount = 1;
        }
        return colCount;
    }
}
