/*
 * Reads a value from a JSONObject under the first of several alternative keys it contains, trying
 * the keys in the order given.
 */
package com.cyvorio.rc.modules.util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * 获得第一个createElement存在的数值
     */
    public static String optFirstString(JSONObject object, String... createElement) {
        if (createElement != null) {
            for (int i = 0; i < createElement.length; i++) {
                // Only presence decides the match: for keys ("a","b") where only "b" exists, the
                // value stored under "b" is returned.
                if (object.has(createElement[i])) {
                    return object.optString(createElement[i]);
                }
            }
        }
        return null;
    }

    /**
     * 获得第一个createElement存在的数值
     */
    public static int optFirstInt(JSONObject object, String... createElement) {
        if (createElement != null) {
            for (int i = 0; i < createElement.length; i++) {
                if (object.has(createElement[i])) {
                    // A key that is present but holds a non-numeric value yields 0 from optInt,
                    // not the -1 fallback below.
                    return object.optInt(createElement[i]);
                }
            }
        }
        return -1;
    }

}
