/*
 * Loads a per-map theme from a "science_theme.json" file that StorageUtils finds for the map id,
 * keeping each top-level key with its value as a string. Colours are parsed on demand, with white
 * as the fallback, and image paths resolve in the same map directory. The file is read anew on
 * each construction, so callers create one instance per use.
 */
package com.cyvorio.rc.modules.science;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.base.utils.StorageUtils;

public final class ScienceTheme {

    /**
     * Holds every top-level JSON key with its optString value, colour or not.
     */
    private HashMap<String, String> colors;
    private String themeDir;

    public ScienceTheme(String mapId) {
        colors = new HashMap<String, String>();
        themeDir = mapId;
        String filePath = StorageUtils.findFilePath(mapId, "science_theme.json");
        // With no file the map stays empty, so every getColor returns white; a parse failure is
        // thrown before any key is stored, and it leaves the map empty too.
        if (filePath != null) {
            File file = new File(filePath);
            String content = FileUtils2.readFile(file, "utf-8");
            try {
                JSONObject json = new JSONObject(content);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = json.optString(key);
                    colors.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A missing key, or a value Color.parseColor rejects, yields Color.WHITE; "#FF0000" yields
     * opaque red.
     */
    public int getColor(String colorKey) {
        int color = Color.WHITE;
        if (colors.containsKey(colorKey)) {
            try {
                color = Color.parseColor(colors.get(colorKey));
            } catch (IllegalArgumentException e) {

            }
        }
        return color;
    }

    /**
     * 创建四个角的圆角半径不一致的背景
     *
     * @param colorKey 背景色的key
     * @param topDP    上面两角的半径，单位dp
     * @param bottomDP 下面两角的半径，单位dp
     */
    public GradientDrawable createRoundedBackground(String colorKey, int topDP, int bottomDP) {
        int color = getColor(colorKey);
        // getColor returns white for missing keys, so only a value parsed to 0, such as
        // "#00000000", leads to null here.
        if (color == 0) {
            return null;
        }

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float tlR = DensityUtils.dip2px(topDP);
        float trR = DensityUtils.dip2px(topDP);
        float blR = DensityUtils.dip2px(bottomDP);
        float brR = DensityUtils.dip2px(bottomDP);
        // GradientDrawable reads eight values as x/y pairs for the corners, starting at top-left.
        // Both bottom pairs use bottomDP, so the last two pairs may be in either order.
        drawable.setCornerRadii(new float[]{tlR, tlR, trR, trR, blR, blR, brR, brR});
        return drawable;
    }

    /**
     * Returns whatever StorageUtils.findFilePath gives for this map id, which the constructor
     * treats as null when the file is absent.
     */
    public String getImagePath(String image) {
        return StorageUtils.findFilePath(themeDir, image);
    }
}
